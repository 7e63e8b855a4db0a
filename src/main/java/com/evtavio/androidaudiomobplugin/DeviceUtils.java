package com.evtavio.androidaudiomobplugin;

import android.os.LocaleList;

/**
 * The user's languages, as BCP 47 tags, in the user's order of preference.
 */
class DeviceUtils {

    public String getPrimaryLanguage() {
        return LocaleList.getDefault().get(0).toLanguageTag();
    }

    public String[] getSecondaryLanguages() {
        LocaleList locales = LocaleList.getDefault();
        String[] languages = new String[Math.max(0, locales.size() - 1)];
        for (int i = 1; i < locales.size(); i++) {
            languages[i - 1] = locales.get(i).toLanguageTag();
        }
        return languages;
    }
}
