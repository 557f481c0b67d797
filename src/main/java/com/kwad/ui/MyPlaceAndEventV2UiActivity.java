package com.kwad.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.kwad.whatsbumpin.R;

/**
 * Shows the user's events and places in the v2 list fragment.
 */
public class MyPlaceAndEventV2UiActivity extends KwadDrawerActivity {
    private KwadMyPlaceAndEventV2UiFragment listFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_place_and_event_v2_ui);
        setTitle(R.string.my_events_and_places);

        // A new fragment is added to fragment_container only on first creation; after a restore the
        // existing one is looked up by container id.
        if (savedInstanceState == null) {
            listFragment = new KwadMyPlaceAndEventV2UiFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment_container, listFragment);
            trans.commit();
        } else {
            listFragment = (KwadMyPlaceAndEventV2UiFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }
    }
}
