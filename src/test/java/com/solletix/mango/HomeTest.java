/*
 * Drives the home screen and the note editor together. A click on the add button or on a card
 * starts the editor for a result. Screens.openNote builds that started editor, and
 * Screens.closeNote finishes it and hands its result back to MainActivity. The editor receives a
 * request code under "Code", 1 to add and 2 to edit, and a full-list position under "Position".
 * Each test checks both the stored rows and the titles the home list shows, which run from the
 * highest position to the lowest, so the newest note is on top.
 */
package com.solletix.mango;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solletix.mango.db.Settings;
import com.solletix.mango.ui.MainActivity;
import com.solletix.mango.ui.NoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home list and the editor: add, edit, colour, delete, share, swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Sets the fields directly, as typing would.
     */
    private static void type(NoteActivity note, String title, String content) {
        ((EditText) note.findViewById(R.id.edit_title)).setText(title);
        ((EditText) note.findViewById(R.id.edit_content)).setText(content);
    }

    @Test
    public void addedNoteIsStoredAndShownOnTop() throws Exception {
        // Inserted before launch, so the home list loads it on start.
        Screens.insert("Old", "first", "#efebe9", 0);
        MainActivity main = Screens.launch().get();

        main.findViewById(R.id.add_note).performClick();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        // Add mode uses code 1.
        assertEquals(1, started.getIntExtra("Code", 0));
        // With one note stored, the new note gets the next position, 1.
        assertEquals(1, started.getIntExtra("Position", -1));
        ActivityController<NoteActivity> note = Screens.openNote(main);
        type(note.get(), "Milk", "eggs");
        // Turning the screen stores the note once; the editor made again edits it.
        note.recreate();
        // Back saves the note and closes the editor.
        note.get().onBackPressed();
        Screens.closeNote(main, note);

        // Only one "Milk" row exists, even though the editor was made again after the note was
        // first stored.
        assertEquals(Arrays.asList("0:Old:#efebe9", "1:Milk:#efebe9"), Screens.stored());
        // The new note at position 1 is shown above "Old" at position 0.
        assertEquals(Arrays.asList("Milk", "Old"), Screens.titles(main));
    }

    @Test
    public void emptyNoteIsNotStored() throws Exception {
        MainActivity main = Screens.launch().get();
        main.findViewById(R.id.add_note).performClick();
        ActivityController<NoteActivity> note = Screens.openNote(main);
        // Back with an empty title and empty content.
        note.get().onBackPressed();
        Screens.closeNote(main, note);

        assertTrue(Screens.stored().isEmpty());
        // The user learns from a toast that nothing was stored.
        assertEquals(main.getString(R.string.not_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedAndColouredNoteIsStoredInPlace() throws Exception {
        Screens.insert("Old", "first", "#efebe9", 0);
        Screens.insert("New", "second", "#ef9a9a", 1);
        // The home order is "New", "Old", so card 1 is "Old", stored at position 0.
        MainActivity main = Screens.launch().get();

        Screens.card(main, 1).itemView.performClick();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        // Edit mode uses code 2, and the position sent is the note's stored position, 0.
        assertEquals(2, started.getIntExtra("Code", 0));
        assertEquals(0, started.getIntExtra("Position", -1));
        ActivityController<NoteActivity> note = Screens.openNote(main);
        // The label joins the last_edited string and the note's stored date text with a space.
        assertEquals(note.get().getString(R.string.last_edited) + " 01/02/26",
                ((TextView) note.get().findViewById(R.id.last_edited)).getText().toString());
        // The editor made again (a turned screen) loads the note's colour once more.
        note.recreate();
        // Waits until the editor made again has set its background color, so the checks below see
        // the loaded note.
        Screens.waitFor(() -> note.get().findViewById(R.id.edit_screen).getBackground() != null);
        NoteActivity editor = note.get();
        assertEquals("Old", ((EditText) editor.findViewById(R.id.edit_title)).getText().toString());

        View blue = editor.findViewById(R.id.blue);
        // The colors button shows the palette.
        editor.findViewById(R.id.colors).performClick();
        assertEquals(View.VISIBLE, blue.getVisibility());
        blue.performClick();
        // Choosing blue colors the screen background and sets the status bar to blue_top.
        assertEquals(0xff90caf9, ((ColorDrawable) editor.findViewById(R.id.edit_screen).getBackground()).getColor());
        assertEquals(editor.getColor(R.color.blue_top), editor.getWindow().getStatusBarColor());
        // A second press hides the palette again, as invisible rather than gone.
        editor.findViewById(R.id.colors).performClick();
        assertEquals(View.INVISIBLE, blue.getVisibility());

        type(editor, "Older", "first");
        editor.onBackPressed();
        Screens.closeNote(main, note);

        // The edit keeps position 0 and stores the new title and color; the other note is
        // unchanged.
        assertEquals(Arrays.asList("0:Older:#90caf9", "1:New:#ef9a9a"), Screens.stored());
        assertEquals(Arrays.asList("New", "Older"), Screens.titles(main));
        // The rebound card shows the stored color parsed from its hex string.
        assertEquals(0xff90caf9, ((CardView) Screens.card(main, 1).itemView)
                .getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void deleteWithDialogStopsLaterDialogsAndKeepsOtherNotes() throws Exception {
        // Four notes, shown as "Note 3" to "Note 0", so card 2 is "Note 1".
        Screens.insertNotes(4);
        MainActivity main = Screens.launch().get();
        Screens.card(main, 2).itemView.performClick();
        ActivityController<NoteActivity> note = Screens.openNote(main);

        // With alert dialogs on, the delete item asks first.
        shadowOf(note.get()).clickMenuItem(R.id.add_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox_notify)).setChecked(true);
        // Checking the box turns the Alert Dialogs setting off at once, before the delete is
        // confirmed.
        assertTrue(!Settings.getOnOrOff(Settings.ALERT_DIALOGS, main));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.closeNote(main, note);

        // "Note 1" is gone and the later notes move down by one position.
        assertEquals(Arrays.asList("0:Note 0:#efebe9", "1:Note 2:#efebe9", "2:Note 3:#efebe9"), Screens.stored());
        assertEquals(Arrays.asList("Note 3", "Note 2", "Note 0"), Screens.titles(main));
    }

    @Test
    public void deleteWithoutDialogSavesNothingBack() throws Exception {
        // With dialogs off, delete acts without asking.
        Settings.setOnOrOff(Settings.ALERT_DIALOGS, false, RuntimeEnvironment.getApplication());
        Screens.insertNotes(3);
        MainActivity main = Screens.launch().get();
        // Card 1 of "Note 2", "Note 1", "Note 0" is "Note 1".
        Screens.card(main, 1).itemView.performClick();
        ActivityController<NoteActivity> note = Screens.openNote(main);
        shadowOf(note.get()).clickMenuItem(R.id.add_delete);
        Screens.closeNote(main, note);

        // After the delete, closing the editor must not store the note again.
        assertEquals(Arrays.asList("0:Note 0:#efebe9", "1:Note 2:#efebe9"), Screens.stored());
        assertEquals(Arrays.asList("Note 2", "Note 0"), Screens.titles(main));

        // In add mode the note is not stored either.
        main.findViewById(R.id.add_note).performClick();
        // A new note in add mode.
        note = Screens.openNote(main);
        type(note.get(), "Draft", "");
        // Deleting a draft discards it, so the two stored notes stay two.
        shadowOf(note.get()).clickMenuItem(R.id.add_delete);
        Screens.closeNote(main, note);
        assertEquals(2, Screens.stored().size());
    }

    @Test
    public void shareSendsTitleAndContent() throws Exception {
        MainActivity main = Screens.launch().get();
        main.findViewById(R.id.add_note).performClick();
        NoteActivity note = Screens.openNote(main).get();
        type(note, "Milk", "eggs");
        // Share sends the title and content joined by a newline, wrapped in a chooser.
        shadowOf(note).clickMenuItem(R.id.add_share);

        Intent chooser = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Milk\neggs", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void swipedNoteIsDeletedWhenTheSnackbarGoes() throws Exception {
        // With dialogs off, a swipe removes the card at once and shows an undo bar.
        Settings.setOnOrOff(Settings.ALERT_DIALOGS, false, RuntimeEnvironment.getApplication());
        // Six notes shown as "Note 5" to "Note 0", so card 4 is "Note 1".
        Screens.insertNotes(6);
        MainActivity main = Screens.launch().get();
        ItemTouchHelper.Callback callback = Screens.touchCallback(main);
        callback.onSwiped(Screens.card(main, 4), ItemTouchHelper.LEFT);
        // The card leaves the list at once, while the row stays stored until the bar goes.
        assertEquals(Arrays.asList("Note 5", "Note 4", "Note 3", "Note 2", "Note 0"), Screens.titles(main));
        // A second swipe while the first bar shows ends that bar and its delete.
        callback.onSwiped(Screens.card(main, 0), ItemTouchHelper.LEFT);
        // Five seconds lets the second bar time out. Both swiped notes, "Note 1" and "Note 5", are
        // then deleted and the rest renumbered 0 to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Arrays.asList("0:Note 0:#efebe9", "1:Note 2:#efebe9", "2:Note 3:#efebe9",
                "3:Note 4:#efebe9"), Screens.stored());
        // Card 0 is now "Note 4", at the top. Its editor must load that note, which checks that
        // card positions still match stored rows after renumbering.
        Screens.card(main, 0).itemView.performClick();
        ActivityController<NoteActivity> note = Screens.openNote(main);
        assertEquals("Note 4", ((EditText) note.get().findViewById(R.id.edit_title)).getText().toString());
    }

    @Test
    public void swipeDialogDismissAndUndoKeepTheNote() throws Exception {
        // Titles of 20 and 15 characters, to test how the swipe dialog cuts long titles.
        Screens.insert("A title of twenty ch", "", "#efebe9", 0);
        Screens.insert("Fifteen chars!!", "", "#efebe9", 1);
        MainActivity main = Screens.launch().get();
        ItemTouchHelper.Callback callback = Screens.touchCallback(main);

        // Card 1 is the 20-character title at position 0.
        callback.onSwiped(Screens.card(main, 1), ItemTouchHelper.LEFT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A title longer than 15 characters is cut to its first 14 and followed by "...", so "A
        // title of twenty ch" becomes "A title of twe".
        assertEquals("\"A title of twe\"... " + main.getString(R.string.headline),
                Screens.dialogTitle(dialog));
        // The negative button puts the card back, so both notes remain.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, Screens.titles(main).size());

        callback.onSwiped(Screens.card(main, 0), ItemTouchHelper.LEFT);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A title of exactly 15 characters is shown whole.
        assertEquals("\"Fifteen chars!!\" " + main.getString(R.string.headline), Screens.dialogTitle(dialog));
        // Confirming removes the card from the list and shows the undo bar.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("A title of twenty ch"), Screens.titles(main));
        // Lets the bar appear before its action is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The bar's action is undo.
        main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        // After the bar's time is over, the undone note must not be deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The note returns to its place above the older note.
        assertEquals(Arrays.asList("Fifteen chars!!", "A title of twenty ch"), Screens.titles(main));
        assertEquals(2, Screens.stored().size());
    }
}
