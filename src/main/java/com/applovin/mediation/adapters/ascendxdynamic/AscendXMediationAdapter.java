/*
 * Adapter entry point for the mediation host. It sets up the bidding SDK once, then hands each
 * banner, interstitial or rewarded load to a fresh manager object, and later routes show and
 * destroy calls to that manager. initialize must run first, since it sets the server account id,
 * the geo country and the COPPA flag that later bid requests use. Each of the three manager fields
 * holds only the most recent manager for its format. Showing an ad uses whichever interstitial or
 * rewarded manager the last load created.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.lanrinex.mobile.pluginrenderers.PluginRenderers;

import java.util.Locale;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;

public class AscendXMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    public static final String TAG = AscendXMediationAdapter.class.getSimpleName();

    /**
     * Replaced on every banner load, so onDestroy only reaches the latest banner manager.
     */
    private MaxBannerManager maxBannerManager;
    private MaxInterstitialManager maxInterstitialManager;
    private MaxRewardedManager maxRewardedManager;

    public AscendXMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, final OnCompletionListener onCompletionListener) {
        // Renderer plugins are enabled and initialized before any other setup, and this happens
        // even when the app id check below fails.
        PluginRenderers.enableFacebookNetwork();
        PluginRenderers.initialize(getApplicationContext());

        // AppLovin consents
        setConsents(parameters);

        // Initialize Prebid Mobile
        String accountId = parameters.getServerParameters().getString("app_id");
        // An empty or absent "app_id" ends initialization with a failure, and no SDK setup or geo
        // country is applied in that case.
        if (TextUtils.isEmpty(accountId)) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "Missing AscendX App ID in server parameters");
            return;
        }
        PrebidMobile.setPrebidServerAccountId(accountId);
        // Runs before the already-initialized check, so the account id and country are refreshed
        // even when the SDK was initialized earlier.
        applyGeoCountryFromAppLovin();
        PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG);

        // A repeated initialize call reports success at once instead of starting the SDK again.
        if (PrebidMobile.isSdkInitialized()) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
            return;
        }

        // SDK init is posted to the UI thread; its callback reports FAILED as a failure with the
        // SDK's description, and any other status as success.
        AppLovinSdkUtils.runOnUiThread(() -> PrebidMobile.initializeSdk(getApplicationContext(), PrebidMobile.getCustomServerUrlOrDefault(), status -> {
            if (status == org.prebid.mobile.api.data.InitializationStatus.FAILED) {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, status.getDescription());
            } else {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
            }
        }));

        // Sent right after posting, so the host sees INITIALIZING first and the final status later
        // from the callback above.
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZING, null);
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener) {
        // Each load builds a new manager and drops the reference to the previous one without
        // destroying it.
        maxBannerManager = new MaxBannerManager();
        maxBannerManager.loadAd(parameters, adFormat, activity, listener);
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        maxInterstitialManager = new MaxInterstitialManager();
        maxInterstitialManager.loadAd(parameters, activity, listener);
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        maxRewardedManager = new MaxRewardedManager();
        maxRewardedManager.loadAd(parameters, activity, listener);
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        // Showing relies on an earlier loadInterstitialAd call having set the manager; the display
        // work is moved to the UI thread.
        AppLovinSdkUtils.runOnUiThread(() -> {
            maxInterstitialManager.showAd();
        });
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        AppLovinSdkUtils.runOnUiThread(() -> {
            maxRewardedManager.showAd();
        });
    }

    @Override
    public void onDestroy() {
        // The null checks cover formats that were never loaded in this adapter instance.
        if (maxBannerManager != null) {
            maxBannerManager.destroy();
        }
        if (maxInterstitialManager != null) {
            maxInterstitialManager.destroy();
        }
        if (maxRewardedManager != null) {
            maxRewardedManager.destroy();
        }
    }

    @Override
    public String getAdapterVersion() {
        return "1.12.0";
    }

    @Override
    public String getSdkVersion() {
        return "2.17.0";
    }

    /**
     * Converts the host's two-letter country code to the three-letter form the targeting API
     * takes, so "US" gives "USA". Missing config or a blank code leaves targeting unchanged.
     */
    private void applyGeoCountryFromAppLovin() {
        AppLovinSdkConfiguration config = getWrappingSdk().getConfiguration();
        if (config == null) {
            return;
        }

        String rawCountryCode = config.getCountryCode();
        if ((rawCountryCode == null) || rawCountryCode.trim().isEmpty()) {
            return;
        }

        // getISO3Country throws when a code has no three-letter equivalent; that case is only
        // logged at debug level and the country stays unset.
        try {
            Locale locale = new Locale("", rawCountryCode.trim());
            String iso3CountryCode = locale.getISO3Country();

            if (!iso3CountryCode.isEmpty()) {
                TargetingParams.setDeviceGeoCountry(iso3CountryCode);
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "Unable to convert country code: " + rawCountryCode);
        }
    }

    /**
     * Only the age flag is forwarded; a null parameter object or a null flag leaves the COPPA
     * setting untouched.
     */
    private void setConsents(MaxAdapterInitializationParameters parameters) {
        if (parameters != null) {
            // age
            Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
            if (isAgeRestrictedUser != null) {
                TargetingParams.setSubjectToCOPPA(isAgeRestrictedUser);
            }
        }
    }
}
