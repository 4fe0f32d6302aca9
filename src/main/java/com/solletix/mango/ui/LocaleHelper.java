package com.solletix.mango.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives the activities a context whose resources use the language chosen in the settings.
 */
public class LocaleHelper {

    // No Constructor - Only static usage

    /**
     * @param lang a language code of Settings, such as "fr" or "iw"
     * @return a context whose configuration uses that language and its layout direction
     */
    public static Context wrap(Context context, String lang) {
        Locale locale = new Locale(lang);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // setLocale also sets the layout direction, right to left for Hebrew and Arabic.
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
