/*
 * Hosts the app's three screens (home, settings, about) in one container and switches between them
 * from a navigation drawer. Each switch fades in the new fragment, sets the toolbar title and
 * shows only the floating button that screen uses: add-note on home, share on about, none on
 * settings. The dark-theme setting picks the theme and the toolbar, button, drawer and status bar
 * colors. The saved language, if any, is applied to the base context before creation. Back from
 * any screen but home returns to home first.
 */
package com.solletix.mango.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.solletix.mango.R;
import com.solletix.mango.db.Settings;

public class MainActivity extends AppCompatActivity {

    /*Navigation Drawer*/
    private DrawerLayout drawerLayout;
    /**
     * Its item listener drives all fragment switching; whichTheme also recolors its background.
     */
    private NavigationView navigationView;
    /**
     * Links the drawer to the toolbar's navigation icon; it is synced in onPostCreate, so it must
     * exist before that runs.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;
    /**
     * Shown, hidden and made clickable as a pair, depending on which fragment is in the container.
     */
    private FloatingActionButton add_note, shareApp;
    /**
     * Reused for each switch; a new transaction is begun every time, since a committed one cannot
     * be committed again.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Held so each drawer selection and back press replaces the container with the same instance
     * instead of building a new one.
     */
    private HomeFragment homeFragment;
    private SettingsFragment settingsFragment;
    private AboutFragment aboutFragment;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled; no menu items exist to select.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the views inflated from the layout use it.
        if (Settings.getOnOrOff(Settings.DARK_THEME, this)) {
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_main);

        /*set up toolbar*/
        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("mango");
        setSupportActionBar(toolbar);
        add_note = findViewById(R.id.add_note);
        shareApp = findViewById(R.id.share_app);
        /*setting up fragments*/
        if (homeFragment == null && settingsFragment == null && aboutFragment == null) {
            homeFragment = new HomeFragment();
            settingsFragment = new SettingsFragment();
            aboutFragment = new AboutFragment();
        }
        /*fragment transaction*/
        if (savedInstanceState == null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, homeFragment);
            fragmentTransaction.commit();
        }
        /*Navigation Drawer*/
        drawerLayout = findViewById(R.id.main_screen);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // Registered as a listener so the toolbar icon follows the drawer as it opens and closes.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.
                OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Each case acts only when the container does not already hold that fragment type,
                // so choosing the current screen again commits nothing and only closes the drawer.
                switch (item.getItemId()) {
                    case R.id.home:
                        if (!(getSupportFragmentManager().findFragmentById(R.id.container)
                                instanceof HomeFragment)) {
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                                    android.R.anim.fade_out);
                            fragmentTransaction.replace(R.id.container, homeFragment);
                            fragmentTransaction.commit();
                            toolbar.setTitle("mango");
                            add_note.show();
                            add_note.setClickable(true);
                            shareApp.hide();
                            shareApp.setClickable(false);
                        }
                        break;
                    // Settings shows neither floating button.
                    case R.id.settings:
                        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof
                                SettingsFragment)) {
                            add_note.hide();
                            add_note.setClickable(false);
                            shareApp.hide();
                            shareApp.setClickable(false);
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                                    android.R.anim.fade_out);
                            fragmentTransaction.replace(R.id.container, settingsFragment);
                            fragmentTransaction.commit();
                            toolbar.setTitle(getString(R.string.toolbar_setting));
                        }
                        break;
                    // About is the only screen that shows the share button.
                    case R.id.about:
                        if (!(getSupportFragmentManager().findFragmentById(R.id.container)
                                instanceof AboutFragment)) {
                            add_note.hide();
                            add_note.setClickable(false);
                            shareApp.show();
                            shareApp.setClickable(true);
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                                    android.R.anim.fade_out);
                            fragmentTransaction.replace(R.id.container, aboutFragment);
                            fragmentTransaction.commit();
                            toolbar.setTitle(getString(R.string.about_mango));
                        }
                        break;
                    default:
                        break;
                }

                // Runs for every item, including the current screen and unknown ids.
                drawerLayout.closeDrawers();
                // Returning false tells NavigationView not to mark the item as selected in the
                // drawer.
                return false;
            }
        });

        /*finding out if is theme is dark*/
        whichTheme(Settings.getOnOrOff(Settings.DARK_THEME, MainActivity.this));
    }

    /**
     * Sets colors directly on the toolbar, add-note button, drawer and status bar. It reads those
     * view fields, so it must run after onCreate has found them, which is why it is called last
     * there.
     */
    public void whichTheme(boolean dark) {
        if (dark) {
            setTheme(R.style.DarkTheme);
            toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.dark_toolbar, null));
            add_note.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.
                    getColor(getResources(), R.color.dark_options, null)));
            navigationView.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.dark_nav, null));
            Window window = getWindow();
            // The status bar color set next only takes effect when the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.dark_statusBar,
                    null));
        } else {
            setTheme(R.style.AppTheme);
            toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.colorPrimary, null));
            add_note.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.
                    getColor(getResources(), R.color.options, null)));
            navigationView.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.white, null));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark,
                    null));
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate and state restore, so the icon matches whether the drawer was
        // restored open or closed.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Switches are not added to a back stack, so back is handled here: any screen but home
        // goes to home, with the same title and buttons as the drawer's home item.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment)) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.container, homeFragment);
            fragmentTransaction.commit();
            toolbar.setTitle("mango");
            add_note.show();
            add_note.setClickable(true);
            shareApp.hide();
            shareApp.setClickable(false);
        } else {
            // Only on home does back fall through to the default, which leaves the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // An empty language keeps the device locale; otherwise the base context is replaced by
        // LocaleHelper.wrap's result before onCreate, so getString returns text in that language.
        String lang = Settings.getLanguage(newBase);

            if (!lang.equals("")) {
                super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
            }
            else {
                super.attachBaseContext(newBase);
            }
    }
}
