/*
 * Test helpers that drive the app under Robolectric and check the notes it stores. Each test
 * starts the home screen with launch, which waits until the note list has loaded. It then opens
 * the editor with openNote and finishes it with closeNote, and checks the result through stored,
 * titles, card or touchCallback. Notes are added straight through the content provider with insert
 * and insertNotes. openNote only peeks at the editor intent the home screen started, and closeNote
 * consumes it, so each closeNote must follow its own openNote.
 */
package com.solletix.mango;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.solletix.mango.contentprovider.DBHandler;
import com.solletix.mango.ui.MainActivity;
import com.solletix.mango.ui.NoteActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: start the app from the launcher intent, open and close the editor as the home
 * screen does, read the notes back.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Fails the test unless the package's launch intent resolves to MainActivity, then starts that
     * intent.
     */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solletix.mango");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(launcher);
    }

    static ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        TextView empty = activity.findViewById(R.id.empty);
        RecyclerView notes = activity.findViewById(R.id.notes);
        // The list counts as loaded once the empty view shows some text or the adapter has at
        // least one item, so callers never see the state before the first query returns.
        waitFor(() -> empty.getText().length() > 0 || notes.getAdapter().getItemCount() > 0);
        return controller;
    }

    /**
     * Idles the main looper until the condition holds: the support CursorLoader queries on its
     * own thread.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives a five-second deadline with 10 ms sleeps between passes. The condition is checked
        // before the deadline, so a condition that holds on the last pass still passes.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Opens the NoteActivity that the home screen started, and waits for an edited note to load.
     */
    static ActivityController<NoteActivity> openNote(MainActivity main) throws InterruptedException {
        // Peeking leaves the intent queued, so closeNote can later take it and match the result to
        // this request.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityController<NoteActivity> note = Robolectric.buildActivity(NoteActivity.class, started).setup();
        // An intent without a "Code" extra reads as 0. The wait happens only for EDIT_CODE,
        // because only an edited note has stored text to load.
        if (started.getIntExtra("Code", 0) == NoteActivity.EDIT_CODE) {
            TextView title = note.get().findViewById(R.id.edit_title);
            TextView content = note.get().findViewById(R.id.edit_content);
            // Returns once the title or the content has at least one character, so an edited note
            // whose title and content are both empty would time out here.
            waitFor(() -> title.length() + content.length() > 0);
        }
        return note;
    }

    /**
     * Ends the editor (after a back press or a delete) and hands its result to the home screen.
     */
    static void closeNote(MainActivity main, ActivityController<NoteActivity> note) {
        // Idling first lets queued work run, so the editor's finish() call has taken effect before
        // the assertion below.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent that openNote peeked, removing it from the queue.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity activity = note.get();
        assertTrue(activity.isFinishing());
        // Tears the editor down before the home screen gets the result, the same order as a real
        // return.
        note.pause().stop().destroy();
        // The result code and data are those the editor set before finishing.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void insert(String title, String content, String color, int position) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Content", content);
        values.put("Color", color);
        // Every inserted row gets this same date string.
        values.put("Date", "01/02/26");
        values.put("Position", position);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DBHandler.CONTENT_URI, values);
    }

    /**
     * Stores "Note 0" to "Note count-1" at Positions 0 to count-1, white and empty.
     */
    static void insertNotes(int count) {
        for (int i = 0; i < count; i++) {
            insert("Note " + i, "", "#efebe9", i);
        }
    }

    /**
     * The stored notes as "Position:Title:Color", in Position order.
     */
    static List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Rows are sorted by the Position column, and try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DBHandler.CONTENT_URI,
                new String[]{"Position", "Title", "Color"}, null, null, "Position")) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + ":" + c.getString(1) + ":" + c.getString(2));
            }
        }
        return rows;
    }

    /**
     * The titles on the home list's cards, top first.
     */
    static List<String> titles(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView notes = main.findViewById(R.id.notes);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < notes.getAdapter().getItemCount(); i++) {
            // Expects every card to be laid out, because a position with no bound holder returns
            // null.
            RecyclerView.ViewHolder holder = notes.findViewHolderForAdapterPosition(i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.note_title)).getText().toString());
        }
        return titles;
    }

    static String dialogTitle(android.app.Dialog dialog) {
        // Reads the title view that the appcompat AlertDialog layout supplies.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static RecyclerView.ViewHolder card(MainActivity main, int index) {
        // Idling lets pending layout finish, so the holder reflects the latest adapter state. It
        // is null if that position is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView notes = main.findViewById(R.id.notes);
        return notes.findViewHolderForAdapterPosition(index);
    }

    /**
     * The swipe and drag callback that HomeFragment attaches to its list.
     */
    static ItemTouchHelper.Callback touchCallback(MainActivity main) throws ReflectiveOperationException {
        RecyclerView notes = main.findViewById(R.id.notes);
        // An attached ItemTouchHelper registers itself as an item decoration, which is how it is
        // found here. Its private mCallback field is read by reflection.
        for (int i = 0; i < notes.getItemDecorationCount(); i++) {
            if (notes.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(notes.getItemDecorationAt(i));
            }
        }
        // Reached when no decoration on the list is an ItemTouchHelper.
        throw new AssertionError("no ItemTouchHelper");
    }
}
