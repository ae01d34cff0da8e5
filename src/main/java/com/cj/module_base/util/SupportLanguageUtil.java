package com.cj.module_base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose for the app ("auto" follows the phone).
 */
public class SupportLanguageUtil {

    /** Keeps the choice and shows the app's texts in it. */
    public static void changeLanguage(Context context, String language) {
        ZSpUtils.INSTANCE.put("language", language);
        Locale locale = "auto".equals(language) ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(language);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /** The language chosen last, or "" when none was. */
    public static String getCurrentLanguage(Context context) {
        return ZSpUtils.INSTANCE.getString("language");
    }
}
