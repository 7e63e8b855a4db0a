// Stand-in for the Moloco SDK (an ad SDK, not rebuilt): whether it was initialized.
package com.moloco.sdk.publisher;

public class Moloco {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
