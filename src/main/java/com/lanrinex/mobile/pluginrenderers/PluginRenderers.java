/*
 * Sets up Prebid plugin renderers once per process. Audience Network is set up only if
 * enableFacebookNetwork ran before initialize. Its renderer is registered with Prebid only after
 * the SDK reports init and a bidder token arrives, and that token is written into the Prebid user
 * ext as a buyer uid. Other renderers are loaded by class name through reflection, and a class
 * that is absent is skipped without a message. prepareAdRequest refreshes the token before
 * requests, but only once the Facebook setup has finished.
 */
package com.lanrinex.mobile.pluginrenderers;

import android.content.Context;

import com.facebook.ads.AdSettings;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;

public class PluginRenderers {

    private static final String TAG = PluginRenderers.class.getSimpleName();
    /**
     * Must be set before initialize, since initialize runs only once and later calls are ignored.
     */
    private static boolean hasFacebookRenderer;
    private static final AtomicBoolean isInitialized = new AtomicBoolean();
    /**
     * Set inside the bidder-token callback, so it stays false until that asynchronous chain
     * finishes.
     */
    private static boolean isFacebookSdkInitialized;

    private static final Map<String, String> RENDERER_BIDDERS = Map.of(
            "moloco", "com.ascendxnow.mobile.pluginrenderers.moloco.MolocoPluginRenderer"
    );

    public static void enableFacebookNetwork() {
        hasFacebookRenderer = true;
    }

    public static void initialize(final Context context) {
        // compareAndSet lets only the first caller, on any thread, run the setup.
        if (isInitialized.compareAndSet(false, true)) {
            initFacebookRenderer(context);
            initOptionalRenderers(context);
        }
    }

    private static void initFacebookRenderer(Context context) {
        if (!hasFacebookRenderer) return;

        FacebookPBMPluginRenderer renderer = new FacebookPBMPluginRenderer();
        renderer.initialize(context, initResult -> {
            LogUtil.debug(TAG, "AudienceNetworkAds initialized");

            FacebookSettings.getBidderToken(context, bidderToken -> {
                LogUtil.debug(TAG, "Attached FB bidder token successfully");

                Ext userExt = TargetingParams.getUserExt();
                userExt = Utils.buildPrebidBuyerUid(userExt, FacebookSettings.getBidderName(), bidderToken);
                TargetingParams.setUserExt(userExt);

                isFacebookSdkInitialized = true;
                // Registration waits until the token is in the user ext, so no Facebook-rendered
                // request goes out without it.
                PrebidMobile.registerPluginRenderer(renderer);
            });
        });
    }

    private static void initOptionalRenderers(Context context) {
        for (Map.Entry<String, String> entry : RENDERER_BIDDERS.entrySet()) {
            String rendererName = entry.getKey();
            String rendererClassName = entry.getValue();

            try {
                Class<?> rendererClassReflection = Class.forName(rendererClassName);
                // Needs a public no-argument constructor. Any other failure is logged as a
                // warning, and the loop goes on to the next entry.
                Object instance = rendererClassReflection.getDeclaredConstructor().newInstance();
                if (instance instanceof PrebidMobilePluginRenderer) {
                    PrebidMobilePluginRenderer renderer = (PrebidMobilePluginRenderer) instance;
                    renderer.initialize(context);
                }
            } catch (ClassNotFoundException ignored) {
            } catch (Exception e) {
                LogUtil.warning(TAG, "Failed to init renderer for " + rendererName + ": " + e);
            }
        }
    }

    public static void prepareAdRequest(Context context) {
        if (!hasFacebookRenderer || !isFacebookSdkInitialized) return;

        Ext userExt = TargetingParams.getUserExt();
        // Uses the single-argument getBidderToken, which returns the token directly, to overwrite
        // the buyer uid for this bidder.
        userExt = Utils.buildPrebidBuyerUid(userExt, FacebookSettings.getBidderName(), FacebookSettings.getBidderToken(context));
        TargetingParams.setUserExt(userExt);
    }

    public static void addTestDevice(final String deviceId) {
        if (!hasFacebookRenderer) return;

        AdSettings.addTestDevice(deviceId);
    }
}
