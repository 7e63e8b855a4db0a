// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the listener of a banner's
// events.
package org.prebid.mobile.rendering.bidding.listeners;

import org.prebid.mobile.api.exceptions.AdException;

public interface DisplayViewListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdImpression();

    void onAdFailed(AdException exception);

    void onAdClicked();

    void onAdClosed();
}
