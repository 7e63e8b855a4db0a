package com.quatebex.testing;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that write down every call they get, as "who: method(arguments)", and print it when asked to.
 * Hosts hand adapters such listeners; tests and examples read what came back.
 */
public final class Recorder {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The arguments of the last call of each method name. */
    public final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();
    private final boolean print;

    public Recorder(boolean print) {
        this.print = print;
    }

    @SuppressWarnings("unchecked")
    public <T> T listener(Class<T> type, String who) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "toString":
                    return who;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    lastArgs.put(method.getName(), args == null ? new Object[0] : args);
                    record(who + ": " + method.getName() + "(" + (args == null ? "" : join(args)) + ")");
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
            }
        });
    }

    public void record(String call) {
        calls.add(call);
        if (print) {
            System.out.println(call);
        }
    }

    /** @return the calls, in order, that begin with the prefix */
    public List<String> from(String prefix) {
        List<String> matching = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                matching.add(call);
            }
        }
        return matching;
    }

    public boolean heard(String call) {
        return calls.contains(call);
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }
}
