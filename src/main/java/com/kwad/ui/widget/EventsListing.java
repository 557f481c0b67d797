/*
 * Shows a short preview of event places, meant to sit inside an event details screen.
 * setEventListing decides which rows are visible: the first event always shows, the second shows
 * only when there are exactly two, and a "more events" button replaces it when there are three or
 * more. Each row opens the event details screen and the button opens the full listing activity.
 * Every tap is ignored while the host EventDetailsScreen reports report mode, so
 * setEventDetailsScreen must be called before the user can tap. For reporting, the widget gathers
 * ids from its Reportable child views.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.EventsListingActivity;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class EventsListing extends LinearLayout implements Reportable {

    private EventListingItem eventListingItem1, eventListingItem2;
    private ViewGroup contentView;
    /**
     * Holds the list from the last non-empty call to setEventListing; it starts empty and is never
     * null.
     */
    private ArrayList<EventPlace> eventPlaceList = new ArrayList<>();
    private EventDetailsScreen eventDetailsScreen;
    private TextView moreEventsButton;
    private boolean isReportMode = false;

    public EventsListing(Context context) {
        super(context);
        initView(context);
    }

    public EventsListing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this widget and
     * findViewById can reach them straight away.
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_place_listing, this, true);
        eventListingItem1 = (EventListingItem) findViewById(R.id.eventItem1);
        eventListingItem2 = (EventListingItem) findViewById(R.id.eventItem2);
        moreEventsButton = (TextView) findViewById(R.id.moreEventsButton);
        contentView = (ViewGroup) findViewById(R.id.contentView);
    }

    public void setReportMode(boolean reportMode) {
        isReportMode = reportMode;
    }

    public void setEventDetailsScreen(EventDetailsScreen eventDetailsScreen) {
        this.eventDetailsScreen = eventDetailsScreen;
    }

    public void setEventListing(final ArrayList<EventPlace> eventPlaceList) {
        // A null or empty list hides the whole widget and leaves the rows, listeners and stored
        // list from any earlier call as they were.
        if (eventPlaceList == null || eventPlaceList.size() == 0) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);

        this.eventPlaceList = eventPlaceList;
        // Hides the button and the second row first, so a shorter list does not leave rows showing
        // from an earlier, longer list.
        moreEventsButton.setVisibility(GONE);
        eventListingItem2.setVisibility(GONE);
        // With three or more events only the first row and the button show, for example 5 events
        // give row 1 plus "more". Exactly 2 events show both rows.
        if (eventPlaceList.size() > 2) {
            moreEventsButton.setVisibility(VISIBLE);
            moreEventsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report flag is read when the tap happens, so the current value of
                    // isReportMode is passed on, not the value at setup time.
                    if (!eventDetailsScreen.isInReportMode()) {
                        Intent intent = new Intent(getContext(), EventsListingActivity.class);
                        intent.putExtra("key_is_report_mode", isReportMode);
                        // The full list goes to the listing activity as a parcelable list, while
                        // the single-event taps below pass one event as a Gson JSON string under
                        // KEY_EVENT_PLACE.
                        intent.putParcelableArrayListExtra(Constants.KEY_EVENTS_LISTING, eventPlaceList);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else if (eventPlaceList.size() > 1) {
            final EventPlace item2 = eventPlaceList.get(1);
            eventListingItem2.setEvent(item2);
            eventListingItem2.setVisibility(VISIBLE);
            eventListingItem2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!eventDetailsScreen.isInReportMode()) {
                        Intent showEventDetailsScreenIntent = new Intent(getContext(), EventDetailsScreen.class);
                        showEventDetailsScreenIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(item2));
                        getContext().startActivity(showEventDetailsScreenIntent);
                    }
                }
            });
        }
        // The first event is bound in every branch, because an empty list has already returned.
        final EventPlace item1 = eventPlaceList.get(0);
        eventListingItem1.setEvent(item1);
        eventListingItem1.setVisibility(VISIBLE);
        eventListingItem1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!eventDetailsScreen.isInReportMode()) {
                    Intent showEventDetailsScreenIntent = new Intent(getContext(), EventDetailsScreen.class);
                    showEventDetailsScreenIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(item1));
                    getContext().startActivity(showEventDetailsScreenIntent);
                }
            }
        });
    }

    @Override
    public void showReportCheckbox(boolean showAnimation) {
        // Only stores the flag, which the "more" button forwards as "key_is_report_mode". No check
        // box is shown here.
        isReportMode = showAnimation;
    }

    @Override
    public ArrayList<String> getIdsForReporting() {
        ArrayList<String> ids = new ArrayList<>();
        // Only direct children of contentView are checked. Children that are not Reportable add
        // nothing, so the result can be an empty list but never null.
        for (int i = 0; i < contentView.getChildCount(); i++) {
            if (contentView.getChildAt(i) instanceof Reportable) {
                ids.addAll(((Reportable) contentView.getChildAt(i)).getIdsForReporting());
            }
        }
        return ids;
    }
}
