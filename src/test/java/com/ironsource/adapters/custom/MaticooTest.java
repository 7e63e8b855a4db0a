/*
 * Tests the Maticoo custom banner: init, then a banner load that passes its options to the SDK and
 * reports opening and destroy, plus how load failures map to LevelPlay errors. The banner unit
 * reaches the shared adapter through NetworkSettings, and BannerAd.latest exposes the SDK banner
 * so the test can check its options and fire its listener.
 */
package com.ironsource.adapters.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.adapters.custom.maticoo.MaticooCustomAdapter;
import com.ironsource.adapters.custom.maticoo.MaticooCustomBanner;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaticooTest {
    private final Recorder recorder = new Recorder(false);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MaticooCustomAdapter adapter = new MaticooCustomAdapter();
    /**
     * The banner is built once per test instance and reaches the adapter through its
     * NetworkSettings.
     */
    private final MaticooCustomBanner banner = new MaticooCustomBanner(new NetworkSettings("Maticoo", adapter));

    @Test
    public void initThenBannerLoadsWithItsOptionsOpensAndIsDestroyed() {
        adapter.init(new AdData(null, Map.of("app_key", "k")), activity,
                recorder.listener(NetworkInitializationListener.class, "init"));
        // can_close_ad is given as a Boolean, not a string.
        AdData placement = new AdData(null, Map.of("placement_id", "p1", "can_close_ad", true));
        banner.loadAd(placement, activity, ISBannerSize.BANNER, recorder.listener(BannerAdListener.class, "banner"));
        MainLooper.idleFor(50);
        BannerAd ad = BannerAd.latest;
        // The SDK banner receives canCloseAd from the placement, autoRefresh false, and a "source"
        // local extra of "ironsource".
        assertTrue(ad.getOptions().canCloseAd);
        assertEquals(false, ad.getOptions().autoRefresh);
        assertEquals("ironsource", ad.getLocalExtra().get("source"));
        assertEquals("init: onInitSuccess()", recorder.calls.get(0));
        // Load success carries the banner View, whose string form varies, so only the prefix is
        // checked.
        assertTrue(recorder.calls.get(1).startsWith("banner: onAdLoadSuccess(android.view.View"));
        // The SDK's banner show event maps to onAdOpened.
        ad.getAdListener().onBannerAdShow(new MaticooIds("p1"));
        // destroyAd destroys the SDK banner that the load created.
        banner.destroyAd(placement);
        assertTrue(ad.isDestroyed());
        assertEquals("banner: onAdOpened()", recorder.calls.get(2));
    }

    @Test
    public void loadFailuresMapNoFillAndBadParams() {
        // A null AdData fails at once with -1 "params is error", without creating a banner.
        banner.loadAd(null, activity, ISBannerSize.BANNER, recorder.listener(BannerAdListener.class, "null"));
        // No init happens in this test, yet the banner object is still created, since
        // BannerAd.latest is read right after.
        banner.loadAd(new AdData(null, Map.of("placement_id", "p")), activity, ISBannerSize.BANNER,
                recorder.listener(BannerAdListener.class, "banner"));
        BannerAd ad = BannerAd.latest;
        // Code 20105 maps to NO_FILL and other codes, such as 30001, to internal; code and message
        // pass through unchanged.
        ad.getAdListener().onBannerAdFailed(new MaticooIds("p"), new ComponentError(20105, "no fill"));
        ad.getAdListener().onBannerAdFailed(new MaticooIds("p"), new ComponentError(30001, "timeout"));
        assertEquals(List.of("null: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, -1, params is error)",
                "banner: onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 20105, no fill)",
                "banner: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 30001, timeout)"), recorder.calls);
    }
}
