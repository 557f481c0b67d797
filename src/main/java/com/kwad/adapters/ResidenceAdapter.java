package com.kwad.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kwad.model.Residence;

import java.util.List;

/**
 * Single-choice rows showing each residence's name.
 */
public class ResidenceAdapter extends ArrayAdapter<Residence> {

    public ResidenceAdapter(Context context, List<Residence> residences) {
        super(context, android.R.layout.simple_list_item_single_choice, residences);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is the platform's checkable text view; only its text is replaced.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
