/*
 * Builds the settings screen from an XML resource with two switches, one for alert dialogs and one
 * for night mode, and a language list. Each change is written through Settings, and each switch is
 * turned on at creation when Settings says so. A night-mode click passes the new state to the
 * hosting MainActivity and then rebuilds this fragment. A language choice is mapped to a Settings
 * code, saved, and followed by a restart of the host activity; currentLang, set at the end of
 * onCreatePreferences, is the value each choice is compared against.
 */
package com.solletix.mango.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.solletix.mango.R;
import com.solletix.mango.db.Settings;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat {

    // Preferences
    private SwitchPreferenceCompat alertDialog;
    private SwitchPreferenceCompat nightMode;
    private ListPreference listLang;
    // Languages
    private String[] languages;
    // For change Lang
    private String currentLang = "";
    /**
     * Starts as the stored dark-theme flag read at the end of onCreatePreferences, and is replaced
     * by the switch state on each night-mode click.
     */
    private boolean toDark = false;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Add xml file
        setPreferencesFromResource(R.xml.settings_fragment, rootKey);
        // Languages
        languages = getActivity().getResources().getStringArray(R.array.languages);

        // Alert Dialogs
        alertDialog = ((SwitchPreferenceCompat) findPreference("setting_alert_dialog"));
        alertDialog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The switch has already toggled itself before this listener runs, so isChecked is
                // the new state to store.
                Settings.setOnOrOff(Settings.ALERT_DIALOGS, alertDialog.isChecked(), getContext());
                // Returning false leaves the click unconsumed, so normal preference click handling
                // still runs.
                return false;
            }
        });
        // Check if true for settings
        if(Settings.getOnOrOff(Settings.ALERT_DIALOGS, getContext())) {
            // Only the on case is applied; when the stored flag is off, the switch keeps whatever
            // state it was given from the XML.
            alertDialog.setChecked(true);
        }

        // Dark Mode
        nightMode = ((SwitchPreferenceCompat) findPreference("setting_night_mode"));
        nightMode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toDark = nightMode.isChecked();
                Settings.setOnOrOff(Settings.DARK_THEME, nightMode.isChecked(), getContext());
                // change theme
                ((MainActivity) getActivity()).whichTheme(toDark);
                // restart fragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Detaching and reattaching in one transaction rebuilds the fragment's views, so
                // they are redrawn after whichTheme has run.
                ft.detach(SettingsFragment.this).attach(SettingsFragment.this).commit();
                return false;
            }
        });
        if(Settings.getOnOrOff(Settings.DARK_THEME, getContext())) {
            nightMode.setChecked(true);
        }

        // languages
        listLang = (ListPreference) findPreference("setting_languages");
        // save the chosen language
        listLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is an entry value of the list, and findIndexOfValue returns -1 when it
                // is not one of them, in which case nothing is saved.
                String lang = newValue.toString(); // the lang (languages array)
                // find index of the specific value
                if(listLang.findIndexOfValue(lang) != -1) {
                    // get the specific abbreviation
                    if(lang.equals(languages[0])) { // English
                        // Matching is by position, so R.array.languages must list at least nine
                        // names in this order; a value matching none of them is kept as given.
                        lang = Settings.ENGLISH;
                    } else if(lang.equals(languages[1])) { // Hebrew
                        lang = Settings.HEBREW;
                    } else if(lang.equals(languages[2])) { // Spanish
                        lang = Settings.SPANISH;
                    } else if(lang.equals(languages[3])) { // Portuguese
                        lang = Settings.PORTUGUESE;
                    } else if(lang.equals(languages[4])) { // German
                        lang = Settings.GERMAN;
                    } else if(lang.equals(languages[5])) { // French
                        lang = Settings.FRENCH;
                    } else if(lang.equals(languages[6])) { // Russian
                        lang = Settings.RUSSIAN;
                    } else if(lang.equals(languages[7])) { // Turkish
                        lang = Settings.TURKISH;
                    } else if(lang.equals(languages[8])) { // Arabic
                        lang = Settings.ARABIC;
                    }
                    // if this is a different language
                    if(!currentLang.equals(lang)) {
                        // Picking the language already in use skips both the save and the activity
                        // restart.
                        Settings.setLanguage(lang, getContext());
                        // change language
                        changeLang(lang, true);
                    }
                }
                // Returning true lets the ListPreference store the newly chosen value itself.
                return true;
            }
        });

        currentLang = Settings.getLanguage(getContext());
        // no saved language: fall back to the device language
        if(currentLang.equals("")) {
            // Keeps only the first two letters of the device language code, so "fr" stays "fr" and
            // becomes the code matched in changeLang.
            currentLang = Locale.getDefault().getLanguage().substring(0, 2);
        }
        // Passing false only updates the icons; restarting here would restart the activity every
        // time this screen is created.
        changeLang(currentLang, false);
        toDark = Settings.getOnOrOff(Settings.DARK_THEME, getContext());
    }

    /**
     * Sets both the list's icon and its dialog icon to the one for the code; a code matching no
     * case leaves the icons as they were. When changeLang is true, the host activity is then
     * restarted.
     */
    private void changeLang(String lang, boolean changeLang) {
        // set the right language
        switch (lang) {
            case Settings.ENGLISH: // English
                listLang.setIcon(R.mipmap.english_lang);
                listLang.setDialogIcon(R.mipmap.english_lang);
                break;
            case Settings.HEBREW: // Hebrew
                listLang.setIcon(R.mipmap.hebrew);
                listLang.setDialogIcon(R.mipmap.hebrew);
                break;
            case Settings.FRENCH: // French
                listLang.setIcon(R.mipmap.french_lang);
                listLang.setDialogIcon(R.mipmap.french_lang);
                break;
            case Settings.RUSSIAN: // Russian
                listLang.setIcon(R.mipmap.russian_lang);
                listLang.setDialogIcon(R.mipmap.russian_lang);
                break;
            case Settings.ARABIC: // Arabic
                listLang.setIcon(R.mipmap.arabic_lang);
                listLang.setDialogIcon(R.mipmap.arabic_lang);
                break;
            case Settings.PORTUGUESE: // Portuguese
                listLang.setIcon(R.mipmap.portuguese_lang);
                listLang.setDialogIcon(R.mipmap.portuguese_lang);
                break;
            case Settings.SPANISH: // Spanish
                listLang.setIcon(R.mipmap.spanish_lang);
                listLang.setDialogIcon(R.mipmap.spanish_lang);
                break;
            case Settings.GERMAN: // German
                listLang.setIcon(R.mipmap.german_lang);
                listLang.setDialogIcon(R.mipmap.german_lang);
                break;
            case Settings.TURKISH: // Turkish
                listLang.setIcon(R.mipmap.turkish_lang);
                listLang.setDialogIcon(R.mipmap.turkish_lang);
                break;
        }

        if(changeLang) {
            // restart the activity
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        }
    }
}
