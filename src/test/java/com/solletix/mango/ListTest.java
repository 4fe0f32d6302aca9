/*
 * Tests on the home list: reordering by long-press drag, search, and switching between a grid and
 * a list. Screens.touchCallback gives the list's ItemTouchHelper callback, so drags and swipes can
 * be driven directly. The search helper opens the toolbar's search view and sets its query text.
 * Results are checked as the titles the list shows, and, for drags, as the stored rows.
 */
package com.solletix.mango;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.widget.TextView;

import com.solletix.mango.db.Settings;
import com.solletix.mango.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home list: drag to reorder, search, list or grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * Menu items are looked up through the toolbar's menu.
     */
    private static MenuItem menuItem(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(id);
    }

    /**
     * Expands the search view before setting the query, and does not submit it, so filtering has
     * to follow the changed text alone.
     */
    private static void search(MainActivity main, String text) {
        MenuItem search = menuItem(main, R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
    }

    @Test
    public void draggedOrderIsStoredAndSurvivesRestart() throws Exception {
        Screens.insertNotes(3);
        ActivityController<MainActivity> controller = Screens.launch();
        MainActivity main = controller.get();
        ItemTouchHelper.Callback callback = Screens.touchCallback(main);
        assertTrue(callback.isLongPressDragEnabled());
        // Moves card 0 ("Note 2") onto card 2 ("Note 0"), so the shown order "Note 2", "Note 1",
        // "Note 0" becomes "Note 1", "Note 0", "Note 2".
        callback.onMove(main.findViewById(R.id.notes), Screens.card(main, 0), Screens.card(main, 2));

        assertEquals(Arrays.asList("Note 1", "Note 0", "Note 2"), Screens.titles(main));
        // The list shows the highest position first, so the new order is stored reversed: "Note 2"
        // at 0, "Note 0" at 1 and "Note 1" at 2.
        assertEquals(Arrays.asList("0:Note 2:#efebe9", "1:Note 0:#efebe9", "2:Note 1:#efebe9"), Screens.stored());
        // Destroys the activity and launches it again, so the order below is read back from the
        // database.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("Note 1", "Note 0", "Note 2"), Screens.titles(Screens.launch().get()));
    }

    @Test
    public void dragNeedsTwoNotesAndNoSearch() throws Exception {
        Screens.insert("Only", "", "#efebe9", 0);
        MainActivity main = Screens.launch().get();
        // Drag is off with fewer than two notes.
        assertFalse(Screens.touchCallback(main).isLongPressDragEnabled());

        Screens.insert("Second", "", "#efebe9", 1);
        main = Screens.launch().get();
        search(main, "o");
        // Drag is also off while a search is shown, and a toast says why.
        assertFalse(Screens.touchCallback(main).isLongPressDragEnabled());
        assertEquals(main.getString(R.string.drag_while_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersTitleAndContentAndMapsBackToTheNote() throws Exception {
        Screens.insert("Shopping", "MILK and eggs", "#efebe9", 0);
        Screens.insert("Work", "call Dana", "#efebe9", 1);
        Screens.insert("Milkshake", "", "#efebe9", 2);
        MainActivity main = Screens.launch().get();
        TextView empty = main.findViewById(R.id.empty);

        search(main, "zzz");
        // With no match, the empty label shows not_found.
        assertEquals(main.getString(R.string.not_found), empty.getText().toString());
        search(main, "Milk");
        // Matching covers title and content and ignores case: "Milkshake" by title, and "Shopping"
        // by "MILK" in its content, newest first.
        assertEquals(Arrays.asList("Milkshake", "Shopping"), Screens.titles(main));
        // The label is cleared while results are shown.
        assertEquals("", empty.getText().toString());

        // Card 1 of the results is "Shopping". The editor gets its full-list position 0, not the
        // result index 1.
        Screens.card(main, 1).itemView.performClick();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(0, started.getIntExtra("Position", -1));
        // Opening a note from the results shows all three notes again.
        assertEquals(3, Screens.titles(main).size());

        search(main, "milk");
        // Records which rows are redrawn after the swipe dialog is dismissed.
        List<Integer> redrawn = new ArrayList<>();
        ((RecyclerView) main.findViewById(R.id.notes)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        redrawn.add(positionStart);
                    }
                });
        // Card 1 of the results is "Shopping". Dismissing the dialog must redraw only result row
        // 1.
        Screens.touchCallback(main).onSwiped(Screens.card(main, 1), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), redrawn);
        Screens.touchCallback(main).onSwiped(Screens.card(main, 1), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete removes "Shopping" from the results.
        assertEquals(Arrays.asList("Milkshake"), Screens.titles(main));
        search(main, " ");
        // A one-space query lists the remaining notes, so "Shopping" stays removed from the list.
        assertEquals(Arrays.asList("Milkshake", "Work"), Screens.titles(main));
    }

    @Test
    public void changeViewSwitchesLayoutAndIsRemembered() throws Exception {
        ActivityController<MainActivity> controller = Screens.launch();
        MainActivity main = controller.get();
        RecyclerView notes = main.findViewById(R.id.notes);
        // The default view is a two-column grid.
        assertTrue(notes.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(2, ((StaggeredGridLayoutManager) notes.getLayoutManager()).getSpanCount());
        MenuItem changeView = menuItem(main, R.id.change_view);
        Object gridIcon = changeView.getIcon();

        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.change_view, 0);
        // Change view switches to a list, changes the item's icon and turns the Linear View
        // setting on.
        assertTrue(notes.getLayoutManager() instanceof LinearLayoutManager);
        assertNotSame(gridIcon, changeView.getIcon());
        assertTrue(Settings.getOnOrOff(Settings.LINEAR_VIEW, main));

        controller.pause().stop().destroy();
        main = Screens.launch().get();
        // A new launch reads the setting and starts in the list view.
        assertTrue(((RecyclerView) main.findViewById(R.id.notes)).getLayoutManager() instanceof LinearLayoutManager);
    }
}
