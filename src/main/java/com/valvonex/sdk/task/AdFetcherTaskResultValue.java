/*
 * Holds what AdFetcherTask parsed: ad configs in server order and a banner refresh interval in
 * milliseconds.
 */
package com.valvonex.sdk.task;

import com.valvonex.sdk.customevent.CustomEventConfig;

import java.util.ArrayList;
import java.util.List;

public class AdFetcherTaskResultValue {

    private List<CustomEventConfig> customEventConfigList = new ArrayList<>();
    /**
     * Null for non-banner ads and when the response has no readable refresh value.
     */
    private Long bannerRefreshInterval;

    public AdFetcherTaskResultValue(
            List<CustomEventConfig> customEventConfigList,
            Long bannerRefreshInterval
    ) {
        this.customEventConfigList = customEventConfigList;
        this.bannerRefreshInterval = bannerRefreshInterval;
    }

    public List<CustomEventConfig> getCustomEventConfigList() {
        return customEventConfigList;
    }

    public Long getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }
}
