/*
 * Shows an event place's time in one label and a recurrence icon, and lets an event's time be
 * edited by tapping the row. setEventPlaceTimeLabel derives the recurrence icon state and a "start
 * - end" string, then passes the string to setEventPlaceTime, which shows "Open" for places
 * instead. The click handler and showReportCheckbox depend on setEventActivity and
 * setEventPlaceTimeLabel having been called first, since both read fields those setters fill.
 */
package com.kwad.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * RelativeLayout that displays an event time.
 * This view is responsible for showing the event start and end time.
 */

public class EventTimeAction extends RelativeLayout implements DataManager.ProfileCallbacks, Reportable {

    /**
     * Filled by setEventPlaceTimeLabel and read by the root click listener, so it must be set
     * before the row can be tapped.
     */
    private EventPlace eventPlace;
    private CheckBox checkBox;


    private Context context;

    private RelativeLayout rootView;
    /**
     * Stored as a plain Activity but cast to EventDetailsScreen on every click, so the activity
     * passed to setEventActivity must be an EventDetailsScreen.
     */
    private Activity eventDetailsScreen;
    private TextView textTime;
    private ImageView imgrecurance;
    public void setEventActivity(Activity activity){
        this.eventDetailsScreen=activity;
    }

    /**
     * Constructor for EventTime Action View
     *
     * @param context context of our activity
     * @param attrs   attributes
     */
    public EventTimeAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_event_time_action, this, true);
        FontsUtil
                .getInstance(context)
                .setTypeface(this, FontsUtil.Font.ARIAL);
        textTime = (TextView) findViewById(R.id.textTime);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        imgrecurance = (ImageView)findViewById(R.id.imgrecurance);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // only events can have their time edited, and only in edit mode
                if (eventPlace.getType() == SearchResponse.EventPlaceType.EVENT) {
                    // Report mode blocks editing even when edit mode is on; "TIME" tells the
                    // screen which part of the event place to edit.
                    if (!((EventDetailsScreen)eventDetailsScreen).isInReportMode()

                            && ((EventDetailsScreen)eventDetailsScreen).getIsInEditMode()) {
                        ((EventDetailsScreen)eventDetailsScreen).callEventPlaceEdit("TIME", eventPlace);
                    }
                }
            }
        });

    }

    /**
     * Sets the time label and recurrence icon for an event place.
     *
     * @param eventPlace object.
     */
    public void setEventPlaceTimeLabel(final EventPlace eventPlace) {
        this.eventPlace = eventPlace;

        // A null recurrence type is treated like "NEVER"; any other value, compared
        // case-sensitively, shows the icon.
        if (eventPlace.getRecurrence_type() != null) {
            if (!eventPlace.getRecurrence_type().equals("NEVER")) {
                imgrecurance.setVisibility(VISIBLE);
            } else {
                imgrecurance.setVisibility(GONE);
            }
        } else {
            imgrecurance.setVisibility(GONE);
        }

        String timeopen = getTimeOpen(eventPlace);
        setEventPlaceTime(timeopen, eventPlace);

    }

    /**
     * Builds the label from the formatted start and end strings, but decides same-day from the raw
     * start and end times parsed by DateTimeUtils.
     */
    private String getTimeOpen(EventPlace eventPlace) {
        Date openDate = DateTimeUtils.parseDateString(eventPlace.getStartTime());
        Date endDate = DateTimeUtils.parseDateString(eventPlace.getEndTime());
        // "MMdd" compares month and day only, so two dates on the same calendar day of different
        // years also count as the same day.
        SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat("MMdd");
        String startTime = eventPlace.getFormattedStartTime();
        String endTime = eventPlace.getFormattedEndTime();
        StringBuilder timeStringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(startTime)) {
            timeStringBuilder.append(startTime);
        }

        // With an empty end only the start text is returned; with an empty start but a present end
        // the result begins with " - ".
        if (!TextUtils.isEmpty(endTime)) {
            timeStringBuilder.append(" - ");
            String startTempDate = dateOnlyFormatter.format(openDate);
            String endTempDate = dateOnlyFormatter.format(endDate);
            // on the same day only show the end hour
            if (startTempDate.equalsIgnoreCase(endTempDate)) {
                SimpleDateFormat hoursMinutesFormatter = new SimpleDateFormat("h:mm aa");
                endTime = hoursMinutesFormatter.format(endDate);
            }
            timeStringBuilder.append(endTime);
        }
        final String newTime = timeStringBuilder.toString();
        return newTime;
    }

    /**
     * @param timeText gets time text to be displayed
     */
    public void setEventPlaceTime(final String timeText, EventPlace eventPlace) {
        textTime.setVisibility(VISIBLE);
        // A PLACE always reads "Open" and ignores timeText; the type must be non-null because
        // equals is called on it.
        if (eventPlace.getType().equals(SearchResponse.EventPlaceType.PLACE)) {
            textTime.setText("Open");
        } else {
            // INVISIBLE keeps the label's space in the layout. Each call starts from VISIBLE
            // again.
            if (TextUtils.isEmpty(timeText)) {
                textTime.setVisibility(INVISIBLE);
            } else {
                textTime.setText(timeText);
            }
        }
    }

    /**
     * Called after profile downloaded. UI code.
     *
     * @param profile downloaded profile
     */
    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        // The status is matched exactly against "FORCE_UPDATE"; any other status does nothing.
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getContext(),"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after profile updated. UI code.
     *
     * @param myProfile updated profile
     */
    @Override
    public void onProfileUpdated(KwadProfile myProfile) {
        if (myProfile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getContext(),"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the checkbox on this widget if it is an event place in a report-
     * mode context
     */
    @Override
    public void showReportCheckbox(boolean show) {
        // The shift applied to the other children is the checkbox's measured width plus both
        // paddings and both horizontal margins.
        final int width = checkBox.getMeasuredWidth()
                + checkBox.getPaddingLeft();
        final int checkmarkWidth = width
                + checkBox.getPaddingRight()
                + ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).leftMargin
                + ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;
        checkBox.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        final boolean isVisible = show;
        // After 100 ms every non-checkbox child of rootView is moved by that shift relative to its
        // current translation, so calls must alternate true and false; two calls with true shift
        // the content twice.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    View v = rootView.getChildAt(i);
                    if (!(v instanceof CheckBox))
                        v.setTranslationX(isVisible ? v.getTranslationX()
                                + checkmarkWidth : v.getTranslationX()
                                - checkmarkWidth);
                }
            }
        }, 100);
    }

    @Override
    public ArrayList<String> getIdsForReporting() {
        // This widget supplies no ids for reporting and returns null, not an empty list.
        return null;
    }
}
