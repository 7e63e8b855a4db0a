// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the listener of the SDK's init.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.data.InitializationStatus;

public interface SdkInitializationListener {
    void onInitializationComplete(InitializationStatus status);
}
