/*
 * Renders feed rows for events and places, each with a hero banner, summary line, recurrence
 * marker, attending-friends indicator, sponsor badge and lock icon. The holder remembers the id it
 * last bound, so most content is rebound only when a recycled row now shows a different item.
 * Sponsor and privacy state are refreshed on every call. Icons, ratings, default banners and
 * friend-count levels come from helpers in BaseEventPlaceAdapter.
 */
package com.kwad.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.List;

public class FeedListAdapter extends BaseEventPlaceAdapter {

    private LayoutInflater inflater;

    public FeedListAdapter(Context context, List<SearchResponse> items) {
        super(context, 0, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchResponse item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_feed_eventplace, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebind the content only when the row now shows a different event or place
        if (!item.getEpId().equalsIgnoreCase(holder.eventPlaceId)) {
            // A fresh holder's id is null, and equalsIgnoreCase(null) is false, so a new row
            // always binds. item.getEpId() must not be null. An item whose fields change but whose
            // id stays the same keeps its old text and images until a different id is shown.
            holder.eventPlaceId = item.getEpId();

            holder.eventPlaceTitle.setText(item.getTitle());

            // Places show their address; events show a start–end time range.
            if (item.getType().equals(SearchResponse.EventPlaceType.PLACE)) {
                holder.eventPlaceSummary.setText(item.getAddress() + "  |  ");
            } else {
                holder.eventPlaceSummary.setText(item.getFormattedStartTime() + " - " + item.getFormattedEndTime() + "  |  ");
            }

            if (item.getType().equals(SearchResponse.EventPlaceType.EVENT)) {
                // Only events whose recurrence type is anything other than "NEVER" show the
                // recurrence icon. The recurrence type must be non-null for events.
                if (!item.getRecurrence_type().equals("NEVER")) {
                    holder.imgRecurance.setVisibility(View.VISIBLE);
                } else {
                    holder.imgRecurance.setVisibility(View.GONE);
                }
            } else {
                holder.imgRecurance.setVisibility(View.GONE);
            }

            // The arrow is visible in both branches. Only places get a rating on the like icon;
            // events remove it.
            if (item.getType() == SearchResponse.EventPlaceType.PLACE) {
                holder.rightArrow.setVisibility(View.VISIBLE);
                updateRatingView(item, holder.likeIcon);
            } else {
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            }

            updateAttendingCountLevel(item, holder);

            setEventPlaceIconResource(item.getCatId(), holder.eventPlaceIcon, item.getType());

            // The category's default banner is set first, then getAsset loads the item's banner
            // into the same view. The default stays visible if no banner arrives.
            setDefaultHeroBanner(item.getCatId(), holder.heroImage);
            DataManager.getInstance(getContext()).getAsset(item.getBannerAsset(), holder.heroImage, null, false);
        }

        // Evaluated outside the id check, so sponsor status is refreshed even when the row shows
        // the same item. A null bump type counts as not sponsored.
        if (item.getBumpType() != null && item.getBumpType().equals("SPONSORED")) {
            holder.sponsorLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sponsorLayout.setVisibility(View.GONE);

        }

        // Also outside the id check, so the lock icon always follows the item's current privacy
        // flag.
        if (item.getPrivate()) {
            holder.lockIcon.setImageResource(R.drawable.lock);
        } else {
            holder.lockIcon.setImageResource(R.drawable.unlock);
        }

        return convertView;
    }

    /**
     * getFriendsCountLevel turns the attending data into a drawable level. Any level above zero
     * shows the friends icon at that level; zero or below hides it.
     */
    private void updateAttendingCountLevel(SearchResponse item, ViewHolder holder) {
        int friendCountLevel = getFriendsCountLevel(item.getAttending());

        if (friendCountLevel > 0) {
            holder.friendsIcon.setImageLevel(friendCountLevel);
            holder.friendsIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendsIcon.setVisibility(View.GONE);
        }
    }

    class ViewHolder {
        /**
         * Id of the item last bound to this row; it stays null until the first bind.
         */
        private String eventPlaceId;
        private ImageView eventPlaceIcon;
        private ImageView likeIcon;
        private ImageView rightArrow;
        private ImageView friendsIcon;
        private TextView eventPlaceTitle;
        private TextView eventPlaceSummary;
        private ImageView heroImage;
        private TextView sponsorTextView;
        private RelativeLayout sponsorLayout;
        private ImageView lockIcon;
        private ImageView imgRecurance;

        public ViewHolder(View root) {
            eventPlaceIcon = (ImageView) root.findViewById(R.id.eventPlaceIcon);
            friendsIcon = (ImageView) root.findViewById(R.id.friendsIcon);
            likeIcon = (ImageView) root.findViewById(R.id.likeIcon);
            rightArrow = (ImageView) root.findViewById(R.id.rightArrow);
            eventPlaceTitle = (TextView) root.findViewById(R.id.eventPlaceTitle);
            eventPlaceSummary = (TextView) root.findViewById(R.id.eventPlaceLocation);
            heroImage = (ImageView) root.findViewById(R.id.heroImage);
            sponsorTextView = (TextView) root.findViewById(R.id.tv_sponsor);
            sponsorLayout = (RelativeLayout) root.findViewById(R.id.rl_sponsor);
            lockIcon = (ImageView) root.findViewById(R.id.lockIcon);
            imgRecurance = (ImageView) root.findViewById(R.id.imgRecurance);

            // Fonts are set once per inflated view, so rebinding does not repeat the lookup.
            FontsUtil.getInstance(getContext()).setTypeface(eventPlaceTitle, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(getContext()).setTypeface(eventPlaceSummary, FontsUtil.Font.ARIAL);

            FontsUtil.getInstance(getContext()).setTypeface(sponsorTextView, FontsUtil.Font.ARIAL);
        }
    }
}
