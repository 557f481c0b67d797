/*
 * Supplies a fixed list of nine place categories to a list, where one index picks a category's
 * display name, its id string, its small icon and its big icon from parallel arrays. The selection
 * is kept as a category id rather than a position. Callers store it with setSelectedCatIdForPlace
 * and read it back as an id or mapped back to a name by scanning the id array. Once
 * setIsEventOrPlace has been given a non-null value, getView draws the selected row with the big
 * icon at near-full opacity and fades every other row. All four parallel arrays must keep the same
 * length and order.
 */
package com.kwad.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

public class CategoryPlaceFilterAdapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private boolean isPlace;
    private int optionCount = 0;
    private Context context;
    private String isEventOrPlace;
    private String selectedCatId;

    /**
     * Display names, indexed in step with placeCategoryIds, placeIcons and placeIconsBig, so
     * position i means the same category in each.
     */
    String[] places = new String[]{"Food", "Coffee", "Bar", "Music", "Sports", "School", "Outdoor", "General", "Place"};
    /**
     * Category id for each entry of places, in the same order. getCategoryId, the name lookups and
     * the row highlight all match against this array.
     */
    public static String[] placeCategoryIds =
            new String[]{"54b83a2be4b06b211e892743", "54b83a2be4b06b211e892745", "54b83a2be4b06b211e892747", "54b83a2be4b06b211e892749", "54b83a2be4b06b211e89274b", "54b83a2be4b06b211e89274d", "54b83a2be4b06b211e892753", "54b83a2be4b06b211e892755", "54d56cceeca14131c5fb3d9c"};
    int[] placeIcons =
            {R.drawable.icon_add_food_colored, R.drawable.icon_add_coffee_colored, R.drawable.icon_add_barpub_colored, R.drawable.icon_add_music_colored, R.drawable.icon_add_sports_colored, R.drawable.icon_add_school_colored, R.drawable.icon_add_outdoor_colored, R.drawable.icon_add_event_colored, R.drawable.icon_add_house_colored};

    int[] eventIconsBig =
            {R.drawable.icon_add_food_colored_big, R.drawable.icon_add_coffee_colored_big, R.drawable.icon_add_barpub_colored_big, R.drawable.icon_add_music_colored_big, R.drawable.icon_add_sports_colored_big, R.drawable.icon_add_school_colored_big, R.drawable.icon_add_party_colored_big, R.drawable.icon_add_cluborg_colored_big, R.drawable.icon_add_outdoor_colored_big, R.drawable.icon_add_event_colored_big};
    int[] placeIconsBig =
            {R.drawable.icon_add_food_colored_big, R.drawable.icon_add_coffee_colored_big, R.drawable.icon_add_barpub_colored_big, R.drawable.icon_add_music_colored_big, R.drawable.icon_add_sports_colored_big, R.drawable.icon_add_school_colored_big, R.drawable.icon_add_outdoor_colored_big, R.drawable.icon_add_event_colored_big, R.drawable.icon_add_house_colored_big};

    public CategoryPlaceFilterAdapter(Context context) {
        super(context, R.layout.list_category_item_options_filter);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Set to nine here; enablePlaceMode sets the same value again.
        this.optionCount = places.length;


    }

    /**
     * The rows are fixed, so the position-based ids that ArrayAdapter hands out never change
     * meaning.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The super constructor is given no objects, so the ArrayAdapter's own list is empty; rows
     * appear only because getCount and getItem read places directly.
     */
    @Override
    public int getCount() {
        return places.length;
    }

    public String getSelectedPlaceName(int position) {

        return places[position];

    }


    /**
     * A null id falls back to the first category, so the selection is never null after this call.
     */
    public void setSelectedCatIdForPlace(String selectedCatId) {
        this.selectedCatId = selectedCatId;
        if (this.selectedCatId == null) {
            this.selectedCatId = placeCategoryIds[0];
        }
    }

    /**
     * Linear scan of the id array. It returns "" when the stored id matches no entry, including
     * when it is null, since equals(null) is false.
     */
    public String getSelectedPlacetNameThroughCatId() {

        int size = placeCategoryIds.length;
        for (int i = 0; i < size; i++) {
            if (placeCategoryIds[i].equals(selectedCatId)) {
                return places[i];
            }
        }
        return "";

    }

    /**
     * Behaves exactly like getSelectedPlacetNameThroughCatId above.
     */
    public String getSelectedPlaceNameThroughCatId() {

        int size = placeCategoryIds.length;
        for (int i = 0; i < size; i++) {
            if (placeCategoryIds[i].equals(selectedCatId)) {
                return places[i];
            }
        }
        return "";

    }


    @Override
    public String getItem(int position) {
        return places[position];
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_category_item_options_filter, parent, false);
            holder = new ViewHolder();
            holder.textCat = (TextView) convertView.findViewById(R.id.textCat);
            holder.imageForCat = (ImageView) convertView.findViewById(R.id.imageForCat);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set the Text for the Views from corresponding Arrays.
        holder.textCat.setText(places[position]);
        // The small icon is set first so that rows keep a valid icon when highlighting is off.
        holder.imageForCat.setImageResource(placeIcons[position]);


        // Highlighting only happens after setIsEventOrPlace has stored a non-null value. The value
        // itself is never compared, only null-checked.
        if (isEventOrPlace != null) {
            {
                // With no selection, the first category ("Food") is the one highlighted.
                if (selectedCatId == null) {
                    selectedCatId = placeCategoryIds[0];
                }

                // Only the array entry is trimmed; the stored id must match it exactly. For
                // example, if the id at index 2 is selected, row 2 ("Bar") gets alpha 0.9 and the
                // big icon, and the other eight rows get alpha 0.2 and small icons.
                if (selectedCatId.equals(placeCategoryIds[position].trim())) {

                    convertView.setAlpha((float) 0.9);
                    holder.textCat.setText(places[position]);
                    //Change Style of ImageView
                    holder.imageForCat.setImageResource(placeIconsBig[position]);


                } else {
                    holder.textCat.setText(places[position]);
                    holder.imageForCat.setImageResource(placeIcons[position]);
                    convertView.setAlpha((float) .20);
                }

            }
        }

        return convertView;
    }

    /**
     * notifyDataSetChanged makes the list call getView again, so the highlight state is redrawn.
     */
    public void enablePlaceMode() {
        this.isPlace = true;
        this.optionCount = places.length;
        this.notifyDataSetChanged();
    }

    public String getCategoryId(int position) {
        return placeCategoryIds[position];
    }

    public void setIsEventOrPlace(String option) {
        isEventOrPlace = option;

        enablePlaceMode();
    }

    private class ViewHolder {
        TextView textCat;
        ImageView imageForCat;

    }


    /**
     * Returns the first id for a null or empty selection without storing it.
     * setSelectedCatIdForPlace is what stores the default.
     */
    public String getSelectedCatId() {


        if (selectedCatId == null || selectedCatId.equalsIgnoreCase("")) {
            return placeCategoryIds[0];
        } else return selectedCatId;
    }

}
