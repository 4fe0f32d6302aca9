package com.solletix.mango.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solletix.mango.db.DBHelper;
import com.solletix.mango.widget.NotesWidgetProvider;

import static android.provider.BaseColumns._ID;
import static com.solletix.mango.db.Constants.COLOR_COL;
import static com.solletix.mango.db.Constants.CONTENT_COL;
import static com.solletix.mango.db.Constants.DATE_COL;
import static com.solletix.mango.db.Constants.NOTES_TABLE;
import static com.solletix.mango.db.Constants.POSITION_COL;
import static com.solletix.mango.db.Constants.TITLE_COL;

/**
 * This class is used to interact with the notes database through a ContentProvider.
 * <p>
 * ContentProviders are useful for making data available to multiple consumers outside the context
 * of the application.
 * <p>
 * These consumers are using ContentResolver to receive a ContentProvider object with a ContentProviderClient.
 * <p>
 * A content URI is just a String that specify the uri of the desired content.
 */
public class DBHandler extends ContentProvider {

    /**
     * The authority must match the one this provider is registered under, or CONTENT_URI resolves
     * to no provider.
     */
    private static final String AUTHORITY = "com.solletix.mango.contentprovider.DBHandler";
    /**
     * This equals the "_id" column name, so insert returns a relative path such as "_id/42".
     */
    private static final String BASE_PATH = _ID;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTES_TABLE);
    private DBHelper helper;

    @Override
    public boolean onCreate() {

        // Positions are renumbered on every provider start, before any query, so reads see
        // positions 0 to n-1 in id order.
        helper = new DBHelper(getContext());
        reOrganizeDB();
        return false;
    }

    /**
     * Query the whole database
     *
     * @param uri           The table selected
     * @param projection    The columns selected
     * @param selection     The selection criteria for rows (null=every row)
     * @param selectionArgs The selection criteria for rows
     * @param sortOrder     The order of the sort
     * @return A cursor with the data queried
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // Stays null if the query throws, so callers must handle a null cursor.
        Cursor cursor = null;

        try {
            // Tells on which table to query
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(NOTES_TABLE);
            SQLiteDatabase db = helper.getWritableDatabase();

            // Query the database and receive the data as a cursor
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

            // Make sure that potential listeners are getting notified
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // The cursor is registered on the caller's uri. It only hears about changes when insert,
        // update or delete notify that same uri.
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Inserts an entry into the database
     *
     * @param uri   The uri of the table
     * @param cVals The values to enter into the table as a ContentValues object
     * @return Uri of the inserted row
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues cVals) {
        // Open the database
        SQLiteDatabase db = helper.getWritableDatabase();
        // Stays 0 when the insert throws, so the returned path is then "_id/0". Listeners are not
        // notified in that case, but the widget still gets its refresh broadcast.
        long id = 0;

        try {
            // Insert the values into the table specified in the Uri
            id = db.insertOrThrow(NOTES_TABLE, null, cVals);

            // Make sure that potential listeners are getting notified
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Send a refresh broadcast to the widget
        NotesWidgetProvider.sendRefreshBroadcast(getContext());

        // The path is relative and does not include CONTENT_URI.
        return Uri.parse(BASE_PATH + "/" + id);
    }

    /**
     * Deletes an entry from the database by its position, and moves the following entries back by one
     *
     * @param uri  The uri of the table
     * @param args The position of the entry to delete as a string array
     * @return The number of entries deleted
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @NonNull String[] args) {
        // Open the database
        SQLiteDatabase db = helper.getWritableDatabase();
        // The selection parameter is ignored. args is bound to the single "?" below, so it must
        // hold exactly one element.
        int count = 0;
        // args[0] must be a numeric position. Any other value throws NumberFormatException before
        // anything is deleted.
        long curPos = Long.parseLong(args[0]);
        long next = curPos + 1;

        try {
            // Delete the row specified in the values
            count = db.delete(NOTES_TABLE, POSITION_COL + " = ?", args);
            getContext().getContentResolver().notifyChange(uri, null);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Getting all the entries after the one selected (in position)
        Cursor c = db.query(NOTES_TABLE, null, POSITION_COL + " >= ?", new String[]{String.valueOf(next)}, null, null, null, null);

        // One pass for each following entry sets Position to next - 1 on the rows at next.
        // Example: deleting position 3 of 6 moves position 4 to 3, then 5 to 4.
        try {
            // While there are entries left, update them with the right position
            while (c.moveToNext()) {

                ContentValues cVals = new ContentValues();
                cVals.put(POSITION_COL, next - 1);
                db.update(NOTES_TABLE, cVals, POSITION_COL + " = ?", new String[]{"" + next});
                next++;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        // Notify the widget that there has been an update of the database
        NotesWidgetProvider.sendRefreshBroadcast(getContext());

        // count is 0 if the delete threw, but the shift and the widget refresh still run.
        return count;
    }

    /**
     * Updates an entry in the database
     *
     * @param uri           The uri of the table
     * @param cVals         The values to enter into the table as a ContentValues object
     * @param selection     The selection criteria for rows (null=every row)
     * @param selectionArgs The selection criteria for rows
     * @return The number of entries updated
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues cVals, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Open the database
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;

        // A null selection updates every row of the notes table. count stays 0 if the update
        // throws.
        try {
            // Update the row specified in the values
            count = db.update(NOTES_TABLE, cVals, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Notify the widget that there has been an update of the database
        NotesWidgetProvider.sendRefreshBroadcast(getContext());

        return count;
    }

    /**
     * Re-assigns the positions of the notes, in the order of their IDs.
     */
    private void reOrganizeDB() {
        // Open the database
        SQLiteDatabase db = helper.getReadableDatabase();

        // Getting the correct number of entries in the database
        String[] allColumns = {TITLE_COL, CONTENT_COL, COLOR_COL, DATE_COL};
        // Only the row count is taken from this cursor, so the columns fetched do not matter.
        Cursor cursor = db.query(NOTES_TABLE, allColumns, null, null, null, null, null);
        Cursor c = null;

        try {
            int count = 0;
            // Ids are probed from 1 upward, one id per pass.
            int next = 1;

            // Count how many rows are in the table
            while (cursor.moveToNext()) {
                count++;
            }

            // Loop through the IDs until every entry got its position
            for (int i = 0; i < count; next++) {

                // Get the row with the selected ID
                c = db.query(NOTES_TABLE, null, _ID + " = ?", new String[]{String.valueOf(next)}, null, null, null, null);

                // Missing ids are skipped without using up a position, and the loop ends only once
                // count rows were found. Example: ids 1, 2 and 5 get positions 0, 1 and 2 after
                // probing ids 1 to 5.
                if (c.moveToNext()) {
                    // Give that entry the next position
                    ContentValues cVals = new ContentValues();
                    cVals.put(POSITION_COL, i);
                    db.update(NOTES_TABLE, cVals, _ID + " = ?", new String[]{"" + next});
                    i++;
                }

                c.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Closes the per-id cursor left open when a query or update throws mid-loop.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            cursor.close();
        }

        // Notify the widget that there has been an update of the database
        NotesWidgetProvider.sendRefreshBroadcast(getContext());
    }
}
