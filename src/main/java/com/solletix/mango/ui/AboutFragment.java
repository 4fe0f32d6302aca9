/*
 * Builds the about screen from the fragment_about layout and colors it for the dark theme when
 * that stored setting is on. onCreateView looks up the credit text views and the two cards, then
 * calls whichTheme, which needs every one of those fields already assigned. The share button is
 * not in this fragment's layout but in the host activity's. Its click handler opens a chooser to
 * send a plain-text message. Whenever the menu is built, it is emptied and the activity's app bar
 * is expanded.
 */
package com.solletix.mango.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletix.mango.R;
import com.solletix.mango.db.Settings;

/**
 * This fragment shows the about page of the main activity screen
 */
public class AboutFragment extends Fragment {

    /**
     * These view fields are set in onCreateView and read in whichTheme, so they stay null until
     * the view has been created.
     */
    private TextView startCredits;
    private TextView ptCredits;
    private TextView trCredits;
    private TextView esCredits;
    private TextView ruCredits;
    private TextView deCredits;
    private TextView arCredits;
    private TextView frCredits;
    private TextView devInfo;
    private CardView descCard;
    private CardView credCard;
    private CoordinatorLayout layout;
    private FloatingActionButton share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init the view as the one from the layout
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        layout = rootView.findViewById(R.id.about_layout);

        // Initialize credits variables
        startCredits = rootView.findViewById(R.id.start_credits);
        ptCredits = rootView.findViewById(R.id.pt_credits);
        trCredits = rootView.findViewById(R.id.tr_credits);
        esCredits = rootView.findViewById(R.id.es_credits);
        ruCredits = rootView.findViewById(R.id.ru_credits);
        deCredits = rootView.findViewById(R.id.de_credits);
        arCredits = rootView.findViewById(R.id.ar_credits);
        frCredits = rootView.findViewById(R.id.fr_credits);
        devInfo = rootView.findViewById(R.id.dev_credit);

        // Get cards and apply dark theme (if its on)
        descCard = rootView.findViewById(R.id.main_description);
        credCard = rootView.findViewById(R.id.all_credits);
        // share is found through getActivity(), so the host activity must already hold a view with
        // id share_app; setting its click listener below replaces any listener set on that button
        // before.
        share = getActivity().findViewById(R.id.share_app);

        // Set theme
        whichTheme(Settings.getOnOrOff(Settings.DARK_THEME, getContext()));

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_about string, then a newline, then the app link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_about) + "\n" + "https://share.example/mango");
                sendIntent.setType("text/plain");
                // createChooser lets the user pick any app that handles ACTION_SEND with type
                // text/plain.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_this_app)));
            }
        });

        // There is an options menu here
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear the menu since it is not used here and make the actionbar show again
        menu.clear();
        // app_bar belongs to the activity; setExpanded(true) opens the toolbar again if an earlier
        // screen left it collapsed.
        AppBarLayout activeToolbar = getActivity().findViewById(R.id.app_bar);
        activeToolbar.setExpanded(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With dark on, the background, every credit text, the developer text, both cards and the
     * share button are recolored. With dark off, only the share button tint is set, and the other
     * views keep their layout colors.
     */
    private void whichTheme(boolean dark) {
        if (dark) {
            // Set background color as dark
            layout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.dark_background, null));

            // Set the start credits color through all the view
            ptCredits.setTextColor(Color.WHITE);
            trCredits.setTextColor(Color.WHITE);
            esCredits.setTextColor(Color.WHITE);
            deCredits.setTextColor(Color.WHITE);
            arCredits.setTextColor(Color.WHITE);
            ruCredits.setTextColor(Color.WHITE);
            frCredits.setTextColor(Color.WHITE);
            startCredits.setTextColor(Color.WHITE);

            // Developer info color
            devInfo.setTextColor(Color.WHITE);

            // Set both description and credits cards view to be dark
            descCard.setCardBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.dark_nav, null));
            credCard.setCardBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.dark_nav, null));
            // Because the share button belongs to the activity, its tint is set in both branches,
            // so it gets a set color whichever theme is on.
            share.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.dark_options, null)));
        } else {
            share.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.options, null)));
        }
    }
}
