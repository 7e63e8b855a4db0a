/*
 * Holds the outcome of a successful BannerAdMediatorTask: the loaded event, which is still
 * reserved, the config it was built from, and every config tried up to and including that one.
 */
package com.valvonex.sdk.task;

import com.valvonex.sdk.customevent.CustomEvent;
import com.valvonex.sdk.customevent.CustomEventConfig;

import java.util.List;

public class AdMediationTaskResultValue {

    private CustomEvent customEvent;
    private CustomEventConfig customEventConfig;
    /**
     * Also includes configs that were skipped, such as those needing adapters that were not
     * initialized or whose event was already reserved.
     */
    private List<CustomEventConfig> attemptedCustomEventConfigs;

    public AdMediationTaskResultValue(
            CustomEvent customEvent,
            CustomEventConfig customEventConfig,
            List<CustomEventConfig> attemptedCustomEventConfigs
    ) {
        this.customEvent = customEvent;
        this.customEventConfig = customEventConfig;
        this.attemptedCustomEventConfigs = attemptedCustomEventConfigs;
    }

    public CustomEvent getCustomEvent() {
        return customEvent;
    }

    public CustomEventConfig getCustomEventConfig() {
        return customEventConfig;
    }

    public List<CustomEventConfig> getAttemptedCustomEventConfigs() {
        return attemptedCustomEventConfigs;
    }
}
