/*
 * Fills every placed home-screen widget with the titles of all stored notes, read through the
 * content provider in descending POSITION_COL order and joined one per line. sendRefreshBroadcast
 * sends the standard update action addressed to this provider, with the ids of every placed
 * widget, so onUpdate runs again and reads the current notes. With no rows, or no cursor, the
 * widget shows the empty string resource instead.
 */
package com.solletix.mango.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.solletix.mango.R;
import com.solletix.mango.contentprovider.DBHandler;

import static com.solletix.mango.db.Constants.POSITION_COL;
import static com.solletix.mango.db.Constants.TITLE_COL;

/**
 * The home-screen widget: shows the titles of the notes, newest first.
 */
public class NotesWidgetProvider extends AppWidgetProvider {

    /**
     * Makes every placed widget read the notes again.
     */
    public static void sendRefreshBroadcast(Context context) {
        // The explicit component sends the broadcast to this provider only.
        ComponentName widget = new ComponentName(context, NotesWidgetProvider.class);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(widget);
        // onUpdate receives these ids and updates exactly those widgets.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context).getAppWidgetIds(widget));
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        StringBuilder titles = new StringBuilder();
        // Notes with higher positions come first. For positions 0 "First" and 1 "Second", the text
        // is "Second\nFirst".
        Cursor cursor = context.getContentResolver().query(DBHandler.CONTENT_URI,
                new String[]{TITLE_COL}, null, null, POSITION_COL + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Index 0 is the title, because the projection names only TITLE_COL.
                titles.append(cursor.getString(0)).append("\n");
            }
            cursor.close();
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_notes);
        views.setTextViewText(R.id.widget_notes,
                titles.length() == 0 ? context.getString(R.string.empty) : titles.toString().trim());
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
