/*
 * Hosts MyThingsToDoFragmentV2Ui in fragment_container under the things-to-do title, adding it
 * only on a fresh start, since a recreated activity gets its earlier fragment back from the
 * fragment manager.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.kwad.whatsbumpin.R;

public class MyThingsToDoActivityV2Ui extends KwadDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_things_to_do_v2_ui);
        setTitle(R.string.my_things_to_do);
        if (savedInstanceState == null) {
            MyThingsToDoFragmentV2Ui myThingsToDoFragmentV2Ui = new MyThingsToDoFragmentV2Ui();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment_container, myThingsToDoFragmentV2Ui);
            trans.commit();
        }
    }
}
