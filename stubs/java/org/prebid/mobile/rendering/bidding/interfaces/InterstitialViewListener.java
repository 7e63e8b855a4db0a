// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the listener of an interstitial
// view's events.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.rendering.models.AdDetails;

public interface InterstitialViewListener {
    void onAdLoaded(InterstitialView interstitialView, AdDetails adDetails);

    void onAdFailed(InterstitialView interstitialView, AdException exception);

    void onAdDisplayed(InterstitialView interstitialView);

    void onAdDisplayFailed(InterstitialView interstitialView, AdException exception);

    void onAdClicked(InterstitialView interstitialView);

    void onAdImpression(InterstitialView interstitialView);

    void onAdClosed(InterstitialView interstitialView);

    void onAdCompleted(InterstitialView interstitialView);

    void onAdClickThroughClosed(InterstitialView interstitialView);
}
