/*
 * Edits one note, which is tied to a row through its position value. With no extras the note is
 * new, and its position is the current row count. With extras, position and mode come from the
 * intent and the row is loaded by a CursorLoader keyed by that position. The note is saved on back
 * and on pause. Delete removes the row and returns the position with RESULT_CANCELED. The
 * toDelete, isBackPress and whatCode fields are shared by these paths, so a note is never saved
 * after it was deleted and never inserted twice. One of seven color buttons sets a hex string.
 * changeColor maps that string to the background, toolbar and status bar, and the same string is
 * stored with the note.
 */
package com.solletix.mango.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solletix.mango.R;
import com.solletix.mango.contentprovider.DBHandler;
import com.solletix.mango.db.Note;
import com.solletix.mango.db.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.solletix.mango.db.Constants.COLOR_COL;
import static com.solletix.mango.db.Constants.CONTENT_COL;
import static com.solletix.mango.db.Constants.DATE_COL;
import static com.solletix.mango.db.Constants.POSITION_COL;
import static com.solletix.mango.db.Constants.TITLE_COL;

public class NoteActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Read from the "Code" extra; any other value, such as the -1 default, matches no branch in
     * onCreate, onBackPressed or onPause.
     */
    public static final int ADD_CODE = 1;
    public static final int EDIT_CODE = 2;
    /*not all the method gets to be called when finishing*/
    private boolean toDelete = false;
    /*if press is from back button*/
    private boolean isBackPress = false;
    /*if show them*/
    private boolean alertDialogs = true;
    /*options*/
    private EditText editTitle, editContent;
    /**
     * The seven color choices; hidden and not clickable until the colors button opens them.
     */
    private FloatingActionButton red, blue, green, orange, yellow, white, purple;
    /**
     * Its background shows the note's chosen color.
     */
    private CoordinatorLayout layout;
    /**
     * Hidden for new notes; for loaded notes the stored date is appended to its text.
     */
    private TextView lastEdited;
    /*animations*/
    private Animation jumpUp, jumpDown;
    /**
     * Starts at 0 until onCreate sets it. onPause switches ADD_CODE to EDIT_CODE after the first
     * insert, so later saves update that row instead of inserting another.
     */
    private int whatCode = 0;
    /*default color*/
    private String color = "#efebe9";
    /*default position*/
    private int position = -1;
    /**
     * Tracks whether the color buttons are shown; flipped after each open or close.
     */
    private Boolean isOpen = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_for_addtoolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the title and content joined by a newline as plain text through the system
        // chooser.
        if (item.getItemId() == R.id.add_share) {
            String title = editTitle.getText().toString();
            String content = editContent.getText().toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.sharing)));
        } else if (item.getItemId() == R.id.add_delete) {
            // With dialogs on, deletion waits for confirmation; with them off, the note is deleted
            // at once.
            if (alertDialogs) {
                /*checkbox toggles whether the dialog is shown again*/
                View view = View.inflate(this, R.layout.checkbox, null);
                CheckBox checkBox = view.findViewById(R.id.checkbox_notify);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Flips and stores the setting on each change, so ticking the box turns
                        // future dialogs off and unticking it turns them back on.
                        alertDialogs = !alertDialogs;
                        Settings.setOnOrOff(Settings.ALERT_DIALOGS, alertDialogs, NoteActivity.this);
                    }
                });
                checkBox.setText(getString(R.string.checkbox));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.when_empty_title) + " " + getString(R.string.headline));
                builder.setView(view);
                // Not cancelable, so only the two buttons close it.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes this note's row through the provider, matched by its position.
                        getContentResolver().delete(DBHandler.CONTENT_URI, POSITION_COL, new String[]{position + ""});
                        /*back to home screen*/
                        Intent intentDismiss = new Intent();
                        /*position of the deleted note for the caller*/
                        intentDismiss.putExtra("Position", position);
                        setResult(RESULT_CANCELED, intentDismiss);
                        // Starts false, so this sets it; the onPause that follows finish then
                        // skips saving the note just deleted.
                        toDelete = !toDelete;
                        finish();
                    }
                });
                // Dismiss only closes the dialog; the note is kept.
                builder.setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();

            } else {
                getContentResolver().delete(DBHandler.CONTENT_URI, POSITION_COL, new String[]{position + ""});
                /*back to home screen*/
                Intent intentDelete = new Intent();
                /*position of the deleted note for the caller*/
                intentDelete.putExtra("Position", position);
                setResult(RESULT_CANCELED, intentDelete);
                toDelete = !toDelete;
                finish();
            }
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout uses the dark theme.
        if (Settings.getOnOrOff(Settings.DARK_THEME, this)) {
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_note);

        /*Add Note toolbar*/
        Toolbar toolbar = this.findViewById(R.id.add_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        /*dealing with rtl or ltr*/
        Configuration configuration = getResources().getConfiguration();
        int layoutDirection = configuration.getLayoutDirection();

        // A right-to-left layout gets the mirrored back arrow.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            toolbar.setNavigationIcon(R.mipmap.arrow_back_rtl);
        } else {
            toolbar.setNavigationIcon(R.mipmap.arrow_back_ltr);
        }
        /*clicking on back arrow*/
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow saves through the same path as the system back button.
                onBackPressed();
            }
        });
        /*options*/
        editTitle = this.findViewById(R.id.edit_title);
        editContent = this.findViewById(R.id.edit_content);
        layout = this.findViewById(R.id.edit_screen);
        /*alert dialogs*/
        alertDialogs = Settings.getOnOrOff(Settings.ALERT_DIALOGS, this);

        lastEdited = findViewById(R.id.last_edited);
        /*is clicked or not*/
        Bundle bundle = getIntent().getExtras();
        // No extras means a new note: getNotesCount sets position to the row count, so with 5
        // notes stored the new one gets position 5.
        if (bundle == null) {
            whatCode = ADD_CODE;
            getNotesCount();
        } else {
            // Both default to -1; extras without "Code" leave whatCode at -1, so neither a new
            // note nor a load is set up.
            position = bundle.getInt("Position", -1);
            whatCode = bundle.getInt("Code", -1);
        }
        // A note that onPause already stored is edited, not added again, when the screen is made
        // again.
        if (savedInstanceState != null) {
            whatCode = savedInstanceState.getInt("Code", whatCode);
        }
        // A new note gets the default color and no last-edited label; an edited note's color and
        // date are applied in onLoadFinished.
        switch (whatCode) {
            case ADD_CODE:
                changeColor(color);
                lastEdited.setVisibility(View.GONE);
                break;
            case EDIT_CODE:
                /*editing note*/
                // A new load each time: onLoadFinished closes the cursor of an earlier one.
                getSupportLoaderManager().restartLoader(position, null, this);
                break;
        }
        /*colored notes*/
        FloatingActionButton colors = this.findViewById(R.id.colors);
        red = this.findViewById(R.id.red);
        blue = this.findViewById(R.id.blue);
        green = this.findViewById(R.id.green);
        orange = this.findViewById(R.id.orange);
        yellow = this.findViewById(R.id.yellow);
        white = this.findViewById(R.id.white);
        purple = this.findViewById(R.id.purple);
        /*animations to show and hide the color buttons*/
        jumpUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.jump_up);
        jumpDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.jump_down);

        /*choose colors*/
        colors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*show or hide the color buttons*/
                if (isOpen) {
                    closeFab();
                } else {
                    openFab();
                }

                // Flipped after the call, so the branch above reads the state from before the
                // click.
                isOpen = !isOpen;
            }
        });

        red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes one of the hex strings that changeColor maps to a toolbar
                // color.
                changeColor("#ef9a9a");
            }
        });

        blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor("#90caf9");
            }
        });

        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor("#81c784");
            }
        });

        orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor("#ffb74d");
            }
        });

        yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor("#dce775");
            }
        });

        white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor("#efebe9");
            }
        });

        purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor("#b47cff");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts false, so this sets it; the onPause that follows finish then skips a second save.
        isBackPress = !isBackPress;
        String title = editTitle.getText().toString();
        String content = editContent.getText().toString();
        // The note is stamped with today's date each time it is saved.
        String date = getCurrentDate();
        Note note = new Note(title, content, color, date);
        Intent intentSave = new Intent();
        intentSave.putExtra("Position", position);

        // After onPause has inserted a new note, whatCode is EDIT_CODE here, so back updates that
        // row rather than inserting again.
        if (whatCode == ADD_CODE) {
            // A new note is inserted only if the title or content is non-empty; a blank one
            // returns RESULT_CANCELED and nothing is stored.
            if (!title.equals("") || !content.equals("")) {
                addNote(note);
                setResult(RESULT_OK, intentSave);
                finish();
            } else {
                setResult(RESULT_CANCELED, intentSave);
                finish();
            }
        } else if (whatCode == EDIT_CODE) {
            // Edited notes are always updated, even when both fields are now empty.
            updateNote(note, position);
            setResult(RESULT_OK, intentSave);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /*saving notes on minimize*/
        /*code could be 2 only if it was saved*/
        if (!isBackPress && !toDelete) {
            String title = editTitle.getText().toString();
            String content = editContent.getText().toString();
            Note note = new Note(title, content, color, getCurrentDate());

            if (whatCode == ADD_CODE) {
                if (!title.equals("") || !content.equals("")) {
                    addNote(note);
                    // Switching the mode lets later pauses and back update the inserted row
                    // instead of inserting another copy.
                    whatCode = EDIT_CODE;
                }
            } else if (whatCode == EDIT_CODE) {
                updateNote(note, position);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so a recreated screen knows whether onPause already inserted the note.
        outState.putInt("Code", whatCode);
    }

    /*add note to the db*/
    private void addNote(Note note) {

        ContentValues values = new ContentValues();
        values.put(TITLE_COL, note.getTitle());
        values.put(CONTENT_COL, note.getContent());
        values.put(COLOR_COL, note.getColor());
        values.put(DATE_COL, note.getDate());
        // The position field ties the row to this note; the update, delete and load selections all
        // match on it.
        values.put(POSITION_COL, position);
        getContentResolver().insert(DBHandler.CONTENT_URI, values);

    }

    private void updateNote(Note note, int notePosition) {
        ContentValues values = new ContentValues();
        values.put(TITLE_COL, note.getTitle());
        values.put(CONTENT_COL, note.getContent());
        values.put(COLOR_COL, note.getColor());
        values.put(DATE_COL, note.getDate());
        // Updates every row whose position equals notePosition; the position column itself is left
        // unchanged.
        getContentResolver().update(DBHandler.CONTENT_URI, values,
                POSITION_COL + " = ?", new String[]{notePosition + ""});
    }

    /**
     * Each button is animated up, made visible and made clickable.
     */
    private void openFab() {
        red.startAnimation(jumpUp);
        red.setVisibility(View.VISIBLE);
        red.setClickable(true);
        blue.startAnimation(jumpUp);
        blue.setVisibility(View.VISIBLE);
        blue.setClickable(true);
        green.startAnimation(jumpUp);
        green.setVisibility(View.VISIBLE);
        green.setClickable(true);
        orange.startAnimation(jumpUp);
        orange.setVisibility(View.VISIBLE);
        orange.setClickable(true);
        yellow.startAnimation(jumpUp);
        yellow.setVisibility(View.VISIBLE);
        yellow.setClickable(true);
        white.startAnimation(jumpUp);
        white.setVisibility(View.VISIBLE);
        white.setClickable(true);
        purple.startAnimation(jumpUp);
        purple.setVisibility(View.VISIBLE);
        purple.setClickable(true);
    }

    /**
     * INVISIBLE keeps the buttons' layout space while they are hidden; clicks are also turned off.
     */
    private void closeFab() {
        red.startAnimation(jumpDown);
        red.setVisibility(View.INVISIBLE);
        red.setClickable(false);
        blue.startAnimation(jumpDown);
        blue.setVisibility(View.INVISIBLE);
        blue.setClickable(false);
        green.startAnimation(jumpDown);
        green.setVisibility(View.INVISIBLE);
        green.setClickable(false);
        orange.startAnimation(jumpDown);
        orange.setVisibility(View.INVISIBLE);
        orange.setClickable(false);
        yellow.startAnimation(jumpDown);
        yellow.setVisibility(View.INVISIBLE);
        yellow.setClickable(false);
        white.startAnimation(jumpDown);
        white.setVisibility(View.INVISIBLE);
        white.setClickable(false);
        purple.startAnimation(jumpDown);
        purple.setVisibility(View.INVISIBLE);
        purple.setClickable(false);
    }

    /* This method returns the current date */
    private String getCurrentDate() {
        // Two-digit day, month and year separated by slashes, formatted for the default locale.
        DateFormat df = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        return df.format(new Date());
    }


    private void changeColor(String nextColor) {
        /*change the status bar along side with the app bar*/
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Default toolbar color; any string matching no case, including the "#efebe9" white
        // default, keeps white_top.
        int res = R.color.white_top;

        switch (nextColor) {
            case "#ef9a9a":
                res = R.color.red_top;
                break;
            case "#90caf9":
                res = R.color.blue_top;
                break;
            case "#81c784":
                res = R.color.green_top;
                break;
            case "#ffb74d":
                res = R.color.orange_top;
                break;
            case "#dce775":
                res = R.color.yellow_top;
                break;
            case "#e0e0e0":
                res = R.color.white_top;
                break;
            case "#b47cff":
                res = R.color.purple_top;
                break;
        }
        // parseColor needs a well-formed color string such as "#ef9a9a"; a malformed stored color
        // would throw here.
        layout.setBackgroundColor(Color.parseColor(nextColor));
        // The action bar is null before setSupportActionBar runs, so the toolbar tint is applied
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ResourcesCompat.
                    getColor(getResources(), res, null)));
        }
        window.setStatusBarColor(ResourcesCompat.getColor(getResources(), res, null));
        // Stored last, so later saves write the color that was just applied.
        color = nextColor;
    }

    /*set the new note position*/
    private void getNotesCount() {
        // Counts every row; if the query returns a null cursor, position stays -1.
        String projection[] = {POSITION_COL};
        Cursor cursor = getContentResolver().query(DBHandler.CONTENT_URI, projection,
                null, null, null);
        if (cursor != null) {
            position = cursor.getCount();
            cursor.close();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // An empty language keeps the device locale; otherwise the context is wrapped before
        // creation so strings load in that language.
        String lang = Settings.getLanguage(newBase);

        if (!lang.equals("")){
            super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
        }
        else
            super.attachBaseContext(newBase);

    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation saves and finishes exactly like back.
        onBackPressed();
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        /*we've got here because we wanna edit a note*/
        String selection[] = {id + ""};
        return new CursorLoader(this, DBHandler.CONTENT_URI, null, POSITION_COL + " = ?", selection, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (data instanceof Cursor) {
            Note note = null;
            Cursor cursor = (Cursor) data;
            // Only the first matching row is read; with no match the fields stay empty and the
            // default look remains.
            if (cursor.moveToFirst()) {
                note = new Note(cursor.getString(cursor.getColumnIndex(TITLE_COL)),
                        cursor.getString(cursor.getColumnIndex(CONTENT_COL)),
                        cursor.getString(cursor.getColumnIndex(COLOR_COL)),
                        cursor.getString(cursor.getColumnIndex(DATE_COL)));
            }
            cursor.close();

            if (note != null) {
                editTitle.setText(note.getTitle());
                editContent.setText(note.getContent());
                color = note.getColor();
                String date = note.getDate();
                // A stored date is appended to the label's existing text; a missing or empty date
                // hides the label.
                if (date != null && !date.equals(""))
                    lastEdited.append(" " + date);
                else
                    lastEdited.setVisibility(View.GONE);
                // Applies the loaded color to the background, toolbar and status bar.
                changeColor(color);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
