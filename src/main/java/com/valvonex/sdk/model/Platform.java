package com.valvonex.sdk.model;

/**
 * The app platform the SDK runs in.
 */
public enum Platform {
    NATIVE,
    UNITY
}
