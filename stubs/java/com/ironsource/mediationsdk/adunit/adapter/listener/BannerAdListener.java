// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): LevelPlay's listener for a banner ad unit's events.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface BannerAdListener {
    void onAdLoadSuccess(View view, FrameLayout.LayoutParams layoutParams);

    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();
}
