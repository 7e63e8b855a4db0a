/*
 * Initializing against a config with `sdk_disabled` set to 1 yields the result "SDK_DISABLED" from
 * `SdkInit.init`.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;

import com.valvonex.server.ValvonexAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValvonexSdkDisabledTest {

    @Test
    public void disabledSdkFailsToInitialize() throws Exception {
        ValvonexAdServer server = new ValvonexAdServer();
        assertEquals("SDK_DISABLED", SdkInit.init(server, "{\"sdk_disabled\":1}"));
        server.stop();
    }
}
