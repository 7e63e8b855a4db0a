import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.FrameLayout;

import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexFullScreenActivity;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.ad.mraid.MraidFacade;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ValvonexSdkListener;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.List;

/**
 * What an app does with the Valvonex SDK: inits it against the ad server (a stand-in on this machine), shows a
 * banner in an activity and an interstitial full screen. Robolectric runs no page, so the WebView's page-finished
 * callback is done for it, and the MRAID commands that mraid.js would send are sent to the bridge here.
 * Run: mvn -B -Pexample test -Dtest=ValvonexExample
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PageLoadingWebView.class)
public class ValvonexExample {
    private final List<String> callbacks = new ArrayList<>();

    private void print(String line) {
        System.out.println(line);
        synchronized (callbacks) {
            callbacks.add(line);
        }
    }

    private boolean heard(String prefix) {
        synchronized (callbacks) {
            return callbacks.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    @Test
    public void run() throws Exception {
        ValvonexAdServer server = new ValvonexAdServer();
        server.setConfig("{\"load_ad_timeout_milliseconds\":10000}");
        server.setAdResponse(server.houseAd("mraid", "<div id=\"ad\">Park better!</div>").toString());
        Config.setServer(server.getUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));

        ValvonexSdk.init(RuntimeEnvironment.getApplication(), 1234, new ValvonexSdkListener() {
            @Override
            public void onSdkInitialized() {
                print("sdk: onSdkInitialized");
            }

            @Override
            public void onSdkFailedToInitialize(Reason reason) {
                print("sdk: onSdkFailedToInitialize " + reason);
            }
        });
        MainLooper.until(() -> heard("sdk:"), 15000);

        ValvonexBanner banner = new ValvonexBanner(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) {
                print("banner: onAdLoaded, " + b.getChildCount() + " ad view(s) in the banner");
            }

            @Override
            public void onAdFailed(ValvonexBanner b, Reason reason) {
                print("banner: onAdFailed " + reason);
            }

            @Override
            public void onAdClicked(ValvonexBanner b) {
                print("banner: onAdClicked");
            }

            @Override
            public void onAdExpanded(ValvonexBanner b) {
                print("banner: onAdExpanded");
            }

            @Override
            public void onAdCollapsed(ValvonexBanner b) {
                print("banner: onAdCollapsed");
            }
        });
        banner.loadAd(42);
        MainLooper.until(() -> heard("banner:") && server.count("/track/used") > 0, 15000);

        // The page's part that Robolectric can't run: mraid.js calling the native bridge.
        WebView webView = findWebView(banner);
        MraidFacade bridge = (MraidFacade) shadowOf(webView).getJavascriptInterface("ValvonexMraidJsBridge");
        MainLooper.onWorker(() -> { bridge.expandAd("", 320, 480, false, true, "none"); return null; });
        MainLooper.until(() -> heard("banner: onAdExpanded"), 5000);
        MainLooper.onWorker(() -> { bridge.collapseExpandedAd(); return null; });
        MainLooper.until(() -> heard("banner: onAdCollapsed"), 5000);
        MainLooper.onWorker(() -> { bridge.resizeAd(300, 250, 10, 20, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP); return null; });
        MainLooper.idleFor(100);
        System.out.println("mraid: resized, current position " + bridge.getCurrentPosition());
        MainLooper.onWorker(() -> { bridge.collapseResizedAd(); return null; });
        MainLooper.onWorker(() -> { bridge.openUrl("https://example.com/parking"); return null; });
        MainLooper.until(() -> heard("banner: onAdClicked"), 5000);
        System.out.println("activity started: " + shadowOf(activity).getNextStartedActivity());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/picture.png", "image/png", png.toByteArray());
        System.out.println("mraid: storePicture -> " + MainLooper.onWorker(() -> bridge.storePicture(server.getUrl() + "/picture.png")));
        for (String script : ((PageLoadingWebView) Shadow.extract(webView)).scripts) {
            if (script.contains("valvonex.sdk.on") && !script.contains("onExposureUpdated")) {
                System.out.println("page told: " + script.replaceAll(".*valvonex\\.sdk\\.([^;]*);.*", "$1"));
            }
        }
        banner.destroy();

        // An interstitial with an MRAID creative, shown full screen and closed.
        server.setAdResponse(server.houseAd("mraid", "<div>Full screen parking offer</div>").toString());
        ValvonexInterstitial interstitial = new ValvonexInterstitial(activity);
        interstitial.setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) {
                print("interstitial: onAdLoaded");
            }

            @Override
            public void onAdShown(ValvonexInterstitial i) {
                print("interstitial: onAdShown");
            }

            @Override
            public void onAdDismissed(ValvonexInterstitial i) {
                print("interstitial: onAdDismissed");
            }

            @Override
            public void onAdFailedToShow(ValvonexInterstitial i, Reason reason) {
                print("interstitial: onAdFailedToShow " + reason);
            }
        });
        interstitial.loadAd(43);
        MainLooper.until(() -> heard("interstitial: onAdLoaded"), 15000);
        interstitial.showAd();
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("activity started: " + started.getComponent().getClassName());
        ValvonexFullScreenActivity fullScreen = Robolectric.buildActivity(ValvonexFullScreenActivity.class, started).setup().get();
        MainLooper.until(() -> heard("interstitial: onAdShown"), 10000);
        MainLooper.idleFor(100);
        fullScreen.onBackPressed();
        MainLooper.until(() -> heard("interstitial: onAdDismissed"), 5000);
        System.out.println("full-screen activity finishing: " + fullScreen.isFinishing());

        MainLooper.idleFor(200);
        for (ValvonexAdServer.Request request : server.getRequests()) {
            System.out.println("server saw: " + request);
        }
        server.stop();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
