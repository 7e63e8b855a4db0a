// Stand-in for the Moloco SDK (an ad SDK, not rebuilt): the privacy settings it keeps.
package com.moloco.sdk.publisher.privacy;

public final class MolocoPrivacy {
    public static final MolocoPrivacy INSTANCE = new MolocoPrivacy();

    public static final class PrivacySettings {
        private final Boolean isUserConsent;
        private final Boolean isAgeRestrictedUser;
        private final Boolean isDoNotSell;

        public PrivacySettings(Boolean isUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {
            this.isUserConsent = isUserConsent;
            this.isAgeRestrictedUser = isAgeRestrictedUser;
            this.isDoNotSell = isDoNotSell;
        }

        public Boolean isUserConsent() {
            return isUserConsent;
        }

        public Boolean isAgeRestrictedUser() {
            return isAgeRestrictedUser;
        }

        public Boolean isDoNotSell() {
            return isDoNotSell;
        }
    }

    private PrivacySettings privacySettings = new PrivacySettings(null, null, null);

    public static void setPrivacy(PrivacySettings settings) {
        INSTANCE.privacySettings = settings;
    }

    public PrivacySettings getPrivacySettings() {
        return privacySettings;
    }
}
