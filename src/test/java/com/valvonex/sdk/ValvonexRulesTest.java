/*
 * Rule tests that need no ad on screen. They cover the values `Config.parse` derives, the allowed
 * order of `AdLifeCycle` steps, how many times `AdRequestThrottler` lets requests through, and
 * which `Reason` an `AdFetcherTask` reports for each kind of server reply. `Config` is static, so
 * each test parses the config it depends on before checking it.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvonex.sdk.ad.AdLifeCycle;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.exception.AdLifeCycleException;
import com.valvonex.sdk.task.AdFetcherTask;
import com.valvonex.sdk.task.TaskResult;
import com.valvonex.sdk.util.AdRequestThrottler;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValvonexRulesTest {

    @Test
    public void configParseDerivesTimeoutsAndStopsWhenDisabled() throws Exception {
        // With a load timeout of 5000 ms, the mediation timeout comes out as 4500 and the throttle
        // timeout as 4000. A cache time of 600 seconds becomes 600000 ms, and a `coppa_applies` of
        // 0 is false. User engagement stays enabled with "adid" suppressed.
        Config.parse(new JSONObject("{\"load_ad_timeout_milliseconds\":5000,\"max_ad_cache_time_seconds\":600,"
                + "\"coppa_applies\":0,\"suppressed_data\":\"adid\"}"));
        assertEquals(4500, Config.getMediateAdTimeout());
        assertEquals(4000, Config.getRequestThrottleTimeout());
        assertEquals(600000, Config.getMaxAdCacheTime());
        assertFalse(Config.getCoppaApplies());
        assertTrue(Config.getUserEngagementEnabled());

        // When `sdk_disabled` is 1, the 9000 in the same object is not taken, and the load timeout
        // keeps the 5000 from the previous parse.
        Config.parse(new JSONObject("{\"sdk_disabled\":1,\"load_ad_timeout_milliseconds\":9000}"));
        assertTrue(Config.getSdkDisabled());
        assertEquals(5000, Config.getLoadAdTimeout());
    }

    @Test
    public void adLifeCycleAllowsEachTransitionOnce() throws Exception {
        // Initialization steps are static and shared by all ads, while load and show steps belong
        // to this one instance.
        AdLifeCycle ad = new AdLifeCycle();
        expectRefused(ad::loadAttempted, "SDK has not been initialized");
        AdLifeCycle.initializationAttempted();
        AdLifeCycle.initialized();
        expectRefused(AdLifeCycle::initializationAttempted, "Initialization already attempted on SDK");

        // Each step is refused before the step it needs and also when repeated. After `destroyed`,
        // even `showing` is refused.
        expectRefused(ad::showAttempted, "Ad has not been loaded");
        ad.loadAttempted();
        expectRefused(ad::loadAttempted, "Load has already been attempted on ad");
        ad.loaded();
        ad.showAttempted();
        expectRefused(ad::showAttempted, "Show has already been attempted on ad");
        ad.destroyed();
        expectRefused(ad::showing, "Ad was already destroyed");
    }

    /**
     * The lifecycle methods throw the checked `AdLifeCycleException`, which `Runnable` cannot
     * declare, so method references need this interface.
     */
    private interface Step {
        void run() throws AdLifeCycleException;
    }

    /**
     * Passes only if the step throws with exactly this message and reason `INVALID_STATE`; a step
     * that succeeds fails the test.
     */
    private static void expectRefused(Step step, String message) {
        try {
            step.run();
            fail("allowed: " + message);
        } catch (AdLifeCycleException e) {
            assertEquals(message, e.getMessage());
            assertEquals(Reason.INVALID_STATE, e.getReason());
        }
    }

    @Test
    public void throttlerRefusesOnceItsBufferIsSpent() throws Exception {
        // With a 500 ms load timeout, ten requests in a row are allowed and the eleventh is
        // refused.
        Config.parse(new JSONObject("{\"load_ad_timeout_milliseconds\":500}"));
        for (int i = 0; i < 10; i++) {
            assertTrue(AdRequestThrottler.canProceed());
        }
        assertFalse(AdRequestThrottler.canProceed());
    }

    @Test
    public void adResponseErrorPaths() throws Exception {
        ValvonexAdServer server = new ValvonexAdServer();
        Config.setServer(server.getUrl());
        server.setAdResponse("{\"zone_type\":\"mraid\"}");
        assertEquals(Reason.INVALID_PARAM, fetch().getReason());
        server.setAdResponse("{\"adList\": [");
        assertEquals(Reason.INVALID_AD_CONTENT, fetch().getReason());
        server.setAdResponse(server.houseAd("mraid", "<b>ad</b>").toString());
        assertTrue(fetch().isOk());
        server.stop();
        assertEquals(Reason.UNABLE_TO_CONNECT_TO_SERVER, fetch().getReason());
    }

    private static TaskResult<?> fetch() {
        // `run()` executes the fetch on the test thread, so `waitForResult` returns a result that
        // is already set.
        AdFetcherTask task = new AdFetcherTask(RuntimeEnvironment.getApplication(), AdType.BANNER, 1, false);
        task.run();
        return task.waitForResult();
    }
}
