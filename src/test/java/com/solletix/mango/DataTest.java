/*
 * Tests the notes content provider through a ContentResolver, its start-up renumbering, the
 * upgrade of a version 2 database and the notes widget. Each test runs on fresh app data.
 * Screens.insert adds rows, and Screens.stored returns them as "position:title:color" strings in
 * position order, which is the form every assertion compares. The widget test also relies on
 * changes made through the provider refreshing the widget.
 */
package com.solletix.mango;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.solletix.mango.contentprovider.DBHandler;
import com.solletix.mango.db.Settings;
import com.solletix.mango.widget.NotesWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The provider for any consumer, the database upgrade and the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Robolectric's application, so the resolver below reaches the provider registered for the
     * app.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Covers query by selection, update and delete by position, and renumbering after a delete.
     */
    @Test
    public void providerQueriesUpdatesAndDeletesByPosition() {
        for (int i = 0; i < 4; i++) {
            // Four notes, "Note 0" to "Note 3", at positions 0 to 3.
            Screens.insert("Note " + i, "text " + i, "#efebe9", i);
        }
        try (Cursor c = resolver.query(DBHandler.CONTENT_URI, new String[]{"Content"}, "Title = ?",
                new String[]{"Note 2"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("text 2", c.getString(0));
        }
        // This cursor stays open across the update and is counted afterwards, so it checks that a
        // write does not break a cursor that is still being read.
        Cursor reading = resolver.query(DBHandler.CONTENT_URI, null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("Color", "#ef9a9a");
        // Position 3 is "Note 3", so exactly one row gets the new color.
        assertEquals(1, resolver.update(DBHandler.CONTENT_URI, values, "Position = ?", new String[]{"3"}));
        // The write leaves the database open for a cursor that another caller still reads.
        assertEquals(4, reading.getCount());
        reading.close();

        // Deleting position 1 removes "Note 1", and the later rows close the gap: "Note 2" moves
        // from 2 to 1 and "Note 3" from 3 to 2, as the next assertion shows.
        assertEquals(1, resolver.delete(DBHandler.CONTENT_URI, "Position = ?", new String[]{"1"}));
        assertEquals(Arrays.asList("0:Note 0:#efebe9", "1:Note 2:#efebe9", "2:Note 3:#ef9a9a"), Screens.stored());
        // After renumbering, position 2 is "Note 3", so this delete removes it and not "Note 2".
        assertEquals(1, resolver.delete(DBHandler.CONTENT_URI, "Position = ?", new String[]{"2"}));
        assertEquals(Arrays.asList("0:Note 0:#efebe9", "1:Note 2:#efebe9"), Screens.stored());
    }

    @Test
    public void positionsAreRenumberedByIdAtStart() {
        // stored() must find the database created and empty, so the file exists for openDatabase
        // below.
        assertTrue(Screens.stored().isEmpty());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mangoDB.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Rows are written straight to SQLite with gaps and out of id order: ids 5, 1 and 2 at
        // positions 9, 7 and 3.
        db.execSQL("INSERT INTO notes (_id, Title, Position) VALUES (5, 'C', 9), (1, 'A', 7), (2, 'B', 3)");
        db.close();

        // Setting up the provider again runs its start-up. Positions are expected as 0, 1, 2 in
        // _id order: id 1 "A" to 0, id 2 "B" to 1, id 5 "C" to 2. The colors stay null because
        // none were inserted.
        Robolectric.setupContentProvider(DBHandler.class, "com.solletix.mango.contentprovider.DBHandler");
        assertEquals(Arrays.asList("0:A:null", "1:B:null", "2:C:null"), Screens.stored());
    }

    @Test
    public void upgradeMovesSettingsIntoPreferencesAndKeepsNotes() {
        // Removes any existing file, so the version 2 schema below is built from nothing.
        context.deleteDatabase("mangoDB.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mangoDB.db"), null);
        // The old notes table has an extra quoted column that the upgrade must cope with.
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, Title TEXT, Content TEXT, Color TEXT, "
                + "Position INTEGER, Date TEXT, 'Extra for notes' TEXT)");
        db.execSQL("INSERT INTO notes (Title, Color, Position) VALUES ('Kept', '#90caf9', 0)");
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, Setting TEXT, Active INTEGER, Language TEXT)");
        db.execSQL("INSERT INTO settings (Setting, Active, Language) VALUES ('Dark Theme', 1, NULL), "
                + "('Linear View', 0, NULL), ('Language', 0, 'de')");
        // Version 2 makes the provider's helper upgrade the database when it opens it; the version
        // 3 check below confirms this.
        db.setVersion(2);
        db.close();

        // Opening the provider runs the upgrade before stored() reads the notes.
        Robolectric.setupContentProvider(DBHandler.class, "com.solletix.mango.contentprovider.DBHandler");
        assertEquals(Arrays.asList("0:Kept:#90caf9"), Screens.stored());
        // Alert Dialogs has no row and takes its default, on.
        assertTrue(Settings.getOnOrOff(Settings.ALERT_DIALOGS, context));
        // Active 1 of the "Dark Theme" row becomes on, and Active 0 of "Linear View" becomes off.
        assertTrue(Settings.getOnOrOff(Settings.DARK_THEME, context));
        assertFalse(Settings.getOnOrOff(Settings.LINEAR_VIEW, context));
        // The language is taken from the Language column of the "Language" row.
        assertEquals("de", Settings.getLanguage(context));
        db = SQLiteDatabase.openDatabase(context.getDatabasePath("mangoDB.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The upgrade must drop the old settings table.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'settings'", null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(3, db.getVersion());
        db.close();
    }

    @Test
    public void widgetShowsTitlesNewestFirstAfterEachChange() {
        // The shadow manager creates a widget and runs the provider's onUpdate at once, so the
        // empty label is shown before any note exists.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(NotesWidgetProvider.class, R.layout.widget_notes);
        TextView view = (TextView) widgets.getViewFor(id);
        assertEquals(context.getString(R.string.empty), view.getText().toString());

        Screens.insert("First", "", "#efebe9", 0);
        Screens.insert("Second", "", "#efebe9", 1);
        // The inserts should trigger a widget refresh, and idling the main looper delivers it
        // before the view is read again.
        shadowOf(Looper.getMainLooper()).idle();
        view = (TextView) widgets.getViewFor(id);
        // Position 1 "Second" comes before position 0 "First" because of the descending order.
        assertEquals("Second\nFirst", view.getText().toString());

        // Removes "Second", which leaves only "First" for the next refresh.
        resolver.delete(DBHandler.CONTENT_URI, "Position = ?", new String[]{"1"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", ((TextView) widgets.getViewFor(id)).getText().toString());
    }
}
