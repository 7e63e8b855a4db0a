// A small HTTP server on 127.0.0.1 on a free port, the base of the ad server stand-ins: it serves the paths its
// caller registers (ad responses, trackers, pages, images, scripts), answers any other request with what
// answer() gives, and records every request it sees, with its form or JSON body.
package localhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> form;

        Request(String method, String path, String body, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.form = form;
        }

        @Override
        public String toString() {
            return method + " " + path + (form.isEmpty() ? (body.isEmpty() ? "" : " " + body) : " " + form);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Object[]> content = new ConcurrentHashMap<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves body at path. */
    public void serve(String path, String contentType, String body) {
        serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public void serve(String path, String contentType, byte[] body) {
        content.put(path, new Object[]{contentType, body});
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public int count(String path) {
        int n = 0;
        for (Request request : getRequests()) {
            if (request.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The answer to a path that was not registered: {content type, body}, or null for 404. Empty answers
     * for tracker paths (/track/..., /event/...).
     */
    protected Object[] answer(String path) {
        if (path.startsWith("/track/") || path.startsWith("/event/")) {
            return new Object[]{"text/plain", new byte[0]};
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parseForm(body) : new LinkedHashMap<>();
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), path, body, form));
        }
        Object[] answer = content.containsKey(path) ? content.get(path) : answer(path);
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = (byte[]) answer[1];
        exchange.getResponseHeaders().set("Content-Type", (String) answer[0]);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
