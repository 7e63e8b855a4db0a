// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the targeting values sent with bid requests, kept.
package org.prebid.mobile;

import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;

public class TargetingParams {
    private static Boolean subjectToCOPPA;
    private static String deviceGeoCountry;
    private static Ext userExt;

    public static void setSubjectToCOPPA(Boolean subjectToCOPPA) {
        TargetingParams.subjectToCOPPA = subjectToCOPPA;
    }

    public static Boolean getSubjectToCOPPA() {
        return subjectToCOPPA;
    }

    /** ISO 3166-1 alpha-3. */
    public static void setDeviceGeoCountry(String country) {
        deviceGeoCountry = country;
    }

    public static String getDeviceGeoCountry() {
        return deviceGeoCountry;
    }

    public static Ext getUserExt() {
        return userExt;
    }

    public static void setUserExt(Ext ext) {
        userExt = ext;
    }
}
