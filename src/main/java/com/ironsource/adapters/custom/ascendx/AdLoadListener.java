package com.ironsource.adapters.custom.ascendx;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * The end of one ad load: loaded, or failed with its error.
 */
abstract class AdLoadListener {
    abstract void onLoadSuccess();

    abstract void onLoadFailure(LevelPlayAdapterError error, String adUnitId, BidResponse bidResponse);
}
