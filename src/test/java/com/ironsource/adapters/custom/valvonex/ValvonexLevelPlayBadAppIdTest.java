/*
 * Initialises the adapter once with each of two app ids and expects the shared recording listener
 * to hear onInitFailed(1002, INVALID_PARAM) for both, in call order.
 */
package com.ironsource.adapters.custom.valvonex;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.quatebex.testing.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ValvonexLevelPlayBadAppIdTest {

    @Test
    public void nonNumericAppIdFailsForGood() {
        // The recorder does not print; each call is stored in recorder.calls as "init:
        // method(arguments)", and the assertion compares that list whole.
        Recorder recorder = new Recorder(false);
        for (String appId : new String[]{"parking", "77"}) {
            new VALVONEXCustomAdapter().init(new AdData(null, Map.of("appid", appId)), RuntimeEnvironment.getApplication(),
                    recorder.listener(NetworkInitializationListener.class, "init"));
        }
        assertEquals(List.of("init: onInitFailed(1002, INVALID_PARAM)", "init: onInitFailed(1002, INVALID_PARAM)"),
                recorder.calls);
    }
}
