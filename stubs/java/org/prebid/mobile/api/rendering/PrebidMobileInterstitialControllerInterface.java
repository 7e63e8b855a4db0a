// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): what a renderer's interstitial
// controller offers.
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public interface PrebidMobileInterstitialControllerInterface {
    void loadAd(AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse);

    void show();

    void destroy();

    boolean isAdExpired();
}
