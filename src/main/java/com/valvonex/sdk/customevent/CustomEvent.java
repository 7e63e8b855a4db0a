package com.valvonex.sdk.customevent;

/**
 * An ad source the SDK mediates: its own house ads or another network's SDK.
 */
public interface CustomEvent {
    void destroy();
}
