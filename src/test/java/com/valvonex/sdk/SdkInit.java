package com.valvonex.sdk;

import com.quatebex.testing.MainLooper;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Inits the SDK against an ad server stand-in, as an app does, and waits for the answer. */
final class SdkInit {
    private SdkInit() {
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
