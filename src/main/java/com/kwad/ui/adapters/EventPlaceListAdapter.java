/*
 * Renders search results as rows showing a title, a summary line, a category icon, and a rating
 * view for places. The icon and rating helpers come from BaseEventPlaceAdapter. A report mode,
 * fixed at construction, swaps in a checkable layout. Each row's checkbox mirrors the parent
 * ListView's checked state.
 */
package com.kwad.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.models.SearchResponse;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.List;

public class EventPlaceListAdapter extends BaseEventPlaceAdapter {
    private LayoutInflater inflater;
    /**
     * Only the three-argument constructor sets this. It picks the inflated layout, so it must not
     * change while recycled views of the other layout exist.
     */
    private boolean isReportMode = false;


    public EventPlaceListAdapter(Context context, List<SearchResponse> items) {
        super(context, 0, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public EventPlaceListAdapter(Context context, List<SearchResponse> items, boolean isReportMode) {
        super(context, 0, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isReportMode = isReportMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchResponse item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(isReportMode ? R.layout.list_item_eventplace_checkable : R.layout.list_item_eventplace, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.eventPlaceTitle.setText(item.getTitle());

        // A row with a start time shows that time; otherwise it shows "OPEN". The distance text is
        // the same literal in both branches.
        if (!TextUtils.isEmpty(item.getFormattedStartTime())) {
            holder.eventPlaceSummary.setText(item.getFormattedStartTime() + "  |   2.1 mi.  | ");
        } else {
            holder.eventPlaceSummary.setText("OPEN   |   2.1 mi.  | ");
        }

        // Places hide the arrow and show a rating on the like icon; events show the arrow and
        // remove the like icon from the layout.
        if (item.getType() == SearchResponse.EventPlaceType.PLACE) {
            holder.rightArrow.setVisibility(View.INVISIBLE);
            updateRatingView(item, holder.likeIcon);
        } else {
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.likeIcon.setVisibility(View.GONE);
        }

        // The base class picks the icon from the category id together with the event/place type.
        setEventPlaceIconResource(item.getCatId(), holder.eventPlaceIcon, item.getType());

        // Set on every bind so that a recycled row never keeps another row's check mark. The
        // parent must be a ListView for this cast.
        holder.reportCheckBox.setChecked(((ListView) parent).isItemChecked(position));

        return convertView;
    }

    class ViewHolder {
        private View activeIndicator;
        private ImageView eventPlaceIcon;
        private ImageView likeIcon;
        private ImageView rightArrow;
        private ImageView friendsIcon;
        private TextView eventPlaceTitle;
        private TextView eventPlaceSummary;
        private CheckBox reportCheckBox;


        /**
         * Fonts are applied once per inflated view here, not on every bind.
         */
        public ViewHolder(View root) {
            activeIndicator = root.findViewById(R.id.activeIndicator);
            eventPlaceIcon = (ImageView) root.findViewById(R.id.eventPlaceIcon);
            friendsIcon = (ImageView) root.findViewById(R.id.friendsIcon);
            likeIcon = (ImageView) root.findViewById(R.id.likeIcon);
            rightArrow = (ImageView) root.findViewById(R.id.rightArrow);
            eventPlaceTitle = (TextView) root.findViewById(R.id.eventPlaceTitle);
            eventPlaceSummary = (TextView) root.findViewById(R.id.eventPlaceLocation);
            reportCheckBox = (CheckBox) root.findViewById(R.id.checkBox);


            FontsUtil.getInstance(getContext()).setTypeface(eventPlaceTitle, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(getContext()).setTypeface(eventPlaceSummary, FontsUtil.Font.ARIAL);
        }
    }


}
