// Stand-in for the Chartboost SDK (com.chartboost.sdk; an ad SDK, not rebuilt): the listener of a rewarded ad's events.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public interface RewardedCallback {
    void onAdLoaded(CacheEvent event, CacheError error);

    void onAdRequestedToShow(ShowEvent event);

    void onAdShown(ShowEvent event, ShowError error);

    void onAdClicked(ClickEvent event, ClickError error);

    void onImpressionRecorded(ImpressionEvent event);

    void onAdDismiss(DismissEvent event);

    void onRewardEarned(RewardEvent event);
}
