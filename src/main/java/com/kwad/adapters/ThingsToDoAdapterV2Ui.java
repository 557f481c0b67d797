/*
 * Backs a list that mixes header rows and detail rows for an event or place, each row wrapped in
 * an EventListHeaderItemBean. Two lists are kept: list is what the view shows, and listCopy is the
 * full set. setItems replaces both lists. The Filter from getFilter searches listCopy by title and
 * swaps the result into list before notifying the view. getView reuses rows through ViewHolder and
 * fills detail rows with helpers for the like icon, friends level, category icon and default
 * banner, then asks DataManager to load the item's banner asset into the hero image.
 */
package com.kwad.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.model.EventListHeaderItemBean;
import com.kwad.models.SearchResponse;
import com.kwad.models.SearchResponse.EventPlaceType;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.CheckableRelativeLayout;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

public class ThingsToDoAdapterV2Ui extends BaseAdapter implements Filterable {

    /**
     * These are the rows currently shown, replaced whenever a filter publishes. After an empty
     * search it is the very same object as listCopy.
     */
    private List<EventListHeaderItemBean> list;
    /**
     * The filter always searches this unfiltered list, so a new query starts from every row and
     * never narrows an earlier result.
     */
    private List<EventListHeaderItemBean> listCopy;
    private LayoutInflater inflater;
    private Context context;

    public ThingsToDoAdapterV2Ui(Context pContext, List<EventListHeaderItemBean> pList) {
        list = new ArrayList<>();
        listCopy = new ArrayList<>();
        // Both lists are new ArrayLists built from pList, so later adds or removes on the caller's
        // list don't reach the adapter until setItems.
        list = new ArrayList<EventListHeaderItemBean>(pList);
        listCopy = new ArrayList<EventListHeaderItemBean>(pList);
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = pContext;
    }

    /**
     * Replaces the shown and the unfiltered rows alike, dropping any active filter. It does not
     * call notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void setItems(List<EventListHeaderItemBean> pList) {
        list = new ArrayList<EventListHeaderItemBean>(pList);
        listCopy = new ArrayList<EventListHeaderItemBean>(pList);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EventListHeaderItemBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventListHeaderItemBean eventPlaceliheader = this.getItem(position);
        ViewHolder holder;
        // A row is inflated only when there is no convertView to reuse. Its ViewHolder is kept in
        // the view tag so later binds skip the findViewById lookups. A recycled row may last have
        // shown either kind of item, so both branches set the visibility of headerTitle and
        // detailLayout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_feed_eventplace, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Detail rows show the event or place, other rows show the header
        if (eventPlaceliheader.getEventType() == EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW) {
            SearchResponse eventPlace = eventPlaceliheader.getPlace();
            holder.headerTitle.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.VISIBLE);
            // The item id is stored in the holder, tying the recycled row to whatever item it
            // currently shows.
            holder.eventPlaceId = eventPlace.getEpId();
            holder.eventPlaceTitle.setText(eventPlace.getTitle());

            // Without a start time the item is shown as open
            if (!TextUtils.isEmpty(eventPlace.getFormattedStartTime())) {
                holder.eventPlaceSummary.setText(eventPlace.getFormattedStartTime() + " - "
                        + eventPlace.getFormattedEndTime() + "  |  ");
            } else {
                holder.eventPlaceSummary.setText("OPEN" + "   |   ");
            }

            // Set Repeating Image icon
            if (eventPlace.getType().equals(EventPlaceType.EVENT)) {
                if (!eventPlace.getRecurrence_type().equals("NEVER")) {
                    holder.imgRecurance.setVisibility(View.VISIBLE);
                } else {
                    holder.imgRecurance.setVisibility(View.GONE);
                }
            } else {
                holder.imgRecurance.setVisibility(View.GONE);
            }

            // Hide the right arrow for places
            // Show the Like icon for places
            if (eventPlace.getType() == EventPlaceType.PLACE) {
                holder.rightArrow.setVisibility(View.INVISIBLE);
                updateRatingView(eventPlace, holder.likeIcon);
            } else {
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            }

            // Each helper sets both the shown and the hidden state of its view, which recycled
            // rows need.
            updateAttendingCountLevel(eventPlace, holder);
            setEventPlaceIconResource(eventPlace.getCatId(), holder.eventPlaceIcon,
                    eventPlace.getType());
            // The category's default banner is set first. The item's own banner asset is then
            // requested into the same ImageView, so the default stays until something replaces it.
            this.setDefaultHeroBanner(eventPlace.getCatId(), holder.heroImage);

            DataManager.getInstance(context).getAsset(eventPlace.getBannerAsset(), holder.heroImage,
                    null, false);
            // The sponsor strip appears only for a bumpType equal to "SPONSORED", compared exactly
            // and case-sensitively.
            if (eventPlace.getBumpType().equals("SPONSORED")) {
                holder.sponsorRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.sponsorRelativeLayout.setVisibility(View.GONE);
            }

            // A private item gets the lock drawable and any other item the unlock drawable, so a
            // reused row never keeps a stale icon.
            if (eventPlace.getPrivate())
            {
                holder.lockIcon.setImageResource(R.drawable.lock);
            }
            else
            {
                holder.lockIcon.setImageResource(R.drawable.unlock);

            }
        } else {
            // Header rows show only the header text and hide the whole detail block.
            holder.headerTitle.setVisibility(View.VISIBLE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.headerTitle.setText(eventPlaceliheader.getHeader());
        }

        return convertView;
    }

    // Display the like icon according to the ratings
    public void updateRatingView(SearchResponse place, ImageView levelImageView) {

        // Thumbs-up is shown when positive ratings exceed negative ones. Any other case with at
        // least one rating, such as 2 vs 2 or 1 vs 3, shows thumbs-down. When both counts are zero
        // the icon becomes INVISIBLE and its image is left as it was; the early return skips the
        // final VISIBLE.
        if (place.getPositiveRatings() > place.getNegativeRatings()) {
            levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsup);
        } else if (place.getPositiveRatings() == 0 && place.getNegativeRatings() == 0) {
            levelImageView.setVisibility(View.INVISIBLE);
            return;
        } else {
            levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsdown);
        }

        levelImageView.setVisibility(View.VISIBLE);
    }

    // Determine which level to display friend image
    private int getFriendsCountLevel(int friendsCount) {

        // Maps an attending count to an icon level. A count of 0 or less gives 0, 1 to 3 gives 1,
        // 4 or 5 gives 2, and 6 or more gives 3. For example, 5 gives level 2 and 6 gives level 3.
        int friendsCountLevel = 0;
        if (friendsCount > 5) {
            friendsCountLevel = 3;
        } else if (friendsCount >= 4) {

            friendsCountLevel = 2;

        } else if (friendsCount >= 1) {

            friendsCountLevel = 1;
        }

        return friendsCountLevel;
    }

    private void updateAttendingCountLevel(SearchResponse eventPlace, ViewHolder holder) {
        // Level 0 removes the friends icon. Otherwise the level is passed to the icon's drawable
        // through setImageLevel, so the image varies with how many are attending.
        int friendCountLevel = getFriendsCountLevel(eventPlace.getAttending());
        if (friendCountLevel > 0) {
            holder.friendsIcon.setImageLevel(friendCountLevel);
            holder.friendsIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendsIcon.setVisibility(View.GONE);
        }
    }


    // Set the icon for the category and item type
    public void setEventPlaceIconResource(String categoryId, ImageView imageView,
                                          EventPlaceType itemType) {
        // categoryId is compared case-insensitively against fixed ids and must not be null. Eight
        // pairs of ids each share a pair of icons: items of type EVENT get the event variant, and
        // any other type gets the place variant. The ids mapped to the party and club icons use
        // one icon whatever the type. Unmatched ids fall back to the general event or place icon.
        // A null imageView is skipped. Adding a category means updating this method and
        // setDefaultHeroBanner together.
        if (imageView != null) {
            if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_event_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_general_colored);
                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_school_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_school_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
                imageView.setImageResource(R.drawable.icon_add_party_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_food_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_food_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_event_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_coffee_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_barpub_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_bar_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_music_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_music_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_sports_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_sports_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_outdoor_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_outdoor_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_house_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_house_colored);

                }
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
                imageView.setImageResource(R.drawable.icon_add_cluborg_colored);

            } else {
                if (itemType == EventPlaceType.EVENT) {
                    imageView.setImageResource(R.drawable.icon_add_event_colored);
                } else {
                    imageView.setImageResource(R.drawable.icon_add_place_general_colored);
                }

            }

        }
    }

    // Set the default hero banner for the category
    public void setDefaultHeroBanner(String categoryId, ImageView imageView) {
        // Uses the same id groups as setEventPlaceIconResource but ignores the item type.
        // Unmatched ids get banner_generic_event, the same banner as the first group. Both
        // arguments must be non-null.
        if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {
            imageView.setImageResource(R.drawable.banner_generic_event);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
            imageView.setImageResource(R.drawable.banner_generic_school);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
            imageView.setImageResource(R.drawable.banner_generic_party);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
            imageView.setImageResource(R.drawable.banner_generic_food);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
            imageView.setImageResource(R.drawable.banner_generic_coffee);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
            imageView.setImageResource(R.drawable.banner_generic_barpub);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
            imageView.setImageResource(R.drawable.banner_generic_music);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
            imageView.setImageResource(R.drawable.banner_generic_sports);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
            imageView.setImageResource(R.drawable.banner_generic_outdoor);
        } else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
            imageView.setImageResource(R.drawable.banner_generic_house);
        } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
            imageView.setImageResource(R.drawable.banner_generic_cluborg);
        } else {
            imageView.setImageResource(R.drawable.banner_generic_event);
        }
    }

    // Filtering logic for Search
    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        // list is therefore only reassigned on the UI thread, just before notifyDataSetChanged,
        // while listCopy is never touched.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence,
                                          Filter.FilterResults filterResults) {

                list = (List<EventListHeaderItemBean>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                Filter.FilterResults results = new Filter.FilterResults();
                // The constraint is cast to String before searching. getFilteringResults then
                // calls length() on it, so it must be a non-null String.
                List<EventListHeaderItemBean> filteredResults = getFilteringResults((String) charSequence);
                results.values = filteredResults;
                return results;
            }

        };
        return filter;
    }

    public List<EventListHeaderItemBean> getFilteringResults(String constraint) {
        List<EventListHeaderItemBean> tL = new ArrayList<EventListHeaderItemBean>();
        // A non-empty constraint keeps each row not of type HEADER whose place title contains the
        // constraint, ignoring case, so every header is dropped. For example, "jazz" keeps a row
        // titled "Friday Jazz Night". Each such row needs a place with a non-null title. An empty
        // constraint returns listCopy itself rather than a copy.
        if (constraint.length() > 0) {
            for (EventListHeaderItemBean item : listCopy) {
                if (item.getEventType() != EventListHeaderItemBean.ITEM_TYPE.HEADER
                        && item.getPlace().getTitle().toLowerCase()
                        .contains(constraint.toLowerCase())) {
                    tL.add(item);
                }
            }
        } else {
            tL = listCopy;
        }
        return tL;
    }

    // View holder for layout
    class ViewHolder {
        /**
         * Holds the child views of one inflated row, looked up once in the constructor.
         * eventPlaceId is filled in getView from the bound item.
         */
        private ImageView eventPlaceIcon;
        private ImageView imgRecurance;
        private ImageView friendsIcon;
        private ImageView likeIcon;
        private ImageView rightArrow;
        private TextView eventPlaceTitle;
        private TextView eventPlaceSummary;
        private ImageView heroImage;
        private TextView headerTitle;
        private CheckableRelativeLayout detailLayout;
        private ImageView lockIcon;
        private String eventPlaceId;
        private View activeIndicator;
        private TextView sponsorTextView;
        private RelativeLayout sponsorRelativeLayout;

        public ViewHolder(View row) {

            // The lookups assume the list_item_feed_eventplace layout. eventPlaceSummary comes
            // from the view with id eventPlaceLocation, and detailLayout is the
            // CheckableRelativeLayout with id residenceListContent. Fonts are applied here once
            // per inflated row rather than on every bind.
            activeIndicator = row.findViewById(R.id.activeIndicator);
            eventPlaceIcon = (ImageView) row.findViewById(R.id.eventPlaceIcon);
            friendsIcon = (ImageView) row.findViewById(R.id.friendsIcon);
            likeIcon = (ImageView) row.findViewById(R.id.likeIcon);
            rightArrow = (ImageView) row.findViewById(R.id.rightArrow);
            imgRecurance = (ImageView) row.findViewById(R.id.imgRecurance);

            eventPlaceTitle = (TextView) row.findViewById(R.id.eventPlaceTitle);
            eventPlaceSummary = (TextView) row.findViewById(R.id.eventPlaceLocation);
            heroImage = (ImageView) row.findViewById(R.id.heroImage);
            headerTitle = (TextView) row.findViewById(R.id.tv_header);
            lockIcon = (ImageView) row.findViewById(R.id.lockIcon);
            detailLayout = (CheckableRelativeLayout) row.findViewById(R.id.residenceListContent);
            sponsorTextView = (TextView) row.findViewById(R.id.tv_sponsor);
            sponsorRelativeLayout = (RelativeLayout) row.findViewById(R.id.rl_sponsor);

            // Set Fonts
            FontsUtil.getInstance(context).setTypeface(eventPlaceTitle, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(context).setTypeface(eventPlaceSummary, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(context).setTypeface(headerTitle, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(context).setTypeface(headerTitle, FontsUtil.Font.ARIAL_BOLD);
        }


    }
}
