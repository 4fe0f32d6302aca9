package com.solletix.mango.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solletix.mango.R;
import com.solletix.mango.contentprovider.DBHandler;
import com.solletix.mango.db.Note;
import com.solletix.mango.db.Settings;

import java.util.ArrayList;

import static com.solletix.mango.db.Constants.COLOR_COL;
import static com.solletix.mango.db.Constants.CONTENT_COL;
import static com.solletix.mango.db.Constants.DATE_COL;
import static com.solletix.mango.db.Constants.POSITION_COL;
import static com.solletix.mango.db.Constants.TITLE_COL;

/**
 * Responsible to showing all the notes which the user added
 * to the note list.
 * Implements OnNoteClickCallback to handle click events in
 * the notes list.
 */
public class HomeFragment extends Fragment implements OnNoteClickCallback, LoaderManager.LoaderCallbacks {

    /**
     * Notes are kept newest first, so list index i always maps to the database row whose Position
     * is notes.size() - 1 - i. With 5 notes, index 0 is Position 4 and index 4 is Position 0.
     * Every position conversion below relies on this.
     */
    private View view;

    private MenuItem searchItem;
    private MenuItem changeView;

    private NoteAdapter noteListAdapter;

    private Boolean isSearchHappen = false;
    private String searchText = "";

    private RecyclerView noteList;
    private ArrayList<Note> notes; // Notes to display
    private ArrayList<Note> searchedNotes;
    private FloatingActionButton addNote;
    private Snackbar undoMessage;

    private TextView showEmpty;

    private boolean alertDialogs = true;
    private boolean linearView = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        if (notes == null) {
            notes = new ArrayList<>();
        }

        noteList = view.findViewById(R.id.notes);
        linearView = Settings.getOnOrOff(Settings.LINEAR_VIEW, getContext());

        // Setting notes list to the home screen and being able to move and get rid of notes
        noteList.setItemAnimator(new DefaultItemAnimator());
        noteList.setHasFixedSize(true);

        // Binding the adapter with the notes list
        noteListAdapter = new NoteAdapter(notes, this);
        noteList.setAdapter(noteListAdapter);

        showEmpty = view.findViewById(R.id.empty);

        // notes is a field and can outlive the view. Loading happens only when it is empty,
        // otherwise the notes would be added a second time. Each load is a new one, because
        // onLoadFinished closes the cursor that a kept loader would hand over again.
        if (notes.size() == 0) {
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            updateEmptyLabel();
        }

        alertDialogs = Settings.getOnOrOff(Settings.ALERT_DIALOGS, getContext());

        // Add new note to the notes list with the floating button
        addNote = getActivity().findViewById(R.id.add_note);
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentAdd = new Intent(getActivity(), NoteActivity.class);
                // The new note takes Position notes.size(), one past the highest existing
                // Position. Index 0 of the list then maps to it.
                intentAdd.putExtra("Position", notes.size());
                intentAdd.putExtra("Code", NoteActivity.ADD_CODE);
                startActivityForResult(intentAdd, NoteActivity.ADD_CODE);
            }
        });

        // Will handle the button move when scroll the notes list
        // that will prevent the button to cover some notes
        noteList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addNote.show();
                    addNote.setClickable(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the button on scrolling down, or on scrolling up while it is visible. It
                // is shown again once scrolling stops.
                if (dy > 0 || (dy < 0 && addNote.isShown())) {
                    addNote.hide();
                    addNote.setClickable(false);
                }
            }
        });

        // Getting callbacks from the class ItemTouchHelper so
        // moving, or deleting notes will be differently
        ItemTouchHelper.Callback noteCallback = new ItemTouchHelper.Callback() {
            // Use flexible values for detecting start position drag and end position
            int dragFromPosition = -1;
            int dragToPosition = -1;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Which direction allow movements
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // When item moving, notify the adapter for changes accordingly
                dragFromPosition = viewHolder.getAdapterPosition();
                dragToPosition = target.getAdapterPosition();
                moveItem(dragFromPosition, dragToPosition);
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // While a note is dragged or swiped it is dimmed and cannot be clicked. clearView
                // restores both.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setClickable(false);
                    viewHolder.itemView.setAlpha(0.5f);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int pos = viewHolder.getAdapterPosition();

                // Check if while search has search, works for swipe too
                if (isSearchHappen) {
                    // While filtering, the adapter position indexes searchedNotes. It is mapped
                    // back to the index in notes that syncSearch stored.
                    pos = searchedNotes.get(viewHolder.getAdapterPosition()).getPosition();
                }

                // When destroying notes, would you ask for user action
                final int position = pos;

                // On swipe will handle note destroying
                if (alertDialogs) {
                    View checkBoxView = View.inflate(getActivity(), R.layout.checkbox, null);
                    CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox_notify);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Checking the box flips the setting and saves it, so later swipes
                            // delete without asking.
                            alertDialogs = !alertDialogs;
                            Settings.setOnOrOff(Settings.ALERT_DIALOGS, alertDialogs, getContext());
                        }
                    });

                    checkBox.setText(getString(R.string.checkbox));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(makeHeadLine(notes.get(position).getTitle()));
                    builder.setView(checkBoxView);
                    builder.setCancelable(false);

                    builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteOnSwipe(position);
                        }
                    });

                    builder.setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Redraws the swiped-away item so it returns to its place when
                            // deletion is declined. Its place is in the list shown, which is
                            // searchedNotes while filtering.
                            noteListAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                        }
                    });

                    builder.show();
                } else {
                    deleteOnSwipe(position);
                }
            }

            // Will affect the item animation while moving and deleting a note
            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Fade out the view as it is swiped out of the parent's bounds
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // Fades with swipe distance. With a width of 400 and dX of 100, alpha is 1 -
                    // 100/400 = 0.75. It reaches 0 at a full-width swipe.
                    float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
                    viewHolder.itemView.setAlpha(alpha);
                    viewHolder.itemView.setTranslationX(dX);
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // Affects after drop the item while move, or stop to delete
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setAlpha(1.0f);

            }

            @Override
            public boolean isLongPressDragEnabled() {
                boolean enable = false;

                // Only if there more then one note in the notes list, you able
                // to move them up and down.
                if (notes.size() > 1) {

                    // Do not allow moving notes while search filtering
                    if (isSearchHappen) {
                        Toast.makeText(getActivity(), getString(R.string.drag_while_search), Toast.LENGTH_SHORT).show();
                    } else {
                        // The search bar is collapsed when a drag starts.
                        searchItem.collapseActionView();
                        enable = true;
                    }
                }
                return enable;
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(noteCallback);
        itemTouchHelper.attachToRecyclerView(noteList);

        // Changes the view color is user dark theme is on or off
        whichTheme(Settings.getOnOrOff(Settings.DARK_THEME, getContext()));


        // Lets the options menu appear in the toolbar
        setHasOptionsMenu(true);

        return view;
    }


    @Override
    public void onPause() {
        // Dismissing here fires onDismissed without the undo action, so a pending delete reaches
        // the database before the screen is left.
        if (undoMessage != null && undoMessage.isShown()) {
            undoMessage.dismiss();
        }
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is the fallback when no Position extra is present.
        int position = data.getIntExtra("Position", -1);
        // A home screen made again while the editor was open is still loading its notes, and that
        // load already holds the change, so the list is left to it.
        boolean loading = getActivity().getSupportLoaderManager().hasRunningLoaders();

        // The request code is the editor's mode, matching the startActivityForResult calls.
        if (!loading && resultCode == Activity.RESULT_OK
                && (requestCode == NoteActivity.ADD_CODE || requestCode == NoteActivity.EDIT_CODE)) {

            getNote(position, requestCode);

        } else if (requestCode == NoteActivity.ADD_CODE && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), getString(R.string.not_added), Toast.LENGTH_SHORT).show();

        } else if (!loading && requestCode == NoteActivity.EDIT_CODE && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling an edit removes the note. The provider has already moved the following
            // rows back, so only the list shrinks; its size is then one less.
            notes.remove((notes.size() - 1) - position);
            noteListAdapter.notifyItemRemoved(notes.size() - position);
        }

        updateEmptyLabel();
    }


    private void updateEmptyLabel() {
        // Three cases: no notes at all, no matches for the filter, or items to show, which clears
        // the label.
        if (!isSearchHappen && notes.size() == 0) {
            showEmpty.setText(R.string.empty);
        } else if (isSearchHappen && searchedNotes.size() == 0) {
            showEmpty.setText(R.string.not_found);
        } else {
            showEmpty.setText("");
        }
    }


    /**
     * Change notes position while moving them up of down
     * using drag and drop, by updating the global notes list
     * and notify the adapter for the changes made.
     *
     * @param dragFromPosition
     * @param dragToPosition
     */
    private void moveItem(int dragFromPosition, int dragToPosition) {
        if (notes.size() > 1) {
            // The database rows are rewritten before the list is reordered, because organizeNotes
            // reads notes at their pre-move indices.
            organizeNotes(dragFromPosition, dragToPosition);
            Note tempNote = new Note(notes.get(dragFromPosition));
            notes.remove(dragFromPosition);
            notes.add(dragToPosition, tempNote);

            // Notify the adapter for the changes made
            noteListAdapter.notifyItemMoved(dragFromPosition, dragToPosition);
        }
    }


    /**
     * Handle the note headline, if the title note is too
     * long then the headline gonna show only the first 14 characters,
     * by cut down the rest.
     *
     * @param headline the headline to show
     * @return the fixed headline to show
     */
    private String makeHeadLine(String headline) {
        String temp;
        // Titles longer than 15 characters show only their first 14 characters plus an ellipsis. A
        // 20-character title shows 14, while exactly 15 characters are shown in full.
        if (headline.length() > 15) {
            temp = "\"" + headline.substring(0, 14) + "\"... " + getString(R.string.headline);
        } else if (headline.equals("")) {
            temp = getString(R.string.when_empty_title) + " " + getString(R.string.headline);
        } else {
            temp = "\"" + headline + "\" " + getString(R.string.headline);
        }
        return temp;
    }


    /**
     * Delete the note from the note list when swipe left or right.
     *
     * @param position the position to delete
     */
    public void deleteOnSwipe(final int position) {
        final Note note = notes.get(position);
        // The swiped note's Position, taken now: a later swipe shrinks the list again before this
        // bar is dismissed.
        final int notePosition = (notes.size() - 1) - position;
        notes.remove(position);

        noteListAdapter.notifyItemRemoved(position);

        // Rebuilds the filter so that searchedNotes and the stored positions match the shrunk
        // list.
        if (isSearchHappen) {
            syncSearch(searchText);
        }
        updateEmptyLabel();

        // Handle if user changed his mind and doesn't want to delete a note
        undoMessage = Snackbar.make(getActivity().findViewById(R.id.showing_screen), R.string.note_deleted, Snackbar.LENGTH_LONG);
        undoMessage.setAction(R.string.undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo puts the same Note object back at its old index.
                notes.add(position, note);
                noteListAdapter.notifyItemInserted(position);

                if (isSearchHappen) {
                    syncSearch(searchText);
                }
            }
        });

        // If the snack bar is dismissed and the user don't press undo
        // that will remove the note permanently
        undoMessage.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (event != DISMISS_EVENT_ACTION) {
                    // Undo dismisses with DISMISS_EVENT_ACTION, so the row is kept.
                    getActivity().getContentResolver().delete(DBHandler.CONTENT_URI, POSITION_COL + " = ?", new String[] { ""+ notePosition });
                }
            }
        });

        undoMessage.show();
    }


    /**
     * Will reset the filter note list,
     * and close and clean the search bar.
     */
    public void closeSearchBar() {
        // Resets the adapter to the full list and clears the search state, so positions from the
        // adapter are list indices again.
        searchItem.collapseActionView();
        noteListAdapter.resetFilter(notes);
        isSearchHappen = false;
        searchText = "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the items from being added twice when the menu is created again.
        menu.clear();
        inflater.inflate(R.menu.menu, menu);

        // Set action to the search bar item button
        searchItem = menu.findItem(R.id.search);

        // Initialize and synchronous while user typing the search word
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                syncSearch(newText);
                searchText = newText;
                return true;
            }
        });

        searchView.setQueryHint(getString(R.string.search_hint));

        // Set the notes view to linear list or grid according to user action
        // and saves it to the settings.
        changeView = menu.findItem(R.id.change_view);

        // Must come after changeView is assigned, because the icon is set on it. This is also the
        // first point where noteList gets a layout manager.
        changeNotesView();

        changeView.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                linearView = !linearView;

                changeNotesView();

                // Saves the new value to the settings
                Settings.setOnOrOff(Settings.LINEAR_VIEW, linearView, getContext());

                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Will search in the notes list according to the word
     * the user has entered.
     *
     * @param newText String to searched
     */
    private void syncSearch(String newText) {
        // An empty or whitespace-only query clears the filter instead of matching every note.
        if (newText.equals("") || newText.trim().isEmpty()) {
            noteListAdapter.resetFilter(notes);
            isSearchHappen = false;
        } else {
            // Matching ignores case and looks at both title and content.
            String query = newText.toLowerCase();
            searchedNotes = new ArrayList<>();
            Note note;

            for (int i = 0; i < notes.size(); i++) {
                note = notes.get(i);
                String title = note.getTitle().toLowerCase();
                String content = note.getContent().toLowerCase();

                if (title.contains(query) || content.contains(query)) {
                    // Stored so that swipe and edit can map a filtered row back to its index in
                    // notes. This changes the shared Note object itself.
                    note.setPosition(i); // Saves the original position
                    searchedNotes.add(note);
                }
            }
            noteListAdapter.setFilter(searchedNotes);
            isSearchHappen = true;
        }

        // Handle if notes note not found anymore
        updateEmptyLabel();
    }


    /**
     * Check if user wants to see the dark them
     * on the home page.
     *
     * @param dark True of False
     */
    private void whichTheme(boolean dark) {
        CoordinatorLayout layout = view.findViewById(R.id.home_layout);
        if (dark) {
            // Only the dark color is set here. Otherwise the layout keeps its own background.
            layout.setBackgroundColor(Color.parseColor("#37474F"));
        }
    }


    /**
     * Show the notes according to user action
     * Will turn the view to linear list or grid type.
     */
    private void changeNotesView() {
        // Will show the notes view according to users action
        if (linearView) {
            // The icon shows the layout the user would switch to, not the current one.
            changeView.setIcon(R.mipmap.grid_view);
            noteList.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            changeView.setIcon(R.mipmap.linear_list);
            // The grid shows two columns of varying height.
            noteList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
    }


    /**
     * Get the note from the database, and
     * display them in the note list.
     *
     */
    private void getNote(int position, int code) {
        Cursor cursor = getActivity()
                .getContentResolver()
                .query(
                        DBHandler.CONTENT_URI,
                        null,
                        POSITION_COL + " = ?",
                        new String[] { position + "" },
                        null);

        try {
            Note note = null;

            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex(TITLE_COL));
                String content = cursor.getString(cursor.getColumnIndex(CONTENT_COL));
                String color = cursor.getString(cursor.getColumnIndex(COLOR_COL));
                String date = cursor.getString(cursor.getColumnIndex(DATE_COL));

                note = new Note(title, content, color, date);
            }

            if (code == NoteActivity.ADD_CODE) {
                // New notes go to index 0 so that the newest note shows first, which keeps the
                // Position mapping intact.
                notes.add(0, note);
                noteListAdapter.notifyItemInserted(0);

            } else if (code == NoteActivity.EDIT_CODE) {
                // An edited note is replaced in place at the index that matches its Position.
                notes.set((notes.size() - 1) - position, note);
                noteListAdapter.notifyItemChanged(((notes.size() - 1) - position));
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Organize the note's position in the sql database
     * while moving the note with drag and drop.
     *
     * @param from the first position in the list
     * @param to the last position in the list
     */
    private void organizeNotes(int from, int to) {
        if (from < to) {
            for (int i = from + 1; i <= to; i++) {
                // A note dragged down pushes each note between from + 1 and to up one index, so
                // its contents are written to the row for index i - 1. The loop must run before
                // the list itself changes, because it reads the notes at their old indices.
                updateNote(notes.get(i), (notes.size() - 1) - (i - 1));
            }
        } else {
            for (int i = from - 1; i >= to; i--) {
                updateNote(notes.get(i), (notes.size() - 1) - (i + 1));
            }
        }
        // The dragged note ends at index to. Example with 4 notes moving index 0 to 2: notes[1]
        // goes to Position 3, notes[2] to Position 2, and notes[0] to Position 1.
        updateNote(notes.get(from), (notes.size() - 1) - to);
    }


    /**
     * Updates the notes position on the database
     * while moving the note up or down.
     *
     * @param note the note to update
     * @param position the notes new position to the sql database
     */
    private void updateNote(Note note, int position) {
        // The row at the given Position keeps its Position and gets the note's contents. A move
        // therefore rewrites contents instead of renumbering rows.
        ContentValues values = new ContentValues();
        values.put(TITLE_COL, note.getTitle());
        values.put(CONTENT_COL, note.getContent());
        values.put(COLOR_COL, note.getColor());
        values.put(DATE_COL, note.getDate());

        getActivity().getContentResolver().update(DBHandler.CONTENT_URI, values, POSITION_COL + " = ?", new String[] { "" + position });
    }


    /**
     * Implemented interface method that is been
     * called when the user clicks on the note for editing.
     *
     * @param position the note position
     */
    @Override
    public void clickToEditListener(int position) {
        // If search is on will get the original position from
        // the global array list
        if (isSearchHappen) {
            // Maps a filtered row back to its index in notes before converting it to a database
            // Position.
            position = searchedNotes.get(position).getPosition();
        }

        Intent intentEdit = new Intent(getActivity(), NoteActivity.class);
        intentEdit.putExtra("Code", NoteActivity.EDIT_CODE);
        // Converts the list index to a database Position. With 5 notes, index 0 is sent as 4.
        intentEdit.putExtra("Position", (notes.size() - 1) - position);
        startActivityForResult(intentEdit, NoteActivity.EDIT_CODE);

        // While returning to the page on edit mode, clears the search
        closeSearchBar();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String[] projection = {
                TITLE_COL,
                CONTENT_COL,
                COLOR_COL,
                DATE_COL };

        return new CursorLoader(getContext(), DBHandler.CONTENT_URI, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = null;

        if (data instanceof Cursor) {
            cursor = (Cursor) data;
            try {

                // Reading from last to first puts the highest Position at index 0, which matches
                // the newest-first order.
                if (!cursor.isClosed() && cursor.moveToLast()) {
                    // Fetch the notes from the database and add them to the notes list
                    do {
                        String title = cursor.getString(cursor.getColumnIndex(TITLE_COL));
                        String content = cursor.getString(cursor.getColumnIndex(CONTENT_COL));
                        String color = cursor.getString(cursor.getColumnIndex(COLOR_COL));
                        String date = cursor.getString(cursor.getColumnIndex(DATE_COL));

                        notes.add(new Note(title, content, color, date));

                        noteListAdapter.notifyItemInserted(notes.size() - 1);
                    } while (cursor.moveToPrevious());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                // Runs even after an SQLiteException, so the cursor is always closed and the empty
                // label always refreshed.
                cursor.close();
                updateEmptyLabel();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
