// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): the SDK configuration (app id, test mode).
package com.five_corp.ad;

public class FiveAdConfig {
    public final String appId;
    public boolean isTest;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
