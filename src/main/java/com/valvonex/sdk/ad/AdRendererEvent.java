/*
 * An immutable event that a renderer passes to AdRendererListener.onEvent. It holds a Type and an
 * optional Reason.
 */
package com.valvonex.sdk.ad;

import com.valvonex.sdk.Reason;

/**
 * What happened to a renderer's ad; failures carry their Reason.
 */
public class AdRendererEvent {
    public enum Type {
        LOADED,
        FAILED_TO_LOAD,
        RENDERED,
        FAILED_TO_RENDER,
        CLICKED,
        EXPANDED,
        COLLAPSED,
        VIDEO_STARTED,
        VIDEO_COMPLETED,
        DISMISSED
    }

    private final Type type;
    private final Reason reason;

    /**
     * Leaves reason null, so getReason returns null for events built this way.
     */
    public AdRendererEvent(Type type) {
        this(type, null);
    }

    public AdRendererEvent(Type type, Reason reason) {
        this.type = type;
        this.reason = reason;
    }

    public Type getType() {
        return type;
    }

    public Reason getReason() {
        return reason;
    }
}
