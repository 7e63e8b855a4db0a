import android.app.Activity;
import android.widget.FrameLayout;

import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ValvonexSdkListener;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What an app does with the Valvonex SDK: inits it against the ad server (a stand-in on this machine) and shows a
 * banner in an activity. Robolectric runs no page, so the WebView's page-finished callback is done for it.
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
        });
        banner.loadAd(42);
        MainLooper.until(() -> heard("banner:") && server.count("/track/used") > 0, 15000);

        banner.destroy();
        MainLooper.idleFor(200);
        for (ValvonexAdServer.Request request : server.getRequests()) {
            System.out.println("server saw: " + request);
        }
        server.stop();
    }
}
