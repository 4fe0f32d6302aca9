package com.solletix.mango.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is an interface class of the app for using Settings and Preferences.
 * <p>
 * This class contains all the needed methods and constants for languages and settings
 * that exists in the app.
 */
public class Settings {

    // An absolute name of the shared preference
    private static final String SETTINGS = "settings";

    // All the settings in the app that can be controlled by an on-off method
    public static final String ALERT_DIALOGS = "Alert Dialogs";
    public static final String DARK_THEME = "Dark Theme";
    public static final String LINEAR_VIEW = "Linear View";

    /**
     * LANGUAGE shares the "settings" preferences file with the on-off keys, so no setting name may
     * equal "Language".
     */
    public static final String LANGUAGE = "Language";

    // All the languages codes that are available in the app (as strings)
    public static final String ENGLISH = "en";
    /**
     * "iw" is the legacy Hebrew code that java.util.Locale uses.
     */
    public static final String HEBREW = "iw";
    public static final String FRENCH = "fr";
    public static final String TURKISH = "tr";
    public static final String ARABIC = "ar";
    public static final String GERMAN = "de";
    public static final String RUSSIAN = "ru";
    public static final String PORTUGUESE = "pt";
    public static final String SPANISH = "es";


    // No Constructor - Only static usage

    /**
     * Set a language choice to this app
     *
     * @param lang the language code
     */
    public static void setLanguage(String lang, Context context) {
        SharedPreferences shared = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(LANGUAGE, lang);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Get a language choice from this app
     *
     * @param context
     */
    public static String getLanguage(Context context) {
        String lang = "";
        try {
            // The NullPointerException catch covers a null context, in which case "" is returned.
            // "" is also returned when no language was ever saved.
            SharedPreferences shared = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
            lang = shared.getString(LANGUAGE, "");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lang;
    }

    /**
     * Set the state of a setting (whether it is on or off)
     *
     * @param set is the String value of the setting
     */
    public static void setOnOrOff(String set, boolean on, Context context) {
        SharedPreferences shared = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(set, on);
        editor.apply();
    }

    /**
     * Get the state of a setting (whether it is on or off)
     *
     * @param set is the String value of the setting
     */
    public static boolean getOnOrOff(String set, Context context) {
        // A missing key reads as false, except ALERT_DIALOGS, which is on by default as in
        // DBHelper.getSetting.
        boolean on = false;
        try {
            SharedPreferences shared = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
            on = shared.getBoolean(set, set.equals(ALERT_DIALOGS));
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (set.equals(ALERT_DIALOGS)) // ALERT DIALOGS is set to true by default
                on = true;
        }
        return on;
    }
}
