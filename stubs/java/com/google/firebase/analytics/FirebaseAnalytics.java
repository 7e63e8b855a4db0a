// Replacement for Firebase Analytics (com.google.firebase.analytics; not served): one instance per process that
// keeps the consent it was given.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * setConsent only merges into a map and counts calls; its getters exist here but not in Firebase
 * Analytics.
 */
public class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static FirebaseAnalytics instance;
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private int consentUpdates;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
        consentUpdates++;
    }

    public Map<ConsentType, ConsentStatus> getConsent() {
        return consent;
    }

    public int getConsentUpdates() {
        return consentUpdates;
    }
}
