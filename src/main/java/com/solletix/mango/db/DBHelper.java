package com.solletix.mango.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import static com.solletix.mango.db.Constants.ACTIVE_COL;
import static com.solletix.mango.db.Constants.ARCHIVE_TABLE;
import static com.solletix.mango.db.Constants.COLOR_COL;
import static com.solletix.mango.db.Constants.CONTENT_COL;
import static com.solletix.mango.db.Constants.DATE_COL;
import static com.solletix.mango.db.Constants.DB_NAME;
import static com.solletix.mango.db.Constants.EXTRA1_COL;
import static com.solletix.mango.db.Constants.ID_COL;
import static com.solletix.mango.db.Constants.LANG_COL;
import static com.solletix.mango.db.Constants.NOTES_TABLE;
import static com.solletix.mango.db.Constants.POSITION_COL;
import static com.solletix.mango.db.Constants.SETTINGS_TABLE;
import static com.solletix.mango.db.Constants.SETTING_COL;
import static com.solletix.mango.db.Constants.SETTING_ON;
import static com.solletix.mango.db.Constants.TITLE_COL;
import static com.solletix.mango.db.Constants.VERSION;
import static com.solletix.mango.db.Settings.ALERT_DIALOGS;
import static com.solletix.mango.db.Settings.DARK_THEME;
import static com.solletix.mango.db.Settings.LINEAR_VIEW;

/**
 * This class is used to create the app's SQL db's several tables.
 * <p>
 * The table and columns names used in all queries are taken from the Constants class.
 * <br>
 * This will help us change fast the database name or the columns names from ONE place.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Kept for onUpgrade, which writes the migrated settings into SharedPreferences.
     */
    private Context mContext;

    /**
     * This field represents the sql code used when creating a new notes table.
     * This query would create a new Note with seven data fields:
     * 1- id
     * 2- title
     * 3- message
     * 4- color
     * 5- position
     * 6- date
     * 7- extra
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    private static final String CREATE_NOTES_TABLE = new StringBuilder().
            append("CREATE TABLE " + NOTES_TABLE +
                    "(" + ID_COL + " INTEGER PRIMARY KEY, " +
                    TITLE_COL + " TEXT, " +
                    CONTENT_COL + " TEXT, " +
                    COLOR_COL + " TEXT, " +
                    POSITION_COL + " INTEGER, " +
                    DATE_COL + " TEXT, " +
                    EXTRA1_COL + " TEXT" + ")")
            .toString();

    /**
     * Same schema as the notes table.
     */
    private static final String CREATE_ARCHIVE_TABLE = new StringBuilder().
            append("CREATE TABLE " + ARCHIVE_TABLE +
                    "(" + ID_COL + " INTEGER PRIMARY KEY, " +
                    TITLE_COL + " TEXT, " +
                    CONTENT_COL + " TEXT, " +
                    COLOR_COL + " TEXT, " +
                    POSITION_COL + " INTEGER, " +
                    DATE_COL + " TEXT, " +
                    EXTRA1_COL + " TEXT" + ")")
            .toString();

    /**
     * Instantiate a new Database Helper object by using the database name and version number.
     *
     * @param context is needed for the upgrade method to check on the settings.
     */
    public DBHelper(Context context) {
        // The version passed here is compared with the stored one, and a higher VERSION triggers
        // onUpgrade.
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create the Notes table if it doesn't exist
        try {
            // Neither statement uses IF NOT EXISTS, so an existing table makes execSQL throw. The
            // exception is swallowed, which lets onUpgrade call onCreate on a database that
            // already has both tables.
            db.execSQL(CREATE_NOTES_TABLE);
        } catch (SQLiteException e) {
            e.getMessage();
        }

        // Create the Archive table if it doesn't exist
        try {
            db.execSQL(CREATE_ARCHIVE_TABLE);
        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    /**
     * Once this method is called (when a new version of the db exists),
     * Get settings from the db, Set them into the SharedPreferences,
     * And then delete the Settings table.
     * <p>
     * Always at the end of this method, we call the onCreate method for the new table to be created.
     *
     * @param oldVersion int
     * @param newVersion int
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Settings are read before the table is dropped, and reversing the order would leave
        // nothing to read. getSetting and getLang expect the settings table to exist, since
        // querying a missing table throws.
        if (oldVersion < newVersion) {

            Settings.setOnOrOff(ALERT_DIALOGS, getSetting(ALERT_DIALOGS, db), mContext);
            Settings.setOnOrOff(DARK_THEME, getSetting(DARK_THEME, db), mContext);
            Settings.setOnOrOff(LINEAR_VIEW, getSetting(LINEAR_VIEW, db), mContext);
            Settings.setLanguage(getLang(db), mContext);

            db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE);
        }

        // Runs on every upgrade so that tables absent from older versions get created. Existing
        // tables are left as they are.
        onCreate(db);
    }

    /**
     * This method read the setting value from the Settings table in the SQL DB.
     *
     * @param setting represents the desired setting to read.
     * @return a boolean value of the SQL DB.
     */
    private boolean getSetting(final String setting, SQLiteDatabase db) {

        // setting is matched against the Setting column, and an Active value equal to SETTING_ON
        // means on.
        boolean mResult;

        // Query what's in the setting
        Cursor currSelect = db.query(SETTINGS_TABLE, null, SETTING_COL + " = ?",
                new String[]{setting}, null, null, null, null);

        // Check if a default value of some setting is true or not
        if (currSelect.moveToFirst()) {
            mResult = (currSelect.getInt(currSelect.getColumnIndex(ACTIVE_COL)) == SETTING_ON);
            currSelect.close();

            // The setting is not stored, use its default value
        } else if (!setting.equals(ALERT_DIALOGS)) { // TRUE by DEFAULT
            // With no stored row, ALERT_DIALOGS defaults to true and every other setting to false.
            mResult = false;
            currSelect.close();
        } else {
            mResult = true;
            currSelect.close();
        }
        return mResult;
    }

    /**
     * Reads the value from the column named by LANG_COL on the language row. Returns "" when no
     * such row is stored.
     */
    public String getLang(SQLiteDatabase db) {

        String mResult;

        // Query what's in the preference
        Cursor currSelect = db.query(SETTINGS_TABLE, null, SETTING_COL + " = ?",
                new String[]{LANG_COL}, null, null, null, null);

        // Check if a language is stored
        if (currSelect.moveToFirst()) {
            mResult = currSelect.getString(currSelect.getColumnIndex(LANG_COL));
            currSelect.close();

            // No language is stored, use an empty one
        } else {
            mResult = "";
            currSelect.close();
        }
        return mResult;
    }
}
