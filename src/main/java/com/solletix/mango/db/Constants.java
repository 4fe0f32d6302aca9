package com.solletix.mango.db;

/**
 * This class is used as a dictionary
 * where you can find all the constants of the SQL db and the intents.
 */
public class Constants {

    // The default values of the database
    public static final int VERSION                 = 3;
    /**
     * Raising VERSION makes DBHelper.onUpgrade move the stored settings into SharedPreferences and
     * drop the settings table. SETTING_ON is the Active value that reads as on.
     */
    public static final int SETTING_ON              = 1;
    public static final String DB_NAME              = "mangoDB.db";

    // Names for tables in the database
    public static final String NOTES_TABLE          = "notes";
    public static final String SETTINGS_TABLE       = "settings";
    public static final String ARCHIVE_TABLE        = "archive";

    // Names for columns in the database
    public static final String ID_COL       = "_id";
    /**
     * ID_COL equals BaseColumns._ID, which DBHandler uses when querying by id.
     */
    public static final String TITLE_COL    = "Title";
    public static final String CONTENT_COL  = "Content";
    public static final String COLOR_COL    = "Color";
    public static final String POSITION_COL = "Position";
    public static final String DATE_COL     = "Date";
    public static final String EXTRA1_COL   = "Extra for notes";
    public static final String SETTING_COL  = "Setting";
    public static final String ACTIVE_COL   = "Active";
    public static final String LANG_COL     = "Language";

    // Intent numbers
    public static final int ADD_NOTE        = 111;
    public static final int GET_ALL_NOTES   = 112;
    public static final int DELETE_NOTE     = 113;
    public static final int GET_NOTE        = 114;
    public static final int MOVE_NOTE       = 114;
    public static final int ORGANIZE_NOTES  = 115;
}
