package com.kwad.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.kwad.model.Interests;

/**
 * Checkable rows of interest names for a multiple-choice list. The adapter works on the
 * interests' own list, so add() also adds to it.
 */
public class InterestAdapter extends ArrayAdapter<String> {

    public InterestAdapter(Context context, Interests interests) {
        super(context, android.R.layout.simple_list_item_multiple_choice, interests.getList());
    }
}
