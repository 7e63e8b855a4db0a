package com.valvonex.sdk.dataprivacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvonex.sdk.util.IabUtil;
import com.valvonex.sdk.util.Vlog;

/**
 * This class is responsible for reading IAB GDPR values that are needed by the application, if available,
 * and providing them back to the Valvonex SDK.
 */
@SuppressWarnings("JavadocReference")
public class IabGdprFacade {

    /** Class TAG for logging. */
    private static final String LOG_TAG = "IabGdprFacade";

    /** For all methods, return this value if truly unknown. */
    private static final int UNKNOWN = -1;

    /**
     * Get the CMP ID of the app's IAB framework implementation, or {@value #UNKNOWN} if unknown.
     *
     * @param context the application Context
     *
     * @return The value of IABTCF_CmpSdkID if applicable and accessible, otherwise {@value #UNKNOWN}
     */
    public static int getCmpPresent(final Context context) {
        // The first preferences file in the list that holds the key decides the result. Later
        // files are never consulted, even when reading that key fails.
        for (final SharedPreferences sharedPreferences : IabUtil.getSharedPreferencesList(context)) {
            if (sharedPreferences.contains("IABTCF_CmpSdkID")) {
                try {
                    // The UNKNOWN default is never returned here, because contains() has already
                    // passed. A value stored under another type makes getInt throw instead.
                    return sharedPreferences.getInt("IABTCF_CmpSdkID", UNKNOWN);
                } catch (final Exception ex) {
                    // A bad value returns UNKNOWN at once rather than moving on to the next
                    // preferences file.
                    Vlog.w(LOG_TAG, "Could not read value of IABTCF_CmpSdkID"
                        + " from SharedPreferences: " + ex.toString());
                    // Something was wrong with that value--cannot continue
                    return UNKNOWN;
                }

            } else {
                // No such preference available
                continue;
            }
        }
        // Didn't find what we are looking for
        return UNKNOWN;
    }

    /**
     * Get the (IAB TC Framework) flag indicating whether GDPR applies to the user in the current context.
     * If the data type is not correctly assigned, or if the value does not make sense, then return {@value #UNKNOWN} as
     * if the value cannot be found.
     *
     * @param context the application Context
     *
     * @return the value of IAB "GDPR Applies" if found and accessible, 1/0, otherwise {@value #UNKNOWN}
     */
    public static int getSubjectToGdpr(final Context context) {
        // Within each file the TCF key is checked before the legacy key, so a file holding both
        // reports the TCF value. A file holding neither is skipped.
        for (final SharedPreferences sharedPreferences : IabUtil.getSharedPreferencesList(context)) {
            if (sharedPreferences.contains("IABTCF_gdprApplies")) {
                try {
                    // The stored int is returned as is. Unlike the legacy branch below, it is not
                    // checked to be 0 or 1.
                    return sharedPreferences.getInt("IABTCF_gdprApplies", UNKNOWN);
                } catch (final Exception ex) {
                    Vlog.w(LOG_TAG, "Could not read value of IABTCF_gdprApplies"
                        + " from SharedPreferences: " + ex.toString());
                    // Something was wrong with that value--cannot continue
                    return UNKNOWN;
                }

            } else if (sharedPreferences.contains("IABConsent_SubjectToGDPR")) {
                try {
                    // This data type is a string. Check that it is 0 or 1. Otherwise,
                    // something is wrong with the value or the CMP.
                    final String value = sharedPreferences.getString("IABConsent_SubjectToGDPR", String.valueOf(UNKNOWN));
                    // Only the exact strings "1" and "0" are accepted. Values such as "true", " 1"
                    // or "" give UNKNOWN without a log entry.
                    if ("1".equals(value) || "0".equals(value)) {
                        return Integer.valueOf(value);
                    } else {
                        return UNKNOWN;
                    }
                } catch (final Exception ex) {
                    Vlog.w(LOG_TAG, "Could not read value of IABConsent_SubjectToGDPR"
                        + " from SharedPreferences: " + ex.toString());
                    // Something was wrong with that value--cannot continue
                    return UNKNOWN;
                }

            } else {
                // No such preference available
                continue;
            }
        }
        // Didn't find what we are looking for
        return UNKNOWN;
    }

    /**
     * Get the (IAB TC Framework) Transparency and Consent string, or the legacy consent string.
     * If not available, return null.
     *
     * @param context the application Context
     *
     * @return the value of IABTCF_TCString (or IABConsent_ConsentString) if found and accessible, otherwise null
     */
    public static String getConsentString(final Context context) {
        // Within each file the TCF string is preferred over the legacy string. An empty stored
        // string is returned as found and is not treated as missing.
        for (final SharedPreferences sharedPreferences : IabUtil.getSharedPreferencesList(context)) {
            if (sharedPreferences.contains("IABTCF_TCString")) {
                try {
                    return sharedPreferences.getString("IABTCF_TCString", null);
                } catch (final Exception ex) {
                    Vlog.w(LOG_TAG, "Could not read value of IABTCF_TCString"
                        + " from SharedPreferences: " + ex.toString());
                    // Something was wrong with that value--cannot continue
                    return null;
                }

            } else if (sharedPreferences.contains("IABConsent_ConsentString")) {
                try {
                    return sharedPreferences.getString("IABConsent_ConsentString", null);
                } catch (final Exception ex) {
                    Vlog.w(LOG_TAG, "Could not read value of IABConsent_ConsentString"
                        + " from SharedPreferences: " + ex.toString());
                    // Something was wrong with that value--cannot continue
                    return null;
                }

            } else {
                // No such preference available
                continue;
            }
        }
        // Didn't find what we are looking for
        return null;
    }

    /**
     * Get the (IAB TC Framework) TCF Policy version, or {@value #UNKNOWN} if the value cannot be accessed.
     *
     * @param context the application Context
     *
     * @return the value of IABTCF_PolicyVersion, if available, otherwise {@value #UNKNOWN}
     */
    public static int getTcfPolicyVersion(final Context context) {
        // Same first-file-wins lookup as above. The version number is not range-checked.
        for (final SharedPreferences sharedPreferences : IabUtil.getSharedPreferencesList(context)) {
            if (sharedPreferences.contains("IABTCF_PolicyVersion")) {
                try {
                    return sharedPreferences.getInt("IABTCF_PolicyVersion", UNKNOWN);
                } catch (final Exception ex) {
                    Vlog.w(LOG_TAG, "Could not read value of IABTCF_PolicyVersion"
                        + " from SharedPreferences: " + ex.toString());
                    return UNKNOWN;
                }

            } else {
                continue;
            }
        }
        // Didn't find what we are looking for
        return UNKNOWN;
    }
}
