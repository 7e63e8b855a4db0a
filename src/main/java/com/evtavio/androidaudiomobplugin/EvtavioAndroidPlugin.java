/*
 * Entry point that a Unity game calls through. initializeAndroidPlugin builds the audio,
 * advertising ID, network, preference, device, UI, call-handling and measurement helpers,
 * registers a phone-state receiver on the application context, and starts a user-agent lookup on
 * the main looper. Most public methods then forward to one helper and use
 * UnityPlayer.currentActivity as the Context. The audio, measurement and lifecycle methods return
 * defaults before initialization. The advertising, preference, network, device and UI methods have
 * no such check and need the helpers already built. onDestroy tears down the audio controller's
 * observers and the receiver.
 */
package com.evtavio.androidaudiomobplugin;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import com.evtavio.androidaudiomobplugin.om.OpenMeasurement;
import com.unity3d.player.UnityPlayer;

public class EvtavioAndroidPlugin {
    private AudioController audioControllerReference;
    private AdvertisingIdUtils advertisingIdClientReference;
    private NetworkUtils networkUtilsReference;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private DeviceUtils deviceUtils;
    private UserInterfaceUtils userInterfaceUtils;
    private CallHandlingUtils callHandlingUtils;
    private OpenMeasurement openMeasurement;

    /**
     * Checked by the audio, measurement and lifecycle methods. It is set only at the end of
     * initializeAndroidPlugin and is never cleared, not even by onDestroy.
     */
    private boolean isAndroidPluginInitialized = false;

    // Cached values for thread safety and performance
    private volatile String cachedUserAgentString = null;

    /**
     * Needs a non-null UnityPlayer.currentActivity. Each call rebuilds every helper and creates a
     * new AudioController.
     */
    public void initializeAndroidPlugin() {
        audioControllerReference = new AudioController();
        advertisingIdClientReference = new AdvertisingIdUtils();
        networkUtilsReference = new NetworkUtils();
        sharedPreferenceUtils = new SharedPreferenceUtils();
        deviceUtils = new DeviceUtils();
        userInterfaceUtils = new UserInterfaceUtils();
        // A receiver from an earlier initialization is replaced, not kept beside the new one.
        if (callHandlingUtils != null) {
            UnityPlayer.currentActivity.getApplicationContext().unregisterReceiver(callHandlingUtils);
        }
        callHandlingUtils = new CallHandlingUtils();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");

        // The receiver is registered on the application context, so it outlives the activity. It
        // must be unregistered on this same context, which is what the init path and onDestroy do.
        UnityPlayer.currentActivity.getApplicationContext().registerReceiver(callHandlingUtils, filter);

        // The application context is passed here as well, so the audio observers are not tied to
        // the activity.
        audioControllerReference.setAudioManager(UnityPlayer.currentActivity.getApplicationContext());

        openMeasurement = new OpenMeasurement();

        // Fetch values that are cached for later calls
        fetchCachedValues();

        // Set last, so the checked methods stay inactive until every helper exists.
        isAndroidPluginInitialized = true;
    }

    private void fetchCachedValues() {
        fetchCachedUserAgentString();
    }

    private void fetchCachedUserAgentString() {
        // The lookup runs only if nothing is cached yet. Because it is posted, getUserAgent called
        // right after init may still use the fallbacks. A failed or empty result leaves the cache
        // null, so a later initialization tries again.
        if (cachedUserAgentString == null && UnityPlayer.currentActivity != null) {

            final Activity activity = UnityPlayer.currentActivity;
            // WebSettings is queried on the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                try {
                    String userAgent = WebSettings.getDefaultUserAgent(activity.getApplicationContext());
                    if (userAgent != null && !userAgent.isEmpty()) {
                        cachedUserAgentString = userAgent;
                    }
                } catch (Throwable ignored) {
                }
            });
        }
    }

    // EXTERNAL CONTROLS - AUDIO
    public float getVolume() {
        // Before initialization this reports full volume (1.0) instead of touching the
        // AudioManager.
        if (!isAndroidPluginInitialized) return 1.0f;
        return audioControllerReference.getDeviceVolume();
    }

    public void setVolume(float volume) {
        if (!isAndroidPluginInitialized) return;
        audioControllerReference.setDeviceVolume(volume);
    }

    public void requestAudioFocus() {
        if (!isAndroidPluginInitialized) return;
        audioControllerReference.requestAudioFocus();
    }

    public void abandonAudioFocus() {
        if (!isAndroidPluginInitialized) return;
        audioControllerReference.abandonAudioFocus();
    }

    // EXTERNAL CONTROLS - NETWORK
    public void fetchAdvertisingIdAsync() {
        // Requires initializeAndroidPlugin to have run, because the helper is created there. The
        // result arrives later through getAdvertisingIdFetchCompleted and getAdvertisingId.
        advertisingIdClientReference.fetchAdvertisingIdAsync(UnityPlayer.currentActivity.getApplicationContext());
    }

    public boolean getAdvertisingIdFetchCompleted() {
        return advertisingIdClientReference.isFetchComplete();
    }

    public String getAdvertisingId() {
        return advertisingIdClientReference.getAdvertisingIdString();
    }
    public boolean areHeadphonesConnected() {
        // Returns false until a device callback has reported headphones.
        return audioControllerReference.getHeadphonesConnectedState();
    }

    // EXTERNAL CONTROLS - SHARED PREFERENCES
    public boolean hasSharedPreferenceValue(String sharedPreferenceKey) {
        // The preference readers take the application context from the current Unity activity on
        // every call, so that activity must be non-null.
        return sharedPreferenceUtils.HasSharedPreferenceValue(sharedPreferenceKey, UnityPlayer.currentActivity.getApplicationContext());
    }

    public String readSharedPreferenceStringValue(String sharedPreferenceKey) {
        return sharedPreferenceUtils.ReadSharedPreferenceStringValue(sharedPreferenceKey, UnityPlayer.currentActivity.getApplicationContext());
    }

    public int readSharedPreferenceIntValue(String sharedPreferenceKey) {
        return sharedPreferenceUtils.ReadSharedPreferenceIntValue(sharedPreferenceKey, UnityPlayer.currentActivity.getApplicationContext());
    }

    // EXTERNAL CONTROLS - DEVICE
    public String getNetworkType() {
        return networkUtilsReference.getNetworkType(UnityPlayer.currentActivity.getApplicationContext());
    }

    public String getCarrierName() {
        return networkUtilsReference.getCarrierName(UnityPlayer.currentActivity.getApplicationContext());
    }

    public String getDeviceModel() {
        return networkUtilsReference.getDeviceModel();
    }

    public String getUserAgent() {
        // Return cached value if available
        if (cachedUserAgentString != null && !cachedUserAgentString.isEmpty()) {
            return cachedUserAgentString;
        }

        // Fall back to the system property
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null && !userAgent.isEmpty()) {
            return userAgent;
        }

        return "Android";
    }

    public String getPrimaryLanguage() {
        return deviceUtils.getPrimaryLanguage();
    }

    public String[] getSecondaryLanguages() {
        return deviceUtils.getSecondaryLanguages();
    }

    // EXTERNAL CONTROLS - UI
    public void showWebView(String locationString, int skipDelayMilliSeconds, float pixelWidth, float pixelHeight, float normalizedPercentageXOffset, float normalizedPercentageYOffset, String pubID) {
        // Forwards every argument unchanged. The UI helper owns the view's layout and its
        // lifetime.
        userInterfaceUtils.loadWebView(locationString, skipDelayMilliSeconds, pixelWidth, pixelHeight, normalizedPercentageXOffset, normalizedPercentageYOffset, pubID);
    }
    public void hideWebView() {
        userInterfaceUtils.disposeWebView();
    }
    public void showWebViewSkipButton() {
        userInterfaceUtils.showSkipButton();
    }
    public void showWebViewMuteButton() {
        userInterfaceUtils.showWebViewMuteButton();
    }
    public void showWebViewUnmuteButton() {
        userInterfaceUtils.showWebViewUnmuteButton();
    }
    public void updateCountdown(float progress, float totalDurationSeconds) {
        userInterfaceUtils.updateCountdown(progress, totalDurationSeconds);
    }
    public void setWebViewNativeIcons(byte[] infoButtonIconData, byte[] skipButtonIconData, byte[] muteButtonIconData, byte[] unmuteButtonIconData) {
        // The four byte arrays go to the UI helper in the same order they arrive: info, skip,
        // mute, unmute.
        userInterfaceUtils.parseInfoAndSkipAndMuteAndUnmuteButtonIcons(infoButtonIconData, skipButtonIconData, muteButtonIconData, unmuteButtonIconData);
    }

    // EXTERNAL CONTROLS - OPEN MEASUREMENT
    public boolean startOpenMeasurement(String jsServiceString) {
        if (!isAndroidPluginInitialized) return false;
        // Unlike the other helpers, this one receives the activity itself, not the application
        // context.
        return openMeasurement.start(UnityPlayer.currentActivity, jsServiceString);
    }

    public boolean registerVerificationNode(String jsVendorKeyString, String jsVerificationParamsUrl, String jsVerificationParametersString) {
        if (!isAndroidPluginInitialized) return false;
        return openMeasurement.registerVerificationNode(jsVendorKeyString, jsVerificationParamsUrl, jsVerificationParametersString);
    }

    public boolean startMeasurement(float assetDuration, int assetPosition, float assetVolume,
                                    int viewWidth, int viewHeight) {
        if (!isAndroidPluginInitialized) return false;
        return openMeasurement.startMeasurement(assetDuration, assetPosition, assetVolume, viewWidth, viewHeight);
    }

    public boolean recordEvent(int eventType) {
        if (!isAndroidPluginInitialized) return false;
        return openMeasurement.recordEvent(eventType);
    }

    public boolean stopMeasurement() {
        if (!isAndroidPluginInitialized) return false;
        return openMeasurement.stopMeasurement();
    }

    // LIFE-CYCLES
    public void onPause() {
        // The audio controller's pause handling stops volume notifications and unregisters the
        // settings observer until onResume.
        if (!isAndroidPluginInitialized) return;

        if (audioControllerReference != null) {
            audioControllerReference.onPause();
        }
    }

    public void onResume() {
        if (!isAndroidPluginInitialized) return;

        if (audioControllerReference != null) {
            audioControllerReference.onResume();
        }
    }

    public void onDestroy() {
        // A later call is a no-op only for the receiver, because callHandlingUtils is set to null.
        // The audio controller's teardown runs again on every call.
        if (!isAndroidPluginInitialized) return;

        if (audioControllerReference != null) {
            audioControllerReference.onDestroy();
        }
        if (callHandlingUtils != null) {
            // Needs a non-null current activity to reach the application context where the
            // receiver was registered.
            UnityPlayer.currentActivity.getApplicationContext().unregisterReceiver(callHandlingUtils);
            callHandlingUtils = null;
        }
    }
}
