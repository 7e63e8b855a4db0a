// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): bids kept per ad unit for a later load.
package org.prebid.mobile.rendering.bidding.display;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;
import java.util.Map;

public class BidResponseCacheManager {
    private static final BidResponseCacheManager instance = new BidResponseCacheManager();
    private final Map<String, BidResponse> cache = new HashMap<>();

    public static BidResponseCacheManager getInstance() {
        return instance;
    }

    public synchronized void putBidResponse(String adUnitId, BidResponse bidResponse) {
        cache.put(adUnitId, bidResponse);
    }

    /** @return the cached bid of the ad unit when it is still valid and reaches the floor (it leaves the cache), else null */
    public synchronized BidResponse populateBidResponse(String adUnitId, double floorPrice) {
        BidResponse cached = cache.get(adUnitId);
        if (cached == null || cached.isExpired() || cached.getPrice() < floorPrice) {
            return null;
        }
        cache.remove(adUnitId);
        return cached;
    }
}
