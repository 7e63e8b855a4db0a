// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt): the SDK's configuration: the user's country.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    public AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
