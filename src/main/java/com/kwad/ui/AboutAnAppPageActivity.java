/*
 * Hosts the about screen within the drawer activity: it sets the layout and title, then places an
 * AboutAnAppFragment in fragment_container.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.kwad.whatsbumpin.R;

public class AboutAnAppPageActivity extends KwadDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_an_page);
        setTitle(R.string.label_about);
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            AboutAnAppFragment aboutAnAppV2Ui = new AboutAnAppFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.fragment_container, aboutAnAppV2Ui);
            trans.commit();
        }
    }
}
