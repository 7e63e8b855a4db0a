// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): an ad unit of the LevelPlay network API, which can also
// answer a bid request with its network's token.
package com.unity3d.mediation.adapters.levelplay;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class LevelPlayBaseInterstitial<T extends LevelPlayBaseAdapter> extends BaseInterstitial<T> {
    public LevelPlayBaseInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public void collectBiddingData(AdData adData, Context context, BiddingDataCallback callback) {
    }
}
