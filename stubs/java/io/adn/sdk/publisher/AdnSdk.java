// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): init, bid tokens and the full-screen ad instances.
package io.adn.sdk.publisher;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class AdnSdk {
    /** The ad created last, for the caller to drive. */
    public static AdnFullscreenAd latest;
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static String getSdkVersion() {
        return "2.3.0";
    }

    /** A bid token for the placement; null before init. */
    public static String getBidToken(AdnAdPlacement placement) {
        return initialized ? placement.name().toLowerCase() + "-" + UUID.randomUUID() : null;
    }

    public static AdnFullscreenAd getInterstitialAdInstance(Activity activity, AdnFullscreenAdListener listener) {
        return activity == null ? null : (latest = new AdnFullscreenAd(AdnAdPlacement.INTERSTITIAL, listener));
    }

    public static AdnFullscreenAd getRewardedAdInstance(Activity activity, AdnFullscreenAdListener listener) {
        return activity == null ? null : (latest = new AdnFullscreenAd(AdnAdPlacement.REWARDED, listener));
    }
}
