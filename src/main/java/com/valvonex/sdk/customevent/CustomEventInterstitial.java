/*
 * Full-screen source: it loads with a CustomEventLoadListener and shows without a container,
 * reporting to a CustomEventShowListener.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;

import java.util.Map;

public interface CustomEventInterstitial extends CustomEvent {
    void loadInterstitialAd(Context context, CustomEventLoadListener customEventLoadListener, String data,
                            Map<String, Object> localExtras, String requestToken);

    void showInterstitialAd(CustomEventShowListener customEventShowListener);
}
