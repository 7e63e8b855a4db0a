// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt): the base of network adapters, created by MAX with its SDK.
package com.applovin.mediation.adapters;

import android.content.Context;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected AppLovinSdk getWrappingSdk() {
        return sdk;
    }

    protected Context getApplicationContext() {
        return sdk.getApplicationContext();
    }
}
