package com.kwad.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kwad.model.UniversitySingle;

import java.util.ArrayList;

/**
 * Single-choice rows showing each university's name.
 */
public class UniversityAdapter extends ArrayAdapter<UniversitySingle> {

    public UniversityAdapter(Context context, ArrayList<UniversitySingle> universities) {
        super(context, android.R.layout.simple_list_item_single_choice, universities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is the platform's checkable text view; only its text is replaced.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getname());
        return view;
    }
}
