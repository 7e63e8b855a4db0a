/*
 * Sets up the AscendX network for LevelPlay. It first enables the Facebook plug-in renderer and
 * initializes the plug-in renderers. It then reads the account id from the appId key and passes it
 * to Prebid. Last, it starts the Prebid SDK on the UI thread unless it is already running. The
 * listener is answered by one of three paths: failure for an empty id, success when the SDK is
 * already initialized, or the outcome of Prebid's init callback.
 */
package com.ironsource.adapters.custom.ascendx;

import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.lanrinex.mobile.pluginrenderers.PluginRenderers;

import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.InitializationStatus;

/**
 * LevelPlay custom network adapter for AscendX: sets up the plug-in renderers and the Prebid SDK with the
 * account from the network's appId key, as AscendXMediationAdapter does on MAX.
 */
public class AscendXCustomAdapter extends BaseAdapter {

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener listener) {
        // Renderers are set up before the account check, so they are enabled even when init then
        // fails for an empty id.
        PluginRenderers.enableFacebookNetwork();
        PluginRenderers.initialize(context.getApplicationContext());

        String accountId = adData.getString("appId");
        if (TextUtils.isEmpty(accountId)) {
            listener.onInitFailed(1002, "Missing AscendX App ID in network keys");
            return;
        }
        PrebidMobile.setPrebidServerAccountId(accountId);
        PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG);

        // A repeated init answers success at once instead of starting Prebid a second time.
        if (PrebidMobile.isSdkInitialized()) {
            listener.onInitSuccess();
            return;
        }
        // Any status other than FAILED counts as success; a failure reports code 1000 with
        // Prebid's own description of the status.
        LevelPlayCustomBase.runOnUiThread(() -> PrebidMobile.initializeSdk(context.getApplicationContext(),
                PrebidMobile.getCustomServerUrlOrDefault(), status -> {
                    if (status == InitializationStatus.FAILED) {
                        listener.onInitFailed(1000, status.getDescription());
                    } else {
                        listener.onInitSuccess();
                    }
                }));
    }

    @Override
    public String getNetworkSDKVersion() {
        return "2.17.0";
    }

    @Override
    public String getAdapterVersion() {
        return "0.12.0";
    }
}
