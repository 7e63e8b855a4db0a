// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the listener of an interstitial
// controller's events.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;

public interface InterstitialControllerListener {
    void onInterstitialReadyForDisplay();

    void onInterstitialClicked();

    void onInterstitialFailedToLoad(AdException exception);

    void onInterstitialDisplayed();

    void onInterstitialClosed();

    default void onInterstitialImpression() {
    }

    default void onInterstitialFailedToDisplay(AdException exception) {
    }

    default void onUserEarnedReward() {
    }
}
