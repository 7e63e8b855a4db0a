/*
 * Checks that SDK initialization sends its config request with the app id and the stored privacy
 * consent values, saves a non-empty session id in the default preferences, and gives
 * "INVALID_STATE" when called a second time.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.valvonex.server.ValvonexAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValvonexSdkTest {

    @Test
    public void initFetchesConfigStoresSessionAndRejectsSecondInit() throws Exception {
        ValvonexAdServer server = new ValvonexAdServer();
        // The consent values are stored before init because init reads them from the default
        // preferences into the config request's form.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABUSPrivacy_String", "1YNN").commit();

        assertEquals("ok", SdkInit.init(server, "{}"));
        // The config request is the first one the server received.
        localhost.LocalServer.Request config = server.getRequests().get(0);
        assertEquals("/vrts/config.vap", config.path);
        assertEquals("77", config.form.get("appid"));
        assertEquals("1", config.form.get("gdpr"));
        assertEquals("1YNN", config.form.get("ccpa_privacy_string"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("VALVONEX_session_id", "").isEmpty());

        // Initialization is allowed once per process state, so the repeat is refused.
        assertEquals("INVALID_STATE", SdkInit.init(server, "{}"));
        server.stop();
    }
}
