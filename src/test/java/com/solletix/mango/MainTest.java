/*
 * Tests on the drawer, the settings and about screens, the dark theme, the home screen after
 * recreation and the language choice. Screens are opened through the drawer's menu, and the main
 * looper is idled so fragment changes take effect before the checks. The shown fragment is read
 * from the container, and colors are compared with the app's color resources or fixed values.
 * Changing the language finishes the activity, and the intent it starts is launched to check the
 * restarted app.
 */
package com.solletix.mango;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solletix.mango.contentprovider.DBHandler;
import com.solletix.mango.db.Settings;
import com.solletix.mango.ui.AboutFragment;
import com.solletix.mango.ui.HomeFragment;
import com.solletix.mango.ui.MainActivity;
import com.solletix.mango.ui.NoteActivity;
import com.solletix.mango.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, settings, about and the dark theme.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Selects the drawer item as a tap would. Idling lets the fragment transaction run.
     */
    private static void open(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment currently shown in the main container.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle().toString();
    }

    /**
     * The language list of the settings screen, found by its key.
     */
    private static ListPreference language(MainActivity main) {
        return (ListPreference) ((SettingsFragment) shown(main)).findPreference("setting_languages");
    }

    /**
     * The view's background must be a ColorDrawable, or the cast fails.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void drawerSwitchesScreensAndBackReturnsHome() throws Exception {
        MainActivity main = Screens.launch().get();
        View addNote = main.findViewById(R.id.add_note);
        View shareApp = main.findViewById(R.id.share_app);

        // Settings shows neither floating button.
        open(main, R.id.settings);
        assertTrue(shown(main) instanceof SettingsFragment);
        assertEquals(main.getString(R.string.toolbar_setting), title(main));
        assertFalse(addNote.isShown() || shareApp.isShown());
        // Back from settings returns to the home screen instead of closing the app.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("mango", title(main));
        assertTrue(addNote.isShown());

        // About shows the share button in place of the add button.
        open(main, R.id.about);
        assertTrue(shown(main) instanceof AboutFragment);
        assertEquals(main.getString(R.string.about_mango), title(main));
        assertTrue(shareApp.isShown() && !addNote.isShown());
        open(main, R.id.home);
        assertTrue(shown(main) instanceof HomeFragment);
        assertTrue(addNote.isShown() && !shareApp.isShown());

        // Back on the home screen finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsStoreSwitchesAndDarkThemeRecolours() throws Exception {
        MainActivity main = Screens.launch().get();
        open(main, R.id.settings);
        SettingsFragment settings = (SettingsFragment) shown(main);
        // Alert dialogs are on by default.
        assertTrue(((SwitchPreferenceCompat) settings.findPreference("setting_alert_dialog")).isChecked());

        ((SwitchPreferenceCompat) settings.findPreference("setting_alert_dialog")).performClick();
        assertFalse(Settings.getOnOrOff(Settings.ALERT_DIALOGS, main));
        ((SwitchPreferenceCompat) settings.findPreference("setting_night_mode")).performClick();
        assertTrue(Settings.getOnOrOff(Settings.DARK_THEME, main));
        assertEquals(main.getColor(R.color.dark_toolbar), background(main.findViewById(R.id.main_toolbar)));
        assertEquals(main.getColor(R.color.dark_statusBar), main.getWindow().getStatusBarColor());
    }

    @Test
    public void darkThemeColoursEveryScreen() throws Exception {
        // Set before launch, so every screen starts dark.
        Settings.setOnOrOff(Settings.DARK_THEME, true, RuntimeEnvironment.getApplication());
        MainActivity main = Screens.launch().get();
        assertEquals(main.getColor(R.color.dark_nav), background(main.findViewById(R.id.nav_view)));
        // Drawer items use white text on the dark background.
        assertEquals(0xffffffff, ((NavigationView) main.findViewById(R.id.nav_view)).getItemTextColor().getDefaultColor());
        assertEquals(0xff37474f, background(main.findViewById(R.id.home_layout)));
        assertEquals(main.getColor(R.color.dark_options),
                main.findViewById(R.id.add_note).getBackgroundTintList().getDefaultColor());

        open(main, R.id.about);
        assertEquals(main.getColor(R.color.dark_background), background(main.findViewById(R.id.about_layout)));

        open(main, R.id.home);
        main.findViewById(R.id.add_note).performClick();
        // The editor opened from the dark home screen also uses the dark toolbar color as its
        // primary color.
        NoteActivity note = Screens.openNote(main).get();
        TypedValue primary = new TypedValue();
        note.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(main.getColor(R.color.dark_toolbar), primary.data);
        assertEquals(0xff303030, background(note.getWindow().getDecorView()));
    }

    @Test
    public void homeMadeAgainKeepsOneListOfItsNotes() throws Exception {
        Screens.insertNotes(3);
        ActivityController<MainActivity> controller = Screens.launch();
        // After recreation there is one fragment and the list is not doubled.
        MainActivity main = controller.recreate().get();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("Note 2", "Note 1", "Note 0"), Screens.titles(main));

        // The editor deletes its note while the home screen is gone, and the result reaches the
        // home screen made again before its list has loaded.
        Screens.card(main, 1).itemView.performClick();
        // Takes the editor's intent so a result can be delivered to it later.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Bundle state = new Bundle();
        // Saves state and destroys the activity, as the system does when it drops the home screen.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The row of "Note 1" is expected to be gone, as if the editor had deleted it.
        RuntimeEnvironment.getApplication().getContentResolver().delete(DBHandler.CONTENT_URI, "Position", new String[]{"1"});
        // Rebuilt from the saved state. The result arrives before resume, so before the list has
        // loaded.
        controller = Robolectric.buildActivity(MainActivity.class).create(state).start();
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra("Position", 1));
        main = controller.resume().visible().get();
        RecyclerView notes = main.findViewById(R.id.notes);
        // Waits until the reloaded list has rows.
        Screens.waitFor(() -> notes.getAdapter().getItemCount() > 0);
        // The list shows neither "Note 1" again nor any other note removed.
        assertEquals(Arrays.asList("Note 2", "Note 0"), Screens.titles(main));
    }

    @Test
    public void aboutSharesTheApp() throws Exception {
        MainActivity main = Screens.launch().get();
        open(main, R.id.about);
        main.findViewById(R.id.share_app).performClick();

        // About shares through a chooser, and the text starts with share_about.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_about)));
    }

    @Test
    public void chosenLanguageRestartsTheAppInIt() throws Exception {
        MainActivity main = Screens.launch().get();
        open(main, R.id.settings);
        // Choosing a language stores its code and finishes the activity so it can start again.
        language(main).callChangeListener("Français");
        assertTrue(main.isFinishing());
        assertEquals("fr", Settings.getLanguage(main));

        // Launches the intent the activity started, which now shows French strings.
        main = Screens.launch(shadowOf(main).getNextStartedActivity()).get();
        assertEquals("Aucune note", ((TextView) main.findViewById(R.id.empty)).getText().toString());
        assertEquals("Paramètres", ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.settings).getTitle().toString());
        // French keeps the left-to-right layout.
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getResources().getConfiguration().getLayoutDirection());

        open(main, R.id.settings);
        // The second entry is expected to switch the layout to right-to-left.
        language(main).callChangeListener("עברית");
        main = Screens.launch(shadowOf(main).getNextStartedActivity()).get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getResources().getConfiguration().getLayoutDirection());
        main.findViewById(R.id.add_note).performClick();
        NoteActivity note = Screens.openNote(main).get();
        // In right-to-left layout, the editor's toolbar uses the mirrored back arrow.
        assertEquals(R.mipmap.arrow_back_rtl,
                shadowOf(((Toolbar) note.findViewById(R.id.add_toolbar)).getNavigationIcon()).getCreatedFromResId());
    }
}
