/*
 * Supplies the rows of a share-options list, where each OptionItem holds a label and a drawable
 * resource id. getView inflates list_option_share and fills its label text and logo image from the
 * item at the given position.
 */
package com.kwad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

// This adapter lists the options for sharing
public class ShareOptionsAdapter extends ArrayAdapter<ShareOptionsAdapter.OptionItem> {

    private final Context context;
    private final ArrayList<OptionItem> values;

    public ShareOptionsAdapter(Context context, ArrayList<OptionItem> values) {
        super(context, R.layout.list_option_share, values);
        this.context = context;
        // getView reads rows from this list using the positions the superclass reports, so it must
        // be the same list passed to super.
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row its layout params but lets the list
        // view attach the returned row itself.
        View rowView = inflater.inflate(R.layout.list_option_share, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        OptionItem item = values.get(position);
        textView.setText(item.getOptionLabel());
        // OptionItem has no getter for the image id, so the nested class's private field is read
        // directly.
        imageView.setImageResource(item.optionImageResource);
        return rowView;
    }

    public static class OptionItem {
        private int optionImageResource;
        private String optionLabel;

        public String getOptionLabel() {
            return optionLabel;
        }

        public void setOptionLabel(String optionLabel) {
            this.optionLabel = optionLabel;
        }

        public void setOptionImageResource(int optionImageResource) {
            this.optionImageResource = optionImageResource;
        }
    }
}
