// Stand-in for the Moloco SDK (an ad SDK, not rebuilt): whether it was initialized, set by the caller as Moloco's own
// init would.
package com.moloco.sdk.publisher;

public class Moloco {
    public static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
