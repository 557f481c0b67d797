/*
 * ListView adapter that shows a list of SearchResponse results, one row per item, using the
 * item_event_place_notification layout. Each row's child views are looked up once by Holder and
 * cached in the row's tag, so recycled rows skip the lookups. getView hides the header and shows
 * the detail part, fills in the title, a time-range summary or "OPEN", a friends icon whose level
 * comes from the attending count, and a category icon chosen by ID. Every item reports an id of 0.
 */
package com.kwad.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.models.SearchResponse;
import com.kwad.ui.widget.CheckableRelativeLayout;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class MoreEventPlacesAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getView read it directly.
     */
    private ArrayList<SearchResponse> eventPlaces;
    private LayoutInflater inflater;
    private Context context;

    public MoreEventPlacesAdapter(ArrayList<SearchResponse> eventPlaces, Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.eventPlaces = eventPlaces;
        this.context = context;
    }

    @Override
    public int getCount() {
        return eventPlaces.size();
    }

    @Override
    public Object getItem(int position) {
        return eventPlaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position returns 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means nothing can be recycled, so a row is inflated and its Holder is
        // stored in the tag; recycled rows get the Holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_event_place_notification, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        SearchResponse detailItem = eventPlaces.get(position);
        // Set on every bind because a recycled row keeps whatever visibility it had before.
        holder.headerTitle.setVisibility(View.GONE);
        holder.detailLayout.setVisibility(View.VISIBLE);

        holder.eventPlaceTitle.setText(detailItem.getTitle());

        // Only the start time is checked; for example, a start of "8 PM" and an end of "11 PM"
        // give "8 PM - 11 PM  |  ", and an empty start gives the "OPEN" text instead.
        if (!TextUtils.isEmpty(detailItem.getFormattedStartTime())) {
            holder.eventPlaceSummary.setText(detailItem.getFormattedStartTime() + " - " + detailItem.getFormattedEndTime() + "  |  ");
        } else {
            holder.eventPlaceSummary.setText("OPEN   |   ");
        }

        updateAttendingCountLevel(detailItem, holder);
        setEventPlaceIconResource(detailItem.getCatId(), holder.eventPlaceIcon);
        return convertView;
    }

    private void updateAttendingCountLevel(SearchResponse item, Holder holder) {
        // Converts the attending count to an image level; level 0 hides the icon entirely.
        int friendCountLevel = getFriendsCountLevel(item.getAttending());
        if (friendCountLevel > 0) {
            // The level is passed to the icon's drawable, so that drawable is expected to change
            // its look by level.
            holder.friendsIcon.setImageLevel(friendCountLevel);
            holder.friendsIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendsIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Get the level (friends count) of the ImageView
     */
    private int getFriendsCountLevel(int numFriends) {
        // Ranges: 0 or less gives 0; 1 to 3 gives 1; 4 or 5 gives 2; 6 or more gives 3. For
        // example, 5 attending gives level 2.
        if (numFriends > 5) {
            return 3;
        } else if (numFriends >= 4) {
            return 2;
        } else if (numFriends >= 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Non-static so that its constructor can use the adapter's context to load fonts.
     */
    private class Holder {
        private ImageView eventPlaceIcon, friendsIcon;
        private TextView eventPlaceTitle, eventPlaceSummary, headerTitle;
        private CheckableRelativeLayout detailLayout;

        public Holder(View itemView) {
            eventPlaceIcon = (ImageView) itemView.findViewById(R.id.eventPlaceIcon);
            friendsIcon = (ImageView) itemView.findViewById(R.id.friendsIcon);
            eventPlaceTitle = (TextView) itemView.findViewById(R.id.eventPlaceTitle);
            eventPlaceSummary = (TextView) itemView.findViewById(R.id.eventPlaceLocation);
            headerTitle = (TextView) itemView.findViewById(R.id.tv_header);
            detailLayout = (CheckableRelativeLayout) itemView.findViewById(R.id.residenceListContent);

            // Fonts are set once, when a row is inflated, rather than on every bind, because
            // recycled rows keep their typeface.
            FontsUtil.getInstance(context).setTypeface(eventPlaceTitle, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(context).setTypeface(eventPlaceSummary, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(context).setTypeface(headerTitle, FontsUtil.Font.ARIAL_BOLD);
        }


    }


    /**
     * Chooses the row's category drawable: IDs are compared ignoring case, the first match wins,
     * any unlisted ID gets the fallback icon, and a null ImageView is skipped.
     */
    public void setEventPlaceIconResource(String categoryId, ImageView iconImageView) {
        if (iconImageView != null) {

            if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
                iconImageView.setImageResource(R.drawable.icon_add_school_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
                iconImageView.setImageResource(R.drawable.icon_add_party_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
                iconImageView.setImageResource(R.drawable.icon_add_food_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
                iconImageView.setImageResource(R.drawable.icon_add_coffee_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
                iconImageView.setImageResource(R.drawable.icon_add_barpub_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
                iconImageView.setImageResource(R.drawable.icon_add_music_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
                iconImageView.setImageResource(R.drawable.icon_add_sports_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
                iconImageView.setImageResource(R.drawable.icon_add_outdoor_colored);
            } else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
                iconImageView.setImageResource(R.drawable.icon_add_house_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
                iconImageView.setImageResource(R.drawable.icon_add_cluborg_colored);
            } else {
                // If category is not found, by default use icon for general event
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
            }
        }
    }
}
