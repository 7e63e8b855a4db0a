/*
 * Audio ad source: it loads with a CustomEventLoadListener, starts playing into a ViewGroup
 * reporting to a CustomEventShowListener, and inherits destroy.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public interface CustomEventDigitalAudio extends CustomEvent {
    void loadDigitalAudioAd(Context context, CustomEventLoadListener customEventLoadListener, String data,
                            Map<String, Object> localExtras, String requestToken);

    void startDigitalAudioAd(ViewGroup adView, CustomEventShowListener customEventShowListener);
}
