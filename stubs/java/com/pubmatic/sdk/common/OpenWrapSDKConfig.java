// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt): the publisher and profiles to init with.
package com.pubmatic.sdk.common;

import java.util.List;

public class OpenWrapSDKConfig {
    public final String publisherId;
    public final List<Integer> profileIds;

    private OpenWrapSDKConfig(String publisherId, List<Integer> profileIds) {
        this.publisherId = publisherId;
        this.profileIds = profileIds;
    }

    public static class Builder {
        private final String publisherId;
        private final List<Integer> profileIds;

        public Builder(String publisherId, List<Integer> profileIds) {
            this.publisherId = publisherId;
            this.profileIds = profileIds;
        }

        public OpenWrapSDKConfig build() {
            return new OpenWrapSDKConfig(publisherId, profileIds);
        }
    }
}
