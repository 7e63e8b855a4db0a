package com.valvonex.sdk.dataprivacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvonex.sdk.util.IabUtil;
import com.valvonex.sdk.util.Vlog;

/**
 * Reads the IAB CCPA (US privacy) string that the app's CMP stored.
 */
public class IabCcpaFacade {
    private static final String LOG_TAG = "IabCcpaFacade";

    /**
     * @return IABUSPrivacy_String from the first preferences file that holds it, or null
     */
    public static String getPrivacyString(final Context context) {
        for (final SharedPreferences sharedPreferences : IabUtil.getSharedPreferencesList(context)) {
            if (sharedPreferences.contains("IABUSPrivacy_String")) {
                try {
                    return sharedPreferences.getString("IABUSPrivacy_String", null);
                } catch (final Exception ex) {
                    Vlog.w(LOG_TAG, "IABUSPrivacy_String is not a string: " + ex);
                    return null;
                }
            }
        }
        return null;
    }
}
