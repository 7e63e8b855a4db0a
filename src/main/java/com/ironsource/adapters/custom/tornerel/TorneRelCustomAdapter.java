/*
 * Starts the TorneRel SDK once per process and then reports the result to ironSource. The SDK's
 * own isInitialized flag is the only guard, so repeat calls skip straight to the success callback.
 */
package com.ironsource.adapters.custom.tornerel;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.tornerel.tax.api.TorneRelAds;

import java.util.Map;

public class TorneRelCustomAdapter extends BaseAdapter {

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener networkInitializationListener) {
        if (!TorneRelAds.isInitialized()) {
            if (adData != null) {
                Map<String, Object> configs = adData.getConfiguration();
                // The appKey is read from the network configuration map and converted with
                // toString, so any object type stored there is accepted.
                String appKey = configs.get("appKey").toString();

                TorneRelAds.setChannel(TorneRelConstants.CHANNEL);

                TorneRelAds.init(context, appKey);
            }
        }

        // Success is reported on every path, including when the SDK was already initialized or
        // adData is null, so init never calls onInitFailed.
        networkInitializationListener.onInitSuccess();
    }

    @Override
    public void setConsent(boolean consent) {
        super.setConsent(consent);

        // TorneRel expects 0 when the user consents, 1 otherwise
        int lgpdConsent = consent ? 0 : 1;
        TorneRelAds.setLGPDConsent(lgpdConsent);
    }

    @Override
    public String getNetworkSDKVersion() {
        return TorneRelAds.getSdkVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.16.3.1";
    }
}
