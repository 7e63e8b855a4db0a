// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): LevelPlay's callback for an adapter's
// bidding token.
package com.ironsource.mediationsdk.bidding;

import java.util.Map;

public interface BiddingDataCallback {
    void onSuccess(Map<String, Object> biddingData);

    void onFailure(String errorMessage);
}
