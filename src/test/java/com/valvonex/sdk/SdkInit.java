package com.valvonex.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.quatebex.testing.MainLooper;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Inits the SDK against an ad server stand-in, as an app does, and waits for the answer. */
final class SdkInit {
    private static ValvonexAdServer server;

    private SdkInit() {
    }

    /** The ad server stand-in of this test class, with the SDK inited against it on first use. */
    static ValvonexAdServer server() throws Exception {
        if (server == null) {
            server = new ValvonexAdServer();
            if (!"ok".equals(init(server, "{}"))) {
                throw new AssertionError("SDK init failed");
            }
        }
        return server;
    }

    /** An activity showing an empty frame, as an app's screen. */
    static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    /** @return "ok" or the failure reason */
    static String init(ValvonexAdServer server, String config) {
        server.setConfig(config);
        Config.setServer(server.getUrl());
        AtomicReference<String> result = new AtomicReference<>();
        ValvonexSdk.init(RuntimeEnvironment.getApplication(), 77, new ValvonexSdkListener() {
            @Override
            public void onSdkInitialized() {
                result.set("ok");
            }

            @Override
            public void onSdkFailedToInitialize(Reason reason) {
                result.set(String.valueOf(reason));
            }
        });
        MainLooper.until(() -> result.get() != null, 15000);
        return result.get();
    }
}
