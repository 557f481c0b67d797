/*
 * Custom RelativeLayout that serves as the header of an event or place detail screen. It inflates
 * its own layout, fills title, banner, lock and edit controls from an EventPlace, and passes taps
 * back to the host EventDetailsScreen. setEventActivity must run before any tap, because every
 * click handler casts the stored Activity to that screen. Edit and report modes live on the host;
 * the header only reads them to decide whether lock, title and category taps do anything. It also
 * slides its non-checkbox children sideways as report checkboxes appear or disappear. Profile
 * callbacks either open a profile screen or show a toast.
 */
package com.kwad.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.KwadToolbarActivity;
import com.kwad.ui.MapLocationActivity;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.ui.ViewProfileFragment;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventPlaceHeader extends RelativeLayout implements Reportable, DataManager.ProfileCallbacks {
    /**
     * Host screen. It is null until setEventActivity is called, and click handlers cast it to both
     * EventDetailsScreen and KwadToolbarActivity, so a host that is not both types throws
     * ClassCastException on the first tap.
     */
    private Activity eventDetailsScreen;
    private ViewGroup rootView;
    private ImageView eventPlaceBanner;
    private ImageButton editButton, lockButton, catButton;
    private TextView eventPlaceTitle, eventPlaceLocation, eventPlaceTime;
    private CheckBox checkBox1, checkBox2;
    /**
     * Last value given to setEventPlace, which the title and category taps pass on to the host; it
     * is null before that call.
     */
    private EventPlace eventPlace;

    public EventPlaceHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this with true is what lets the findViewById calls below find the inflated
        // children.
        li.inflate(R.layout.widget_event_place_header, this, true);
        rootView = (ViewGroup) findViewById(R.id.rootView);
        eventPlaceBanner = (ImageView) findViewById(R.id.banner);
        editButton = (ImageButton) findViewById(R.id.editButton);
        lockButton = (ImageButton) findViewById(R.id.privacyButton);
        catButton = (ImageButton) findViewById(R.id.catButton);
        eventPlaceTitle = (TextView) findViewById(R.id.eventPlaceTitle);
        eventPlaceLocation = (TextView) findViewById(R.id.eventPlaceLocation);
        eventPlaceTime = (TextView) findViewById(R.id.eventPlaceTime);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);

        // Both checkboxes share one listener instance.
        checkBox1.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox2.setOnCheckedChangeListener(onCheckedChangeListener);

        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode is entered only while the host is not in report mode. Nothing here
                // leaves edit mode; setNormalMode only restores the icon.
                if (!((EventDetailsScreen) eventDetailsScreen).isInReportMode()) {
                    ((EventDetailsScreen) eventDetailsScreen).setActionItemRight("Done");
                    ((EventDetailsScreen) eventDetailsScreen).setIsInEditMode(true);
                    editButton.setImageResource(R.drawable.edit_icon_selected);

                    ((KwadToolbarActivity) eventDetailsScreen).SetActionBadge(false);
                }
            }
        });

        lockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Privacy toggles only in edit mode. It flips the host's currentEventPlaceItem,
                // not the eventPlace field, and swaps the icon to match the new state.
                if (((EventDetailsScreen) eventDetailsScreen).isInEditMode) {
                    if (((EventDetailsScreen) eventDetailsScreen).currentEventPlaceItem.getPrivate()) {
                        ((EventDetailsScreen) eventDetailsScreen).currentEventPlaceItem.setPrivate(false);
                        lockButton.setImageResource(R.drawable.unlock);
                    } else if (!((EventDetailsScreen) eventDetailsScreen).currentEventPlaceItem.getPrivate()) {
                        ((EventDetailsScreen) eventDetailsScreen).currentEventPlaceItem.setPrivate(true);
                        lockButton.setImageResource(R.drawable.lock_white);
                    }
                }
            }
        });

        // In edit mode a tap anywhere on the root opens the title editor for the current
        // eventPlace.
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((EventDetailsScreen) eventDetailsScreen).getIsInEditMode()) {
                    ((EventDetailsScreen) eventDetailsScreen).callEventPlaceEdit("TITLE", eventPlace);
                }
            }
        });

        catButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((EventDetailsScreen) eventDetailsScreen).getIsInEditMode()) {
                    ((EventDetailsScreen) eventDetailsScreen).callEventPlaceEdit("CATEGORY", eventPlace);
                }
            }
        });

        // Applies the font to this view's whole inflated tree after the views are looked up.
        FontsUtil.getInstance(context).setTypeface(this, FontsUtil.Font.ARIAL);
    }

    /**
     * Only resets the icon; the host's edit-mode flag is left as it is.
     */
    public void setNormalMode() {
        editButton.setImageResource(R.drawable.icon_edit);
    }

    public void setEventActivity(Activity activity) {
        this.eventDetailsScreen = activity;
    }

    /**
     * eventPlace must not be null, since getTitle is called on it straight away.
     */
    public void setEventPlace(EventPlace eventPlace) {
        this.eventPlace = eventPlace;
        this.setTitle(eventPlace.getTitle());

        // Set the edit button
        if (eventPlace.getcreator() == false) {
            // The edit button is VISIBLE if the user created the item or has role ADMIN or
            // LAUNCHSQUAD. Otherwise it is INVISIBLE, so it still takes its space in the layout.
            // For example, a non-creator with role ADMIN sees it.
            if (DataManager.getInstance(getContext()).getUserRole() != DataManager.UserRole.ADMIN) {
                if (DataManager.getInstance(getContext()).getUserRole() != DataManager.UserRole.LAUNCHSQUAD) {
                    editButton.setVisibility(INVISIBLE);
                } else {
                    editButton.setVisibility(VISIBLE);
                }
            } else {
                editButton.setVisibility(VISIBLE);
            }
        } else {
            editButton.setVisibility(VISIBLE);
        }

        DataManager.getInstance(getContext()).getAsset(eventPlace.getBannerAsset(), eventPlaceBanner, null, false);
        // If the view still has no drawable right after getAsset returns, the generic banner is
        // shown instead.
        if (eventPlaceBanner.getDrawable() == null) {
            eventPlaceBanner.setImageResource(R.drawable.banner_generic_event);
        }

        // Set lock/unlock
        if (eventPlace.getPrivate()) {
            lockButton.setImageResource(R.drawable.lock_white);
        } else {
            lockButton.setImageResource(R.drawable.unlock);
        }

    }

    private void setEventHeaderSummary(EventPlace evenPlace) {
        StringBuilder eventHeaderSummary = new StringBuilder();

        // The location text is set only for EVENT items with a non-empty place name; other types
        // leave it unchanged.
        if (evenPlace.getType() == SearchResponse.EventPlaceType.EVENT) {
            if (!TextUtils.isEmpty(evenPlace.getPlaceName())) {
                this.setEventPlaceLocation(evenPlace.getPlaceName());
            }
        }
    }

    private String getOngoingStatus(EventPlace eventPlace) {
        String toRet = "CLOSED";

        int ongoingStatus = eventPlace.getOngoing();

        // Only 1 maps to "OPEN"; 0, negatives and any other value give "CLOSED".
        switch (ongoingStatus) {
            case 1:
                toRet = "OPEN";
                break;
        }

        return toRet;
    }

    /**
     * Builds "start - end" from the preformatted times. If the start text is empty but the end is
     * not, the result begins with " - ". An empty end gives just the start text.
     */
    private String getTimeOpen(EventPlace eventPlace) {
        String toRet = "";

        Date dataStart = DateTimeUtils.parseDateString(eventPlace.getStartTime());
        Date dataEnd = DateTimeUtils.parseDateString(eventPlace.getEndTime());
        SimpleDateFormat dayDateFormatter = new SimpleDateFormat("MMdd");


        String timeStart = eventPlace.getFormattedStartTime();
        String timeEnd = eventPlace.getFormattedEndTime();

        StringBuilder newTime = new StringBuilder();

        if (!TextUtils.isEmpty(timeStart)) {
            newTime.append(timeStart);
        }

        if (!TextUtils.isEmpty(timeEnd)) {
            newTime.append(" - ");

            // Both parsed dates are formatted only when an end time exists. The "MMdd" comparison
            // ignores the year, so March 5 in two different years counts as the same day.
            String tempDateStart = dayDateFormatter.format(dataStart);
            String tempDateEnd = dayDateFormatter.format(dataEnd);

            if (tempDateStart.equalsIgnoreCase(tempDateEnd)) {
                // Starts and ends on the same day: show only the end time.
                SimpleDateFormat dayTimeFormatter = new SimpleDateFormat("h:mm aa");
                // The preformatted end text is replaced with a time only, e.g. "9:30 PM", giving
                // "<start> - 9:30 PM".
                timeEnd = dayTimeFormatter.format(dataEnd);
            }

            newTime.append(timeEnd);
        }

        toRet = newTime.toString();
        return toRet;
    }

    public void setTitle(String title) {
        eventPlaceTitle.setText(title);
    }

    public void setEventPlaceLocation(String summary) {
        // Once hidden, the view stays INVISIBLE; a later non-empty call only sets its text.
        if (TextUtils.isEmpty(summary)) {
            eventPlaceLocation.setVisibility(INVISIBLE);
        } else {
            eventPlaceLocation.setText(summary);
        }
    }

    public void setEventPlaceTime(String summary) {
        // Same rule as the location: an empty value hides the view, and nothing here makes it
        // visible again.
        if (TextUtils.isEmpty(summary)) {
            eventPlaceTime.setVisibility(INVISIBLE);
        } else {
            eventPlaceTime.setText(summary);
        }
    }

    public void setEventPlaceIcon(Drawable drawable) {
        // Null is ignored, so the current icon stays.
        if (drawable != null) {
            catButton.setImageDrawable(drawable);
        }
    }

    public void setEventPlaceBanner(Drawable drawable) {
        // Null is ignored, so a banner set by setEventPlace stays.
        if (drawable != null) {
            eventPlaceBanner.setImageDrawable(drawable);
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Calling setChecked with a state the button already has does not fire the listener
            // again, so this does not recurse.
            buttonView.setChecked(isChecked);
        }
    };

    @Override
    public void showReportCheckbox(final boolean isVisible) {


        // Measured before the visibility change. The shift is padding + width + margins; for
        // example, 8 + 48 + 8 + 4 + 4 gives 72 px.
        final int w = checkBox1.getMeasuredWidth();

        final float adjustX = checkBox1.getPaddingLeft() + w + checkBox1.getPaddingRight() + ((MarginLayoutParams) checkBox1.getLayoutParams()).leftMargin + ((MarginLayoutParams) checkBox1.getLayoutParams()).rightMargin;

        checkBox1.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        checkBox2.setVisibility(!isVisible ? INVISIBLE : VISIBLE);

        // After 100 ms every non-checkbox child of rootView moves right by adjustX when the
        // checkboxes are shown, and left when they are hidden. Calls must alternate true and false
        // for the children to return to their start, because two true calls shift twice.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    View v = rootView.getChildAt(i);
                    if (!(v instanceof CheckBox)) {
                        v.setTranslationX(isVisible ? v.getTranslationX() + adjustX : v.getTranslationX() - adjustX);
                    }
                }

            }
        }, 100);

    }

    private void launchMapsApp(EventPlace eventPlace) {
        // Nothing happens when the location is null. Otherwise the whole EventPlace is sent as
        // JSON in the "eventPlace" extra, together with the viewmap flag.
        if (eventPlace.getLocation() != null) {
            // Open the map screen for this event/place.
            String placeSerialized = new Gson().toJson(eventPlace);
            Intent mapsIntent = new Intent();
            mapsIntent.putExtra("eventPlace", placeSerialized);
            mapsIntent.setClass(getContext(), MapLocationActivity.class);
            mapsIntent.putExtra("com.kwad.action.viewmap", true);
            getContext().startActivity(mapsIntent);
        }
    }

    @Override
    public ArrayList<String> getIdsForReporting() {
        return null;
    }

    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        // "SUCCESS" opens ViewProfileActivity with the profile as JSON and a FRIEND or NONFRIEND
        // type. "FORCE_UPDATE" only shows a toast, and any other status does nothing.
        if (profile.getStatus().equals("SUCCESS")) {
            String serializedProfile = new Gson().toJson(profile);
            Intent viewProfileIntent = new Intent(getContext(), ViewProfileActivity.class);
            viewProfileIntent.putExtra("profile", serializedProfile);
            ViewProfileFragment.ProfileType type = profile.isFriend() ? ViewProfileFragment.ProfileType.FRIEND : ViewProfileFragment.ProfileType.NONFRIEND;
            viewProfileIntent.putExtra("type", type);
            getContext().startActivity(viewProfileIntent);
        } else if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        // Any status other than "FORCE_UPDATE", "SUCCESS" included, shows the failure toast.
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
        } else {
            //Show a Toast telling the user the download failed.
            Toast.makeText(getContext(), "Failed to download profile", Toast.LENGTH_SHORT).show();
        }
    }

}
