/*
 * Initializes the Maticoo SDK for ironSource. If the SDK already reports itself initialized, the
 * adapter answers success at once. Otherwise it starts ZMaticooAds.init with the app_key from the
 * network data and relays the SDK's success or error to the listener. Each outcome of a fresh init
 * is also sent as an adapter event report. The listener may be null, in which case results are
 * only reported.
 */
package com.ironsource.adapters.custom.maticoo;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.zmaticoo.sdk.base.common.ZMaticooAds;
import com.zmaticoo.sdk.base.common.logging.log.AdLog;
import com.zmaticoo.sdk.flow.model.ComponentError;

/**
 * IronSource custom network adapter for Maticoo: inits the Maticoo SDK with the network's app_key once,
 * and answers later inits with success.
 */
public class MaticooCustomAdapter extends BaseAdapter {

    @Override
    public void init(AdData adData, Context context, final NetworkInitializationListener listener) {
        // This early return skips the key lookup and the event report, so repeated calls send no
        // further adapter_init_success events.
        if (ZMaticooAds.isInit()) {
            if (listener != null) {
                listener.onInitSuccess();
            }
            return;
        }
        // A null adData gives a null key, which is still logged and passed to the SDK.
        String appKey = adData == null ? null : adData.getString("app_key");
        AdLog.getSingleton().LogD("[IronSource] init, appKey = " + appKey);
        ZMaticooAds.init(context, appKey, new ZMaticooAds.InitCallback() {
            @Override
            public void onSuccess() {
                ZMaticooAds.adapterEventReport("adapter_init_success", "");
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }

            @Override
            public void onError(ComponentError error) {
                // The report gets the whole error as text via String.valueOf, while the listener
                // gets its code and message separately.
                ZMaticooAds.adapterEventReport("adapter_init_failed", String.valueOf(error));
                if (listener != null) {
                    listener.onInitFailed(error.getErrorCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public String getNetworkSDKVersion() {
        // Read from the SDK at runtime, unlike the fixed adapter version below.
        return ZMaticooAds.getSDKVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }
}
