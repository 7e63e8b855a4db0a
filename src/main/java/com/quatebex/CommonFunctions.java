/*
 * Reads IAB consent values from the app's default SharedPreferences (IABTCF_gdprApplies,
 * IABTCF_TCString, IABTCF_PurposeConsents, IABUSPrivacy_String) and turns them into Firebase
 * consent modes or Adjust "google_dma" sharing options; setUspString writes one of those keys.
 * Other methods pass flags straight into the Inneractive and Moloco SDKs, read the most recent
 * process exit reason, create a WebView or block the UI thread. Every method is static and needs
 * no setup order. The only field, the Firebase handle, is reassigned at the start of each consent
 * update.
 */
package com.quatebex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.privacy.MolocoPrivacy;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CommonFunctions {

    /**
     * Initialises the {@link WebView} on the UI thread of the passed {@link Activity}.
     *
     * @param context {@link Activity} to create WebView on.
     */
    public static void initWebView(final Activity context) {
        // A WebView must be built on the UI thread, so construction and the load are posted there.
        // The created view lives only in a local variable and is never added to a layout.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(context);
                webView.loadUrl("https://www.google.com");
                Log.i("CommonFunctions", "initWebView");
            }
        });
    }

    public static int getExitReason(Activity activity) 
    {
        Context context = activity.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Passing pid 0 matches every process of this package, and maxNum 1 limits the list to the
        // single most recent exit record.
        List<ApplicationExitInfo> exitReasons = activityManager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
        // An empty history yields -1. Otherwise the result is one of the ApplicationExitInfo
        // REASON_* constants.
        if (!exitReasons.isEmpty()) {
            return exitReasons.get(0).getReason();
        }
        return -1;
    }

    public static void simulateANR(Activity activity) 
    {
        // Posts an endless empty loop to the UI thread, so that thread never returns to its
        // message queue and the system's not-responding detection fires. Only killing the process
        // ends the loop.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // ANR
                }
            }
        });
    }

    public static void logIABString(Activity activity)
    {
        // Missing keys fall back to 0 and the empty string, so absent consent data logs as
        // gdprApplies = 0 with blank strings.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        int gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", 0);
        String tcv2String = sharedPref.getString("IABTCF_TCString", "");
        String uspString = sharedPref.getString("IABUSPrivacy_String", "");
        Log.i("CommonFunctions", "Get IAB infor from SharedPreferences: IABTCF_gdprApplies = " + gdprApplies);
        Log.i("CommonFunctions", "Get IAB infor from SharedPreferences: IABTCF_TCString = " + tcv2String);
        Log.i("CommonFunctions", "Get IAB infor from SharedPreferences: IABUSPrivacy_String = " + uspString);
    }

    public static int getGdprApplies(Activity activity)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns 0 both when the key is absent and when it is stored as 0, so a caller cannot
        // tell the two apart.
        return sharedPref.getInt("IABTCF_gdprApplies", 0);
    }   

    public static String getTCFv2String(Activity activity)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns an empty string when no TC string has been stored.
        return sharedPref.getString("IABTCF_TCString", "");
    }

    public static String getIABTCF_PurposeConsents(Activity activity)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The purpose string holds one character per purpose, starting with purpose 1. The consent
        // methods below read its characters at indexes 0, 2, 3 and 6.
        return sharedPref.getString("IABTCF_PurposeConsents", "");
    }

    /**
     * Reassigned from FirebaseAnalytics.getInstance at the start of updateConsentFirebase before
     * it is used, so no earlier call has to set it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Maps the stored purpose-consent string onto Firebase's four consent types and applies them
     * with setConsent. The outcome is one of three cases chosen below.
     */
    public static void updateConsentFirebase(Activity context)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String IABTCF_PurposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "");
        int gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", 0);
        Log.i("CommonFunctions", "UpdateConsent Firebase: gdprApply = " + gdprApplies);
        if (IABTCF_PurposeConsents != null)
        {
            Log.i("CommonFunctions", "UpdateConsent Firebase: IABTCF_PurposeConsents string = " + IABTCF_PurposeConsents);
        }
        else
        {
            Log.i("CommonFunctions", "UpdateConsent Firebase: IABTCF_PurposeConsents string = null");
        }

        // Only a gdprApplies of exactly 0 returns here, and it makes no setConsent call. Any other
        // value, including values other than 1, continues to the mapping.
        if (gdprApplies == 0)
        {
            Log.i("CommonFunctions", "UpdateConsent Firebase: gdprApply = 0, do nothing");
            Log.i("CommonFunctions", "UpdateConsent Firebase: Firebase will get default value for ad_personalization, ad_user_data, ad_storage, analytics_storage, which is 1");
            //Default ad_personalization, ad_user_data, ad_storage, analytics_storage is 1
            //So dont need to do anything
            return;
        }
        
        // EnumMap keeps entries in ConsentType declaration order, so both logging loops print the
        // four types in a fixed order.
        EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>(FirebaseAnalytics.ConsentType.class);

        // An empty string (also the default when the key is absent) or exactly "0" denies all four
        // types. Any other string, even one with no '1', goes to the per-character branch.
        if (IABTCF_PurposeConsents == null || IABTCF_PurposeConsents.equals("0") || IABTCF_PurposeConsents.equals(""))
        {
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
            mFirebaseAnalytics.setConsent(consentMap);
            Log.i("CommonFunctions", "UpdateConsent Firebase: consentMap = ");
            for (Map.Entry<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> entry : consentMap.entrySet()) {
                Log.i("CommonFunctions", "UpdateConsent Firebase: " + entry.getKey() + " = " + entry.getValue());
            }
            return;
        }
        else
        {
            //purpose1 = 1 -> ad_storage, analytics_storage, ad_user_data = 1 (still need purpose7 so on)
            //purpose3,4 = 1 -> ad_personalization = 1

            //purpose1 is first character
            //purpose3 is third character
            //purpose4 is fourth character
            //purpose7 is seventh character

            boolean value1 = false;
            boolean value3 = false;
            boolean value4 = false;
            boolean value7 = false;
            // Each purpose is read only if the string is long enough, so a short string leaves the
            // later purposes false instead of throwing StringIndexOutOfBoundsException. For
            // example, "11" sets only value1.
            if (IABTCF_PurposeConsents.length() >= 1)
            {
                if (IABTCF_PurposeConsents.charAt(0) == '1')
                {
                    value1 = true;
                }
            }
            if (IABTCF_PurposeConsents.length() >= 3)
            {
                if (IABTCF_PurposeConsents.charAt(2) == '1')
                {
                    value3 = true;
                }
            }
            if (IABTCF_PurposeConsents.length() >= 4)
            {
                if (IABTCF_PurposeConsents.charAt(3) == '1')
                {
                    value4 = true;
                }
            }
            if (IABTCF_PurposeConsents.length() >= 7)
            {
                if (IABTCF_PurposeConsents.charAt(6) == '1')
                {
                    value7 = true;
                }
            }
            
            Log.i("CommonFunctions", "UpdateConsent Firebase: value1 = " + value1 + " value3 = " + value3 + " value4 = " + value4 + " value7 = " + value7);
            // Worked example: "1011000" gives value1, value3 and value4 true and value7 false,
            // since index 6 is '0'. AD_STORAGE and ANALYTICS_STORAGE are therefore granted.
            // AD_USER_DATA is denied because it needs both purposes 1 and 7, and
            // AD_PERSONALIZATION is granted because purposes 3 and 4 are both set.
            if (value1 == true)
            {
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            }
            else
            {
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            if (value1 == true)
            {
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            }
            else
            {
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            if (value1 == true && value7 == true)
            {
                consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            }
            else
            {
                consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            if (value3 == true && value4 == true)
            {
                consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            }
            else
            {
                consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            
            Log.i("CommonFunctions", "UpdateConsent Firebase: consentMap = ");
            for (Map.Entry<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> entry : consentMap.entrySet()) {
                Log.i("CommonFunctions", "UpdateConsent Firebase: " + entry.getKey() + " = " + entry.getValue());
            }
            // Each of the four types is put in one arm of every if/else above, so the map sent
            // here always holds all four consent types.
            mFirebaseAnalytics.setConsent(consentMap);
        }

    }

    /**
     * Sends Google DMA values to Adjust as granular third-party sharing options under the
     * "google_dma" key. It uses the same preference reads and purpose rules as
     * updateConsentFirebase, but also reports eea.
     */
    public static void updateConsentAdjust(Activity context)
    {
        Log.i("CommonFunctions", "UpdateConsent Adjust");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String IABTCF_PurposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "");
        int gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", 0);
        Log.i("CommonFunctions", "UpdateConsent Adjust: gdprApply = " + gdprApplies);
        if (IABTCF_PurposeConsents != null)
        {
            Log.i("CommonFunctions", "UpdateConsent Adjust: IABTCF_PurposeConsents string = " + IABTCF_PurposeConsents);
        }
        else
        {
            Log.i("CommonFunctions", "UpdateConsent Adjust: IABTCF_PurposeConsents string = null");
        }

        // With gdprApplies 0 the user is reported outside the EEA, and both ad_personalization and
        // ad_user_data are sent as granted. The Firebase method makes no call at all in this case.
        if (gdprApplies == 0)
        {
            Log.i("CommonFunctions", "UpdateConsent Adjust: gdprApply = 0, only update eea = 0 for Adjust");
            Log.i("CommonFunctions", "UpdateConsent Adjust: ad_personalization update = 1");
            Log.i("CommonFunctions", "UpdateConsent Adjust: ad_user_data update = 1");
            AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null); // using null as input
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
            LogForAdjust("0", "1", "1");
            return;
        }
        
        if (IABTCF_PurposeConsents == null || IABTCF_PurposeConsents.equals("0") || IABTCF_PurposeConsents.equals(""))
        {
            boolean eea;
            // eea becomes "1" only when gdprApplies is exactly 1. Any other nonzero value that
            // reaches this point is reported as "0".
            if (gdprApplies == 1)
            {
                eea = true;
            }
            else
            {
                eea = false;
            }
            // Example: gdprApplies 1 with an empty purpose string sends eea "1",
            // ad_personalization "0" and ad_user_data "0".
            AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null); // using null as input
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", eea ? "1" : "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "0");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
            LogForAdjust(eea ? "1" : "0", "0", "0");
            Log.i("CommonFunctions", "UpdateConsent Adjust: eea = " + eea);
            Log.i("CommonFunctions", "UpdateConsent Adjust: ad_personalization = false");
            Log.i("CommonFunctions", "UpdateConsent Adjust: ad_user_data = false");
            return;
        }
        else
        {
            //purpose1 = 1 -> ad_storage, analytics_storage, ad_user_data = 1 (still need purpose7 so on)
            //purpose3,4 = 1 -> ad_personalization = 1

            //purpose1 is first character
            //purpose3 is third character
            //purpose4 is fourth character
            //purpose7 is seventh character

            boolean value1;
            boolean value3;
            boolean value4;
            boolean value7;
            
            // These are the same bounds-checked reads as in the Firebase method, written as
            // short-circuit expressions. The length test runs first, so charAt is never reached on
            // a string that is too short.
            value1 = IABTCF_PurposeConsents.length() >= 1 && IABTCF_PurposeConsents.charAt(0) == '1';
            value3 = IABTCF_PurposeConsents.length() >= 3 && IABTCF_PurposeConsents.charAt(2) == '1';
            value4 = IABTCF_PurposeConsents.length() >= 4 && IABTCF_PurposeConsents.charAt(3) == '1';
            value7 = IABTCF_PurposeConsents.length() >= 7 && IABTCF_PurposeConsents.charAt(6) == '1';
            
            boolean eea;
            if (gdprApplies == 1)
            {
                eea = true;
            }
            else
            {
                eea = false;
            }
            boolean ad_personalization = false;
            if (value3 == true && value4 == true)
            {
                ad_personalization = true;
            }
            boolean ad_user_data = false;
            // Example: gdprApplies 1 and "1000001" give value1 and value7 true but value3 false.
            // Adjust therefore receives eea "1", ad_user_data "1" and ad_personalization "0".
            if (value1 == true && value7 == true)
            {
                ad_user_data = true;
            }
            AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null); // using null as input
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", eea ? "1" : "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", ad_personalization ? "1" : "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", ad_user_data ? "1" : "0");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
            // LogForAdjust takes ad_user_data before ad_personalization, the reverse of the
            // addGranularOption order above. The arguments here follow the parameter order.
            LogForAdjust(eea ? "1" : "0", ad_user_data ? "1" : "0", ad_personalization ? "1" : "0");
            Log.i("CommonFunctions", "UpdateConsent Adjust: eea = " + eea);
            Log.i("CommonFunctions", "UpdateConsent Adjust: ad_personalization = " + ad_personalization);
            Log.i("CommonFunctions", "UpdateConsent Adjust: ad_user_data = " + ad_user_data);
        }

    }

    /**
     * Writes a verbose line under the "Adjust" tag, shaped like the granular options JSON, and
     * sends nothing to Adjust. Values are inserted as given, so ("1", "0", "1") prints
     * {"google_dma":{"eea":"1","ad_user_data":"0","ad_personalization":"1"}} after the prefix.
     */
    public static void LogForAdjust(String eea, String ad_user_data, String ad_personalization)
    {
        Log.v("Adjust", "granular_third_party_sharing_options {" + "\"google_dma\":{" +
            "\"eea\":\"" + eea + "\"," +
            "\"ad_user_data\":\"" + ad_user_data + "\"," +
            "\"ad_personalization\":\"" + ad_personalization + "\"}}");
    }

    public static void setUspString(Activity activity, String uspString)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("IABUSPrivacy_String", uspString);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later logIABString in the same process already sees the new value.
        editor.apply();
    }

    /**
     * Passes the TCF string and the US privacy string to InneractiveAdManager only when the
     * matching flag is true. A false flag makes no call, so a value set earlier is not cleared by
     * this method.
     */
    public static void UpdateConsent(boolean hasUserConsent, String tfcv2String, boolean hasCcpaPrivacy, String uspString){
        if (hasUserConsent == true)
        {
            InneractiveAdManager.setGdprConsentString(tfcv2String);
        }
        if (hasCcpaPrivacy == true)
        {
            InneractiveAdManager.setUSPrivacyString(uspString);
        }
    }

    public static void UpdateMolocoPrivacy(boolean hasUserConsent, boolean hasAgeRestrict, boolean doNotSell){
        Log.i("CommonFunctions", "UpdateMolocoPrivacy: isUserConsent = " + hasUserConsent + ", isAgeRestrict = " + hasAgeRestrict + ", doNotSell = " + doNotSell);
        
        // Builds one settings object from all three flags, so each call sets all three values
        // together. The settings are then read back from the singleton, so the log shows what
        // Moloco holds after the update.
        MolocoPrivacy.setPrivacy(new MolocoPrivacy.PrivacySettings(hasUserConsent, hasAgeRestrict, doNotSell));
        
        Log.i("CommonFunctions", "UpdateMolocoPrivacy: setPrivacy completed.");
        
        MolocoPrivacy.PrivacySettings settings = MolocoPrivacy.INSTANCE.getPrivacySettings();
        Boolean isUserConsent = settings.isUserConsent();
        Boolean isAgeRestrictedUser = settings.isAgeRestrictedUser();
        Boolean isDoNotSell = settings.isDoNotSell();
        
        Log.i("CommonFunctions", "UpdateMolocoPrivacy: current settings - isUserConsent: " + isUserConsent + ", isAgeRestrictedUser: " + isAgeRestrictedUser + ", isDoNotSell: " + isDoNotSell);
    }

    public static void UpdateMolocoChildDirected(boolean isCoppa)
    {
        //Do nothing
    }

    public static void UpdateMolocoDoNotSell(boolean doNotSell)
    {
        Log.i("CommonFunctions", "UpdateMolocoDoNotSell: new doNotSell value = " + doNotSell);
        
        // Get current privacy settings
        MolocoPrivacy.PrivacySettings currentSettings = MolocoPrivacy.INSTANCE.getPrivacySettings();
        // These values must be read before setPrivacy, because the new PrivacySettings is built
        // from scratch and needs them to carry userConsent and ageRestrictedUser over unchanged.
        Boolean currentIsUserConsent = currentSettings.isUserConsent();
        Boolean currentIsAgeRestrictedUser = currentSettings.isAgeRestrictedUser();
        Boolean currentIsDoNotSell = currentSettings.isDoNotSell();
        
        // Update doNotSell while preserving other settings
        MolocoPrivacy.setPrivacy(new MolocoPrivacy.PrivacySettings(
            currentIsUserConsent,  // Keep existing userConsent
            currentIsAgeRestrictedUser,  // Keep existing ageRestrictedUser
            doNotSell  // Update doNotSell
        ));
        
        Log.i("CommonFunctions", "UpdateMolocoDoNotSell: setPrivacy completed with doNotSell = " + doNotSell);
        
        // Verify the settings were applied
        MolocoPrivacy.PrivacySettings newSettings = MolocoPrivacy.INSTANCE.getPrivacySettings();
        // Read after setPrivacy so the log reflects the stored state rather than the argument
        // passed in.
        Boolean newIsDoNotSell = newSettings.isDoNotSell();
        Boolean newIsUserConsent = newSettings.isUserConsent();
        Boolean newIsAgeRestrictedUser = newSettings.isAgeRestrictedUser();
        
        Log.i("CommonFunctions", "UpdateMolocoDoNotSell: updated settings - isUserConsent: " + newIsUserConsent + ", isAgeRestrictedUser: " + newIsAgeRestrictedUser + ", isDoNotSell: " + newIsDoNotSell);
    }
    
    public static boolean IsMolocoInitialized()
    {
        // Only queries Moloco's initialization state and does not start initialization. The value
        // is logged and returned unchanged.
        boolean isInitialized = Moloco.isInitialized();
        Log.i("CommonFunctions", "IsMolocoInitialized: " + isInitialized);
        return isInitialized;
    }

    public static void UpdateConsentBigoAds(Activity activity, boolean isUserConsent, boolean isAgeRestrictedUser)
    {

    }

}
