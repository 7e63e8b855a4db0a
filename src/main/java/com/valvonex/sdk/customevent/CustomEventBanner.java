/*
 * Banner source: it loads with a CustomEventLoadListener, shows into a given ViewGroup with a
 * CustomEventShowListener, and inherits destroy.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public interface CustomEventBanner extends CustomEvent {
    void loadBannerAd(Context context, CustomEventLoadListener customEventLoadListener, String data,
                      Map<String, Object> localExtras, String requestToken);

    void showBannerAd(ViewGroup bannerView, CustomEventShowListener customEventShowListener);
}
