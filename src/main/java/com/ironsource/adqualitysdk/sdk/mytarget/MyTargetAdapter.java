/*
 * Gives the ad quality layer access to the myTarget SDK through string keys. The constants,
 * computed once when the class is initialized, name SDK types, and resolveClass turns such a key
 * into the SDK class. getEventListeners registers one AdEventListener for this adapter under
 * EVENT_LISTENER_KEY, and getSdkVersion reads a static field of MyTargetVersion. Keys are matched
 * with equals, so a caller must pass a value equal to one of these constants to get a class back;
 * anything else yields null.
 */
package com.ironsource.adqualitysdk.sdk.mytarget;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.my.target.ads.BaseInterstitialAd;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.BaseAd;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetActivity;
import com.my.target.common.MyTargetConfig;
import com.my.target.common.MyTargetManager;
import com.my.target.common.MyTargetVersion;
import com.my.target.common.models.AudioData;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.HashMap;

public final class MyTargetAdapter
    extends BaseNetworkAdapter
{
    /**
     * Each constant is a lookup key for resolveClass, and its hashCode must match its case label
     * there, so changing a constant means changing that label too.
     */
    public static final String MY_TARGET_CONFIG_CLASS = StringFog.decrypt("", "");
    public static final String MY_TARGET_MANAGER_CLASS = StringFog.decrypt("", "");
    public static final String MY_TARGET_VERSION_CLASS = StringFog.decrypt("", "");
    public static final String MY_TARGET_ACTIVITY_CLASS = StringFog.decrypt("", "");
    public static final String MY_TARGET_ACTIVITY_ALIAS_CLASS = StringFog.decrypt("",
            "");
    public static final String ACTIVITY_ENGINE_CLASS = StringFog.decrypt("", "");
    public static final String BASE_AD_CLASS = StringFog.decrypt("", "");
    public static final String VIDEO_DATA_CLASS = StringFog.decrypt("", "");
    public static final String IMAGE_DATA_CLASS = StringFog.decrypt("", "");
    public static final String AUDIO_DATA_CLASS = StringFog.decrypt("", "");
    public static final String BASE_INTERSTITIAL_AD_CLASS = StringFog.decrypt("", "");
    public static final String INTERSTITIAL_AD_CLASS = StringFog.decrypt("", "");
    public static final String INTERSTITIAL_AD_LISTENER_CLASS = StringFog.decrypt("", "");
    public static final String REWARD_CLASS = StringFog.decrypt("", "");
    public static final String REWARDED_AD_CLASS = StringFog.decrypt("", "");
    public static final String REWARDED_AD_LISTENER_CLASS = StringFog.decrypt("", "");
    public static final String CUSTOM_PARAMS_CLASS = StringFog.decrypt("", "");
    public static final String MY_TARGET_VIEW_CLASS = StringFog.decrypt("", "");
    public static final String AD_SIZE_CLASS = StringFog.decrypt("", "");
    public static final String MY_TARGET_VIEW_LISTENER_CLASS = StringFog.decrypt("", "");
    /**
     * Key under which getEventListeners registers its listener.
     */
    public static final String EVENT_LISTENER_KEY = StringFog.decrypt("", "");
    
    /**
     * The string is passed unchanged to the base adapter's constructor.
     */
    public MyTargetAdapter(final String s) {
        super(s);
    }
    
    // Reads the SDK version field directly, falling back to the reflection helper.
    @Override
    public final String getSdkVersion() {
        try {
            // get(null) works because the field is static. A missing field, an access failure or a
            // non-String value throws and falls through to the fallback.
            return (String)MyTargetVersion.class.getDeclaredField(StringFog.decrypt("", "")).get(null);
        }
        catch (Exception ex) {
            try {
                // The fallback asks the shared reflection helper for a static field of
                // MyTargetVersion, using the same field name argument.
                return ServiceLocator.getInstance().reflectionHelper.readStaticField((Object)null, MyTargetVersion.class, StringFog.decrypt("", ""));
            }
            catch (Exception ignored) {
                // When both reads fail, the version is reported as null instead of an exception,
                // so callers must handle a null version.
                return null;
            }
        }
    }
    
    @Override
    public final HashMap getEventListeners() {
        // A new map is built on each call, holding one listener bound to this adapter.
        final HashMap<Object, AdEventListener> hashMap = new HashMap<Object, AdEventListener>();
        hashMap.put(MyTargetAdapter.EVENT_LISTENER_KEY, new AdEventListener(this));
        return hashMap;
    }
    
    // Maps a class name key to the matching myTarget SDK class.
    @Override
    public final Class resolveClass(final String className) {
        // Dispatches on the name's hashCode first and then confirms with equals, because different
        // strings can share a hash. For example, a name hashing to 320151695 returns
        // InterstitialAd.class only if it also equals INTERSTITIAL_AD_CLASS.
        switch (className.hashCode()) {
            case -2103294848: {
                if (className.equals(MyTargetAdapter.AUDIO_DATA_CLASS)) {
                    return AudioData.class;
                }
                // A hash match whose string differs falls through to null, just like an unknown
                // name.
                return null;
            }
            case -1850459313: {
                if (className.equals(MyTargetAdapter.REWARD_CLASS)) {
                    return Reward.class;
                }
                return null;
            }
            case -1766129765: {
                if (className.equals(MyTargetAdapter.MY_TARGET_VERSION_CLASS)) {
                    return MyTargetVersion.class;
                }
                return null;
            }
            case -1282477456: {
                if (className.equals(MyTargetAdapter.MY_TARGET_MANAGER_CLASS)) {
                    return MyTargetManager.class;
                }
                return null;
            }
            case -958537051: {
                if (className.equals(MyTargetAdapter.VIDEO_DATA_CLASS)) {
                    return VideoData.class;
                }
                return null;
            }
            case -609786639: {
                if (className.equals(MyTargetAdapter.REWARDED_AD_CLASS)) {
                    return RewardedAd.class;
                }
                return null;
            }
            case -498709917: {
                if (className.equals(MyTargetAdapter.INTERSTITIAL_AD_LISTENER_CLASS)) {
                    // Listener keys resolve to interfaces nested in the ad classes, not to the ad
                    // classes themselves.
                    return InterstitialAd.InterstitialAdListener.class;
                }
                return null;
            }
            case -393802555: {
                if (className.equals(MyTargetAdapter.REWARDED_AD_LISTENER_CLASS)) {
                    return RewardedAd.RewardedAdListener.class;
                }
                return null;
            }
            case 65555862: {
                if (className.equals(MyTargetAdapter.MY_TARGET_VIEW_LISTENER_CLASS)) {
                    return MyTargetView.MyTargetViewListener.class;
                }
                return null;
            }
            case 320151695: {
                if (className.equals(MyTargetAdapter.INTERSTITIAL_AD_CLASS)) {
                    return InterstitialAd.class;
                }
                return null;
            }
            case 421929408: {
                if (className.equals(MyTargetAdapter.BASE_INTERSTITIAL_AD_CLASS)) {
                    // BaseInterstitialAd and InterstitialAd have separate keys, each resolving
                    // only to its own class.
                    return BaseInterstitialAd.class;
                }
                return null;
            }
            case 448638071: {
                if (className.equals(MyTargetAdapter.CUSTOM_PARAMS_CLASS)) {
                    return CustomParams.class;
                }
                return null;
            }
            case 487251537: {
                if (className.equals(MyTargetAdapter.ACTIVITY_ENGINE_CLASS)) {
                    // ActivityEngine is resolved as the type nested in MyTargetActivity.
                    return MyTargetActivity.ActivityEngine.class;
                }
                return null;
            }
            case 544598087: {
                // This alias key and MY_TARGET_ACTIVITY_CLASS both resolve to MyTargetActivity, so
                // either key finds the same class.
                if (className.equals(MyTargetAdapter.MY_TARGET_ACTIVITY_ALIAS_CLASS)) {
                    return MyTargetActivity.class;
                }
                return null;
            }
            case 1125320581: {
                if (className.equals(MyTargetAdapter.IMAGE_DATA_CLASS)) {
                    return ImageData.class;
                }
                return null;
            }
            case 1146816194: {
                if (className.equals(MyTargetAdapter.MY_TARGET_VIEW_CLASS)) {
                    return MyTargetView.class;
                }
                return null;
            }
            case 1413638316: {
                if (className.equals(MyTargetAdapter.MY_TARGET_ACTIVITY_CLASS)) {
                    return MyTargetActivity.class;
                }
                return null;
            }
            case 1955824356: {
                if (className.equals(MyTargetAdapter.AD_SIZE_CLASS)) {
                    // AdSize is resolved as the type nested in MyTargetView.
                    return MyTargetView.AdSize.class;
                }
                return null;
            }
            case 1982630644: {
                if (className.equals(MyTargetAdapter.BASE_AD_CLASS)) {
                    return BaseAd.class;
                }
                return null;
            }
            case 2040577055: {
                if (className.equals(MyTargetAdapter.MY_TARGET_CONFIG_CLASS)) {
                    return MyTargetConfig.class;
                }
                return null;
            }
            default: {
                // Names whose hash matches no case return null without any string comparison.
                return null;
            }
        }
    }
}
