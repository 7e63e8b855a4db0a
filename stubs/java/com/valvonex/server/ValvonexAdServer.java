// Stand-in for the Valvonex ad server (a server that can't be had here): listens on 127.0.0.1 on a free port and
// answers the SDK's POST /vrts/config.vap and /vrts/request.vap with the config and the ad response its caller
// gives it, serves any other path its caller registers (trackers, expand pages, images, scripts) and records
// every request it sees. Point the SDK at it with Config.setServer(server.getUrl()).
package com.valvonex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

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

public class ValvonexAdServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> form;

        Request(String method, String path, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.form = form;
        }

        @Override
        public String toString() {
            return method + " " + path + (form.isEmpty() ? "" : " " + form);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Object[]> content = new ConcurrentHashMap<>();
    private volatile String config = "{}";
    private volatile String adResponse = "{}";

    public ValvonexAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The body of the next config answers. */
    public void setConfig(String json) {
        config = json;
    }

    /** The body of the next ad answers. */
    public void setAdResponse(String json) {
        adResponse = json;
    }

    /** Serves body at path (trackers, pages, images, scripts). */
    public void serve(String path, String contentType, String body) {
        serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public void serve(String path, String contentType, byte[] body) {
        content.put(path, new Object[]{contentType, body});
    }

    /**
     * An ad response with one house ad of the given zone type and creative, whose requested, received
     * and used trackers are this server's /track/requested, /track/received and /track/used.
     */
    public JSONObject houseAd(String zoneType, String creative) {
        try {
            JSONObject ad = new JSONObject()
                    .put("ad_engine", "valvonex")
                    .put("ad_content", creative)
                    .put("tracker_ad_requested_urls", new JSONArray().put(getUrl() + "/track/requested"))
                    .put("tracker_ad_received_urls", new JSONArray().put(getUrl() + "/track/received"))
                    .put("tracker_ad_used_urls", new JSONArray().put(getUrl() + "/track/used"));
            return new JSONObject()
                    .put("zone_type", zoneType)
                    .put("ad_width", 320)
                    .put("ad_height", 50)
                    .put("adList", new JSONArray().put(ad));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), path, form));
        }
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        if (path.equals("/vrts/config.vap")) {
            bytes = config.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/vrts/request.vap")) {
            bytes = adResponse.getBytes(StandardCharsets.UTF_8);
        } else if (content.containsKey(path)) {
            type = (String) content.get(path)[0];
            bytes = (byte[]) content.get(path)[1];
        } else if (path.startsWith("/track/")) {
            type = "text/plain";
            bytes = new byte[0];
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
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
