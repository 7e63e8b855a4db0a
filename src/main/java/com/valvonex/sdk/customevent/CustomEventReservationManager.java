package com.valvonex.sdk.customevent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps one request at a time on a custom event instance. Instances are matched by identity,
 * because some custom events are singletons shared by every request.
 */
public class CustomEventReservationManager {
    private static final Set<CustomEvent> reserved = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * @return true when the event was free and is now held, false when another request holds it
     */
    public static boolean reserve(CustomEvent customEvent) {
        synchronized (reserved) {
            return customEvent != null && reserved.add(customEvent);
        }
    }

    /** Releases the event; null and an event not held are ignored. */
    public static void unreserve(CustomEvent customEvent) {
        synchronized (reserved) {
            reserved.remove(customEvent);
        }
    }
}
