/*
 * Checks the helpers that pass consent, privacy, age and start-up settings from the app to ad and
 * analytics SDKs. tcf() writes IAB TCF values into the default shared preferences, and the helper
 * under test reads them from there. The test then reads back what the SDK classes recorded, such
 * as Firebase consent maps, Adjust third-party sharing entries and static privacy fields.
 */
package com.quatebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.inmobi.sdk.InMobiSdk;
import com.mobilefuse.sdk.MobileFuseTargetingData;
import com.moloco.sdk.publisher.privacy.MolocoPrivacy;
import com.quatebex.parentcontrol.AgePassing;
import com.unity3d.player.UnityPlayer;

import io.bidmachine.BidMachine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamePluginsTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * commit() writes synchronously, so the helper called next reads the new values; the TC string
     * stays the same in every call.
     */
    private void tcf(int gdprApplies, String purposes) {
        prefs.edit().putInt("IABTCF_gdprApplies", gdprApplies).putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_TCString", "CPtcf").commit();
    }

    @Test
    public void iabValuesAreReadAndUspStringStored() {
        // With nothing stored, gdprApplies reads as 0 and the purpose consents read as an empty
        // string.
        assertEquals(0, CommonFunctions.getGdprApplies(activity));
        assertEquals("", CommonFunctions.getIABTCF_PurposeConsents(activity));
        tcf(1, "1100001");
        CommonFunctions.logIABString(activity);
        assertEquals(1, CommonFunctions.getGdprApplies(activity));
        assertEquals("CPtcf", CommonFunctions.getTCFv2String(activity));
        assertEquals("1100001", CommonFunctions.getIABTCF_PurposeConsents(activity));
        // The US privacy string is stored in the same preferences under IABUSPrivacy_String.
        CommonFunctions.setUspString(activity, "1YNN");
        assertEquals("1YNN", prefs.getString("IABUSPrivacy_String", null));
    }

    @Test
    public void firebaseConsentFollowsPurposes() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // With gdprApplies 0, Firebase is left untouched even though every purpose is granted, so
        // no update is counted.
        tcf(0, "1111111");
        CommonFunctions.updateConsentFirebase(activity);
        assertEquals(0, analytics.getConsentUpdates());

        // "1100001" sets purposes 1, 2 and 7 and clears purposes 3 to 6; ad storage, analytics
        // storage and ad user data are granted, but ad personalization is denied.
        tcf(1, "1100001");
        CommonFunctions.updateConsentFirebase(activity);
        assertEquals(Map.of(ConsentType.AD_STORAGE, ConsentStatus.GRANTED, ConsentType.ANALYTICS_STORAGE, ConsentStatus.GRANTED,
                ConsentType.AD_USER_DATA, ConsentStatus.GRANTED, ConsentType.AD_PERSONALIZATION, ConsentStatus.DENIED), analytics.getConsent());

        // Only purpose 1 is present, so ad storage stays granted while ad user data is denied; a
        // purpose beyond the end of the string counts as not consented.
        tcf(1, "1");
        CommonFunctions.updateConsentFirebase(activity);
        assertEquals(ConsentStatus.GRANTED, analytics.getConsent().get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.DENIED, analytics.getConsent().get(ConsentType.AD_USER_DATA));

        tcf(1, "");
        CommonFunctions.updateConsentFirebase(activity);
        assertEquals(ConsentStatus.DENIED, analytics.getConsent().get(ConsentType.AD_STORAGE));
        // Three updates are counted, one for each call made with gdprApplies 1.
        assertEquals(3, analytics.getConsentUpdates());
    }

    @Test
    public void adjustGetsGoogleDmaOptions() {
        // Each call appends one sharing entry, and the entries are read back below by index in
        // call order.
        tcf(1, "1100001");
        CommonFunctions.updateConsentAdjust(activity);
        tcf(0, "");
        CommonFunctions.updateConsentAdjust(activity);
        tcf(1, "0");
        CommonFunctions.updateConsentAdjust(activity);
        assertEquals(Map.of("eea", "1", "ad_user_data", "1", "ad_personalization", "0"),
                Adjust.thirdPartySharings.get(0).granularOptions.get("google_dma"));
        // Outside the EEA (gdprApplies 0), both Google DMA flags are granted even though no
        // purposes are stored.
        assertEquals(Map.of("eea", "0", "ad_user_data", "1", "ad_personalization", "1"),
                Adjust.thirdPartySharings.get(1).granularOptions.get("google_dma"));
        assertEquals(Map.of("eea", "1", "ad_user_data", "0", "ad_personalization", "0"),
                Adjust.thirdPartySharings.get(2).granularOptions.get("google_dma"));
    }

    @Test
    public void privacyHelpersForFyberAndMolocoExitReasonAndReferrers() {
        // The consent string reaches Fyber, but the US privacy string does not when the third
        // argument is false.
        CommonFunctions.UpdateConsent(true, "CPtcf", false, "1YNN");
        assertEquals("CPtcf", InneractiveAdManager.gdprConsentString);
        assertNull(InneractiveAdManager.usPrivacyString);

        CommonFunctions.UpdateMolocoPrivacy(true, false, false);
        // The do-not-sell call replaces the third value passed just before it, giving consent
        // true, age-restricted false and do-not-sell true.
        CommonFunctions.UpdateMolocoDoNotSell(true);
        MolocoPrivacy.PrivacySettings settings = MolocoPrivacy.INSTANCE.getPrivacySettings();
        assertEquals(List.of(true, false, true), List.of(settings.isUserConsent(), settings.isAgeRestrictedUser(), settings.isDoNotSell()));

        // A fresh test activity yields an exit reason of -1.
        assertEquals(-1, CommonFunctions.getExitReason(activity));
        AdjustAndroidHelpers.EnableAdjustReferrerForStores(activity);
        assertEquals(List.of("Samsung", "Vivo", "Xiaomi"), Adjust.referrersRead);
    }

    @Test
    public void ageReachesBidMachineInMobiAndMobileFuse() {
        // In year Y, an age of 30 gives BidMachine the birth year Y − 30, while InMobi and
        // MobileFuse receive the age itself.
        AgePassing.SetAge(30, true);
        assertEquals(Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30), BidMachine.targetingParams.getBirthdayYear());
        assertEquals(Integer.valueOf(30), InMobiSdk.age);
        assertEquals(Integer.valueOf(30), MobileFuseTargetingData.age);
    }

    @Test
    public void oguryStartsWithKeyAndPluginVersion() {
        // The current Unity activity is set first, because the Unity-side start is given only the
        // key.
        UnityPlayer.currentActivity = activity;
        com.ogury.unity.Ogury.start("ogury-key");
        assertEquals("ogury-key", com.ogury.sdk.Ogury.startedWith.assetKey);
        // The plugin version is passed in the monitoring info alongside the key.
        assertEquals("7.2.0", com.ogury.sdk.Ogury.startedWith.monitoringInfo.get("unity_plugin_version"));
    }
}
