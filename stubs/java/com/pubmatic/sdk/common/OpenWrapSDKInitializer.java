// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt): the listener of the SDK's init result.
package com.pubmatic.sdk.common;

public class OpenWrapSDKInitializer {
    public interface Listener {
        void onSuccess();

        void onFailure(POBError error);
    }
}
