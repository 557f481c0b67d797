/*
 * Builds the rows of a list that mixes section headers with event or place entries, and each item
 * renders its own view. The adapter asks each MyThingsToDoItem for its view type and its view.
 * ListView therefore recycles header rows only for headers and entry rows only for entries, and
 * only entry rows can be clicked. An entry row binds one SearchResponse into a cached ViewHolder.
 * It shows the title, the start time or OPEN, a rating icon for places or an arrow for anything
 * else, and a friends-count level icon. It also sets a category icon and banner chosen from the
 * category id, then passes the banner asset, the sponsor strip and the lock icon.
 */
package com.kwad.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.interfaces.MyThingsToDoItem;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.List;

public class MyThingsToDoAdapter extends ArrayAdapter<MyThingsToDoItem> {
    /**
     * Built once from the constructor's context and passed into every item's getView, so items
     * never create their own inflater.
     */
    private LayoutInflater mInflater;

    public MyThingsToDoAdapter(Context context, List<MyThingsToDoItem> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, one per RowType constant. ListView keeps a separate recycle pool for
        // each type, which is what lets an item cast a recycled view's tag to its own holder
        // class.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Items return RowType ordinals, 0 for entries and 1 for headers, which stay within the 0
        // to getViewTypeCount()-1 range ListView requires. Adding a RowType constant raises the
        // count automatically.
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The whole row is delegated to the item. The parent is not passed on, so items inflate
        // their layouts without a parent.
        return getItem(position).getView(mInflater, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows return false here, so they draw no selector and fire no item clicks.
        return getItem(position).getViewType() == RowType.LIST_ITEM.ordinal();
    }

    /**
     * Declaration order matters: LIST_ITEM is ordinal 0 and HEADER_ITEM is ordinal 1, and those
     * numbers serve as the view type ids.
     */
    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    /**
     * Entry row wrapping one SearchResponse. The context is kept for the DataManager and FontsUtil
     * lookups made while binding.
     */
    public static class ListItem implements MyThingsToDoItem {
        private SearchResponse item;
        private Context mContext;

        public ListItem(Context mContext, SearchResponse item) {
            this.item = item;
            this.mContext = mContext;
        }

        public SearchResponse getItem() {
            return item;
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            View view = convertView;

            final ViewHolder holder;
            // A fresh view gets the entry layout and a new ViewHolder stored in its tag, so later
            // binds skip findViewById. A recycled view of this type already carries that holder.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_feed_eventplace, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every field below is reset on each bind, because a recycled holder still shows the
            // previous entry's values.
            holder.eventPlaceId = item.getEpId();
            holder.eventPlaceTitle.setText(item.getTitle());
            // Entries without a formatted start time show OPEN. Either way the summary ends with a
            // separator bar, which is spaced wider after OPEN.
            if (TextUtils.isEmpty(item.getFormattedStartTime())) {
                holder.eventPlaceSummary.setText("OPEN" + "   |   ");
            } else {
                holder.eventPlaceSummary.setText(item.getFormattedStartTime() + "  |  ");
            }

            // Places get the rating icon and no arrow. The arrow is set INVISIBLE rather than
            // GONE, so the layout keeps its space. Any other type shows the arrow and removes the
            // like icon with GONE.
            if (item.getType() == SearchResponse.EventPlaceType.PLACE) {
                holder.rightArrow.setVisibility(View.INVISIBLE);
                updateRatingView(item, holder.likeIcon);
            } else {
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            }

            updateAttendingCountLevel(item, holder);

            // Both category lookups call equalsIgnoreCase on the category id, so getCatId must not
            // return null here.
            setEventPlaceIconResource(item.getCatId(), holder.eventPlaceIcon);
            // The category banner is set first, and getAsset then receives the same ImageView
            // along with the entry's banner asset.
            setDefaultHeroBanner(item.getCatId(), holder.heroImage);
            DataManager.getInstance(mContext).getAsset(item.getBannerAsset(), holder.heroImage, null, false);

            // getBumpType must be non-null, and only the exact value SPONSORED shows the sponsor
            // strip.
            if (item.getBumpType().equals("SPONSORED")) {
                holder.sponsorRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.sponsorRelativeLayout.setVisibility(View.GONE);
            }

            if (item.getPrivate()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Shows a thumbs up when positive ratings outnumber negative ones. It shows a thumbs down
         * when there are any ratings but no positive majority, so a 3 to 3 tie gives a thumbs
         * down. When both counts are zero it hides the icon, and the early return keeps that case
         * from reaching the final setVisibility(VISIBLE).
         */
        public void updateRatingView(SearchResponse ep, ImageView levelImageView) {
            if (ep.getPositiveRatings() > ep.getNegativeRatings()) {
                levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsup);
            } else if (!(ep.getPositiveRatings() == 0 && ep.getNegativeRatings() == 0)) {
                levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsdown);
            } else {
                levelImageView.setVisibility(View.INVISIBLE);
                return;
            }
            levelImageView.setVisibility(View.VISIBLE);
        }

        /**
         * Maps the attending count to a drawable level for friendsIcon. Level 0 hides the icon
         * with GONE, and any higher level sets that level and shows the icon.
         */
        private void updateAttendingCountLevel(SearchResponse kwikPlan, ViewHolder holder) {
            final int level = getFriendsCountLevel(kwikPlan.getAttending());
            if (level > 0) {
                holder.friendsIcon.setImageLevel(level);
                holder.friendsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.friendsIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Buckets a count into levels. Under 1, including negatives, gives 0; 1 to 3 gives 1; 4
         * and 5 give 2; 6 or more gives 3. For example, 5 gives 2 and 6 gives 3.
         */
        public int getFriendsCountLevel(int friendsCount) {
            int result = 1; // Low by default.
            if (friendsCount > 5) {
                result = 3; //High
            } else if (friendsCount >= 4) {
                result = 2; //Medium
            } else if (friendsCount < 1) {
                result = 0; //None
            }
            return result;
        }

        /**
         * Non-static inner class, so its constructor can read the enclosing ListItem's mContext
         * for fonts. One holder is built per inflated view.
         */
        class ViewHolder {
            private View activeIndicator;
            private ImageView eventPlaceIcon;
            private TextView eventPlaceTitle;
            private ImageView likeIcon;
            private ImageView rightArrow;
            private ImageView heroImage;
            private TextView eventPlaceSummary;
            private ImageView friendsIcon;
            private String eventPlaceId;
            private ImageView lockIcon;
            private RelativeLayout sponsorRelativeLayout;
            private TextView sponsorTextView;

            public ViewHolder(View view) {
                this.activeIndicator = view.findViewById(R.id.activeIndicator);
                this.eventPlaceIcon = (ImageView) view.findViewById(R.id.eventPlaceIcon);
                this.friendsIcon = (ImageView) view.findViewById(R.id.friendsIcon);
                this.likeIcon = (ImageView) view.findViewById(R.id.likeIcon);
                this.rightArrow = (ImageView) view.findViewById(R.id.rightArrow);
                this.eventPlaceTitle = ((TextView) view.findViewById(R.id.eventPlaceTitle));
                // The summary text is bound to the view with id eventPlaceLocation.
                this.eventPlaceSummary = ((TextView) view.findViewById(R.id.eventPlaceLocation));
                this.heroImage = (ImageView) view.findViewById(R.id.heroImage);
                this.lockIcon = (ImageView) view.findViewById(R.id.lockIcon);
                this.sponsorRelativeLayout = ((RelativeLayout) view.findViewById(R.id.rl_sponsor));
                this.sponsorTextView = ((TextView) view.findViewById(R.id.tv_sponsor));

                // Typefaces are applied once here at inflation rather than on every bind, since
                // the holder lives as long as its view.
                FontsUtil.getInstance(mContext).setTypeface(eventPlaceTitle, FontsUtil.Font.ARIAL);
                FontsUtil.getInstance(mContext).setTypeface(eventPlaceSummary, FontsUtil.Font.ARIAL);
            }
        }

        /**
         * Picks the category icon by comparing the id, ignoring case, against fixed category ids;
         * most categories match either of two ids. Any id not listed falls back to the event icon.
         * A null view returns early, but a null id is not handled.
         */
        public static void setEventPlaceIconResource(String categoryId, ImageView iconImageView) {
            if (iconImageView == null) {
                return;
            }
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
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
            }
        }

        /**
         * Uses the same id groups in the same order as setEventPlaceIconResource, mapped to
         * banners instead of icons, with the generic event banner as the fallback. Unlike the icon
         * method it does not check for a null view. A category change has to be made in both
         * methods.
         */
        public static void setDefaultHeroBanner(String categoryId, ImageView bannerImageView) {
            if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_event);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_school);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_party);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_food);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_coffee);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_barpub);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_music);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_sports);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_outdoor);
            } else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_house);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
                bannerImageView.setImageResource(R.drawable.banner_generic_cluborg);
            } else {
                bannerImageView.setImageResource(R.drawable.banner_generic_event);
            }
        }
    }

    /**
     * Section title row, not enabled in the list, rendered from the name given at construction.
     */
    public static class Header implements MyThingsToDoItem {
        private final String name;

        public Header(String name) {
            this.name = name;
        }

        @Override
        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            // Same recycle pattern as entry rows, with a holder that keeps only the title
            // TextView.
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.list_item_my_things_todo_header, null);
                holder.title = (TextView) convertView.findViewById(R.id.headerTitle);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.title.setText(name);
            return convertView;
        }

        private class HeaderViewHolder {
            TextView title;
        }
    }
}
