// Stand-in for the Fyber Marketplace SDK (an ad SDK, not rebuilt): it keeps the consent strings.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static String gdprConsentString;
    public static String usPrivacyString;

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }
}
