/*
 * Tests the interstitial against the shared ad server from SdkInit; interstitial() builds one on
 * the test activity, with a listener that records each callback as a string in heard. Robolectric
 * only records the activity that showAd() starts, so tests build that full-screen activity from
 * the recorded intent themselves. The tests cover a full show closed by its button, the
 * request-token repeat block and its end at the load timeout, showing before loading, and a
 * full-screen activity with no renderer to show.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.quatebex.testing.Views;
import com.valvonex.server.ValvonexAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class ValvonexInterstitialTest {
    private static ValvonexAdServer server;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void initOnce() throws Exception {
        server = SdkInit.server();
        activity = SdkInit.activity();
    }

    private ValvonexInterstitial interstitial() {
        return new ValvonexInterstitial(activity).setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) {
                heard.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(ValvonexInterstitial i, Reason reason) {
                heard.add("failedToLoad " + reason);
            }

            @Override
            public void onAdShown(ValvonexInterstitial i) {
                heard.add("shown");
            }

            @Override
            public void onAdFailedToShow(ValvonexInterstitial i, Reason reason) {
                heard.add("failedToShow " + reason);
            }

            @Override
            public void onAdDismissed(ValvonexInterstitial i) {
                heard.add("dismissed");
            }
        });
    }

    @Test
    public void interstitialShowsFullScreenAndCloseButtonDismissesIt() throws Exception {
        server.setAdResponse(server.houseAd("mraid", "<b>full screen</b>").toString());
        ValvonexInterstitial interstitial = interstitial();
        interstitial.loadAd(7);
        MainLooper.until(() -> heard.contains("loaded"), 15000);

        interstitial.showAd();
        // showAd starts the full-screen activity through the app's activity; the test waits until
        // that intent is recorded.
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ValvonexFullScreenActivity.class.getName(), started.getComponent().getClassName());
        ValvonexFullScreenActivity fullScreen =
                Robolectric.buildActivity(ValvonexFullScreenActivity.class, started).setup().get();
        // Both the shown callback and the single used-tracker hit come only after the full-screen
        // activity built above is set up.
        MainLooper.until(() -> heard.contains("shown") && server.count("/track/used") == 1, 10000);

        View content = fullScreen.findViewById(android.R.id.content);
        // This waits until the content's first child holds two views; the close button is searched
        // for only after that.
        MainLooper.until(() -> ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildCount() == 2, 5000);
        Views.find(content, Button.class).performClick();
        // Dismissal must both reach the listener and finish the full-screen activity.
        MainLooper.until(() -> heard.contains("dismissed") && fullScreen.isFinishing(), 5000);
    }

    @Test
    public void aRequestTokenBlocksItsRepeatOnlyUntilTheLoadTimeout() throws Exception {
        // A global 1000 ms load timeout, restored in the finally block, bounds how long a token
        // blocks its repeat.
        com.valvonex.sdk.util.Config.parse(new JSONObject("{\"load_ad_timeout_milliseconds\":1000}"));
        try {
            server.setAdResponse(server.houseAd("mraid", "<b>full screen</b>").toString());
            loadWithToken("same");
            // The same token on a new interstitial, before the first load ends, means one of the
            // two answers must be CIRCULAR_REQUEST.
            loadWithToken("same");
            MainLooper.until(() -> heard.size() == 2, 5000);
            assertTrue(heard.contains("failedToLoad CIRCULAR_REQUEST"));

            // 1100 ms passes the 1000 ms timeout, after which the token is free again.
            MainLooper.idleFor(1100);
            heard.clear();
            loadWithToken("same");
            MainLooper.until(() -> !heard.isEmpty(), 5000);
            // Any answer but CIRCULAR_REQUEST passes; a fill and a no-fill both show that the
            // block has lifted.
            assertNotEquals("failedToLoad CIRCULAR_REQUEST", heard.get(0));
        } finally {
            com.valvonex.sdk.util.Config.parse(new JSONObject("{\"load_ad_timeout_milliseconds\":10000}"));
        }
    }

    private void loadWithToken(String token) {
        // A fresh interstitial is built on each call, so the repeat is recognised by the token
        // alone.
        ValvonexInterstitial interstitial = interstitial();
        interstitial.setRequestToken(token);
        interstitial.loadAd(8);
    }

    @Test
    public void showBeforeLoadFailsToShow() {
        interstitial().showAd();
        MainLooper.until(() -> !heard.isEmpty(), 10000);
        // Showing a never-loaded interstitial fails with INVALID_STATE.
        assertEquals("failedToShow INVALID_STATE", heard.get(0));
    }

    @Test
    public void fullScreenActivityWithoutRendererFinishes() {
        // No renderer is cached under this key, so the activity has nothing to show.
        Intent intent = new Intent(activity, ValvonexFullScreenActivity.class)
                .putExtra("requestId", "r").putExtra("rendererCacheKey", "unknown");
        ValvonexFullScreenActivity fullScreen =
                Robolectric.buildActivity(ValvonexFullScreenActivity.class, intent).setup().get();
        // This lets work the activity posts during setup run before the check.
        MainLooper.idleFor(50);
        assertTrue(fullScreen.isFinishing());
    }
}
