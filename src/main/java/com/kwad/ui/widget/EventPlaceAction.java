package com.kwad.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.adapters.ShareOptionsAdapter;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadProfile;
import com.kwad.models.RatingResponse;
import com.kwad.models.RespondToInviteRequest;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.FriendsFragment;
import com.kwad.ui.KwadFriendsListActivity;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Acts as its own listener for toggle changes and clicks, and as the DataManager callback for both
 * general errors and attend results, so all request outcomes return to this view; Reportable lets
 * a host switch it into report mode.
 */
public class EventPlaceAction extends RelativeLayout implements CompoundButton.OnCheckedChangeListener,
        DataManager.DataManagerCallbacks,
        DataManager.AttendEventCallbacks,
        View.OnClickListener, Reportable {
    /**
     * Set only by setEventPlace; onCheckedChanged, the share text, the calendar intent and the
     * invite intent all read it, so it must be non-null before the user touches anything.
     */
    private EventPlace eventPlace;
    /**
     * Constructor context; the post-attend dialog, the calendar intent and the e-mail chooser use
     * it, while other paths use getContext().
     */
    private Context context;
    private ToggleButton positiveRatingCounter;
    private ToggleButton negativeRatingCounter;
    private ImageView privateEventIndicator;
    private ToggleButton imInButton;
    private ToggleButton maybeButton;
    private Button inviteButton;
    /**
     * Rebuilt on every setEventPlace call and null before the first one; its item handlers depend
     * on the event type at click time.
     */
    private AlertDialog postAttendActionDialog;
    /**
     * Built once in the constructor and reused for every event later set on this view.
     */
    private AlertDialog shareOptionsDialog;
    /**
     * Consulted by onClick to ignore taps in report mode; it must be set before the invite button
     * is clicked.
     */
    private EventDetailsScreen eventDetailsScreen;
    /**
     * Passed to every sendRating call; the constructor installs one that writes the returned
     * counts into both counters.
     */
    private DataManager.RatingCallbacks ratingCallback;
    /**
     * Stays null until the profile download reports SUCCESS; readers fall back when it is null.
     */
    private KwadProfile myProfile;
    /**
     * Insertion order in the constructor fixes the row order of the share dialog, and thus the
     * index the click handler receives.
     */
    private ArrayList<ShareOptionsAdapter.OptionItem> shareOptions = new ArrayList<>();
    private ShareOptionsAdapter shareOptionsAdapter;
    private RelativeLayout rootView;
    private CheckBox checkBox;
    private List<KwadConnection> mInvitees;
    /**
     * These labels are shown in the share dialog and also select the share branch, compared
     * case-insensitively.
     */
    public static final String TWITTER = "Twitter";
    public static final String FACEBOOK = "Facebook";
    public static final String SMS = "SMS";
    public static final String E_MAIL = "E-mail";

    /**
     * Layout-inflation constructor: it wires the children, starts the profile request and builds
     * the share dialog and rating callback; no event is set yet.
     */
    public EventPlaceAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.widget_event_action, this, true);
        FontsUtil.getInstance(context).setTypeface(this, FontsUtil.Font.ARIAL);

        rootView = (RelativeLayout) findViewById(R.id.rootView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        positiveRatingCounter = (ToggleButton) findViewById(R.id.positiveRatingCounter);
        negativeRatingCounter = (ToggleButton) findViewById(R.id.negativeRatingCounter);
        privateEventIndicator = (ImageView) findViewById(R.id.privateIcon);
        imInButton = (ToggleButton) findViewById(R.id.imInButton);
        maybeButton = (ToggleButton) findViewById(R.id.maybeButton);
        inviteButton = (Button) findViewById(R.id.inviteButton);

        // The profile arrives asynchronously, so the share text and analytics must cope with
        // myProfile still being null.
        initlizeProfile();
        // One listener instance serves all four toggles; onCheckedChanged tells them apart by view
        // id.
        inviteButton.setOnClickListener(this);
        imInButton.setOnCheckedChangeListener(this);
        maybeButton.setOnCheckedChangeListener(this);
        positiveRatingCounter.setOnCheckedChangeListener(this);
        negativeRatingCounter.setOnCheckedChangeListener(this);

        // Four share options in the order Facebook, Twitter, SMS, E-mail, so the dialog's which
        // index runs 0 to 3 in that order.
        ShareOptionsAdapter.OptionItem facebook = new ShareOptionsAdapter.OptionItem();
        facebook.setOptionLabel(FACEBOOK);
        facebook.setOptionImageResource(R.drawable.facebook_icon);
        shareOptions.add(facebook);
        ShareOptionsAdapter.OptionItem twitter = new ShareOptionsAdapter.OptionItem();
        twitter.setOptionLabel(TWITTER);
        twitter.setOptionImageResource(R.drawable.twitter_icon);
        shareOptions.add(twitter);
        ShareOptionsAdapter.OptionItem sms = new ShareOptionsAdapter.OptionItem();
        sms.setOptionLabel(SMS);
        sms.setOptionImageResource(android.R.drawable.ic_dialog_email);
        shareOptions.add(sms);
        ShareOptionsAdapter.OptionItem email = new ShareOptionsAdapter.OptionItem();
        email.setOptionLabel(E_MAIL);
        email.setOptionImageResource(android.R.drawable.ic_dialog_email);
        shareOptions.add(email);

        shareOptionsAdapter = new ShareOptionsAdapter(getContext(), shareOptions);
        shareOptionsDialog = new AlertDialog.Builder(getContext()).setAdapter(shareOptionsAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is read back from the adapter by row index, and its label, not
                        // the index, decides the branch below.
                        ShareOptionsAdapter.OptionItem option = (ShareOptionsAdapter.OptionItem) shareOptionsAdapter.getItem(which);

                        // myProfile is assigned only when the profile download reports SUCCESS;
                        // until then the text starts with "I".
                        String username = myProfile != null ? myProfile.getDisplayName() : "I";

                        // Builds the message "<name> would like to invite you to <title>", adds "
                        // on <time range>" only for events, then a closing line; for example name
                        // Sam, event Mixer, start S and end E gives "Sam would like to invite you
                        // to Mixer on S - E".
                        StringBuffer sb = new StringBuffer();
                        sb.append(username);
                        sb.append(" would like to invite you to ");
                        sb.append(eventPlace.getTitle());
                        if (eventPlace.getType() == SearchResponse.EventPlaceType.EVENT) {
                            sb.append(" on ");
                            sb.append(getTimeOpen(eventPlace));
                        }
                        sb.append("\nCheck it out http://www.eventshare.example");

                        // Label checks run Facebook, Twitter, SMS; any other label, in practice
                        // E-mail, falls through to the generic chooser.
                        if (option.getOptionLabel().equalsIgnoreCase(FACEBOOK)) {
                            // The cast requires this view to be hosted in an Activity context; any
                            // other context throws ClassCastException here.
                            ShareDialog shareDialog = new ShareDialog((Activity) getContext());

                            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                    .setContentDescription(sb.toString())
                                    .setContentUrl(Uri.parse("http://www.eventshare.example"))
                                    .build();

                            // AUTOMATIC lets the Facebook SDK pick how the dialog is presented for
                            // the installed apps.
                            shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
                        } else if (option.getOptionLabel().equalsIgnoreCase(TWITTER)) {

                            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                            tweetIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                            tweetIntent.setType("text/plain");

                            // Lists the activities that accept a plain-text send, takes the first
                            // whose package name starts with the Twitter app's package, and
                            // targets it by explicit class so no chooser appears; if none matches,
                            // only a toast is shown.
                            PackageManager packManager = getContext().getPackageManager();
                            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            boolean resolved = false;
                            for(ResolveInfo resolveInfo: resolvedInfoList){
                                if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                                    tweetIntent.setClassName(
                                            resolveInfo.activityInfo.packageName,
                                            resolveInfo.activityInfo.name );
                                    resolved = true;
                                    break;
                                }
                            }
                            if(resolved){
                                getContext().startActivity(tweetIntent);
                            }else{
                                Toast.makeText(getContext(), "Twitter app isn't found", Toast.LENGTH_LONG).show();
                            }
                        } else if (option.getOptionLabel().equalsIgnoreCase(SMS)) {

                            // An smsto URI with no number opens a messaging app with the body
                            // filled in and the recipient left empty.
                            Uri uri = Uri.parse("smsto:");

                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);

                            it.putExtra("sms_body", sb.toString());

                            getContext().startActivity(it);
                        } else {
                            // E-mail path: the subject is the event title, and the chooser is
                            // titled with the app name so the user picks the mail app.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, eventPlace.getTitle());
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.app_name)));
                        }
                        // Runs after every branch, including the Twitter-not-found toast, so the
                        // dialog never stays open after a choice.
                        shareOptionsDialog.dismiss();
                    }
                }).setTitle("Share via").create();

        // Counts update only for a non-null response; a null response or any other text leaves the
        // counters as they were.
        ratingCallback = new DataManager.RatingCallbacks() {
            @Override
            public void onPostRating(RatingResponse response) {
                if (response != null) {
                    // Both counts are updated only when the reply text is SUCCESS, compared
                    // case-insensitively.
                    if (response.getText().equalsIgnoreCase("SUCCESS")) {
                        setPositiveRatingCounter(response.getPositiveRating());
                        setNegativeRatingCounter(response.getNegativeRating());
                    }
                }
            }
        };
        setRatingCallback(ratingCallback);
    }

    /**
     * Requests the current user's profile through the DataManager singleton. SUCCESS stores it for
     * the share text and analytics, FORCE_UPDATE shows a toast, and any other status is ignored.
     * Status strings are compared case-sensitively here, unlike the rating reply.
     */
    private void initlizeProfile() {
        DataManager.getInstance(context).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if (profile.getStatus().equals("SUCCESS")) {
                    myProfile = profile;
                } else if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                }
            }

            // An update callback never replaces myProfile; it only reports FORCE_UPDATE.
            @Override
            public void onProfileUpdated(KwadProfile profile) {
                if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens a calendar insert screen prefilled with the event's title, description, place name and
     * times. Both times are parsed with DateTimeUtils and passed as epoch milliseconds through
     * Calendar. Only used for events, from the post-attend menu.
     */
    private void callCalendar(Context context) {

        Calendar beginTime = Calendar.getInstance();
        Date beginTimeDate = DateTimeUtils.parseDateString(eventPlace.getStartTime());
        beginTime.setTime(beginTimeDate);

        Calendar endTime = Calendar.getInstance();
        Date endTimeDate = DateTimeUtils.parseDateString(eventPlace.getEndTime());
        endTime.setTime(endTimeDate);

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, eventPlace.getTitle())
                .putExtra(CalendarContract.Events.DESCRIPTION, eventPlace.getDescription())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, eventPlace.getPlaceName());

        // ACTION_INSERT has no guaranteed handler, so a missing calendar app ends in a toast
        // instead of an uncaught exception.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no calendar applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replacing the callback changes where later rating results go; the counters then update only
     * if the new callback calls setPositiveRatingCounter and setNegativeRatingCounter itself.
     */
    public void setRatingCallback(DataManager.RatingCallbacks cb) {
        ratingCallback = cb;
    }

    /**
     * GONE removes both counters from layout, but they keep their listeners and their counts.
     */
    public void hideRatingCounter() {
        positiveRatingCounter.setVisibility(View.GONE);
        negativeRatingCounter.setVisibility(View.GONE);
    }

    /**
     * Enables or disables the attend and rating toggles together; the invite button is not
     * affected.
     */
    public void setStateChange(boolean check) {
        imInButton.setEnabled(check);
        maybeButton.setEnabled(check);
        positiveRatingCounter.setEnabled(check);
        negativeRatingCounter.setEnabled(check);
    }

    /**
     * Binds an event or place: stores it, sets the private icon and invite button visibility,
     * syncs the attend toggles to its invite status without sending requests, and rebuilds the
     * post-attend menu for its type.
     */
    public void setEventPlace(EventPlace item) {
        eventPlace = item;
        if (eventPlace.getPrivate()) {
            privateEventIndicator.setVisibility(View.GONE);
            inviteButton.setVisibility(View.VISIBLE);

        } else {
            privateEventIndicator.setVisibility(View.GONE);
            inviteButton.setVisibility(View.VISIBLE);
        }
        updateAttendingToggleButtonsOnStatusBase();

        // The array is chosen by type, and the switch below depends on its order: for places 0
        // opens share and 1 dismisses; for events 0 opens the calendar, 1 opens share and 2
        // dismisses.
        final String[] choices = getResources().
                getStringArray(eventPlace.getType() == SearchResponse.EventPlaceType.PLACE ?
                        R.array.menu_place_dialog_details :
                        R.array.menu_event_dialog_details);
        this.postAttendActionDialog = new AlertDialog.Builder(context).
                setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                if (eventPlace.getType() == SearchResponse.EventPlaceType.PLACE) {
                                    shareOptionsDialog.show();
                                } else {
                                    callCalendar(context);
                                }
                                break;
                            case 1:
                                if (eventPlace.getType() == SearchResponse.EventPlaceType.PLACE) {
                                    dialogInterface.dismiss();
                                } else {
                                    shareOptionsDialog.show();
                                }
                                break;
                            case 2:
                                dialogInterface.dismiss();
                                break;
                        }
                    }
                }).create();
    }

    /**
     * Does nothing before setEventPlace has built the dialog or while it is hidden, so hosts can
     * call it at any time.
     */
    public void closePostAttendActionDialog() {
        if (postAttendActionDialog != null) {
            if (postAttendActionDialog.isShowing()) {
                postAttendActionDialog.dismiss();
            }
        }
    }

    private void updateAttendingToggleButtons() {
        this.imInButton.setOnCheckedChangeListener(null);
        this.maybeButton.setOnCheckedChangeListener(null);
        this.imInButton.setChecked(false);
        this.maybeButton.setChecked(false);
        SearchResponse.InviteStatus affiliation = SearchResponse.InviteStatus.YES;
        switch (affiliation) {
            case YES:
                this.imInButton.setChecked(true);
                break;
            case MAYBE:
                this.maybeButton.setChecked(true);
                break;
            case NEW:
                break;
            case NO:
                this.imInButton.setChecked(false);
                this.maybeButton.setChecked(false);
                break;
        }

        this.imInButton.setOnCheckedChangeListener(this);
        this.maybeButton.setOnCheckedChangeListener(this);
    }

    /**
     * Mirrors eventPlace's invite status in the attend toggles. Listeners are detached first so
     * the programmatic setChecked calls do not reach onCheckedChanged and send an attend request.
     * Both toggles start unchecked; the uppercased status then checks at most one. NEW, NO, IGNORE
     * and unknown values leave both unchecked.
     */
    private void updateAttendingToggleButtonsOnStatusBase() {
        this.imInButton.setOnCheckedChangeListener(null);
        this.maybeButton.setOnCheckedChangeListener(null);
        this.imInButton.setChecked(false);
        this.maybeButton.setChecked(false);
        // Uppercasing makes the match case-insensitive, so a status printing as "maybe" still
        // checks the maybe toggle.
        String inviteStatus = eventPlace.getInviteStatus().toString();

        switch (inviteStatus.toUpperCase()) {
            case "YES":
                this.imInButton.setChecked(true);
                break;
            case "MAYBE":
                this.maybeButton.setChecked(true);
                break;
            case "NEW":
                break;
            case "NO":
                this.imInButton.setChecked(false);
                this.maybeButton.setChecked(false);
                break;
            case "IGNORE":
                break;
            default:
                break;
        }

        // Listeners are reattached only after both states are final, so user taps are handled
        // again from here on.
        this.imInButton.setOnCheckedChangeListener(this);
        this.maybeButton.setOnCheckedChangeListener(this);
    }

    /**
     * Text, textOn and textOff all get the same string because ToggleButton swaps its label to
     * textOn or textOff when toggled; for count 12, "12" shows in both states.
     */
    public void setPositiveRatingCounter(int count) {
        final String countString = Integer.toString(count);
        this.positiveRatingCounter.setText(countString);
        this.positiveRatingCounter.setTextOn(countString);
        this.positiveRatingCounter.setTextOff(countString);
    }

    public void setNegativeRatingCounter(int count) {
        final String countString = Integer.toString(count);
        this.negativeRatingCounter.setText(countString);
        this.negativeRatingCounter.setTextOn(countString);
        this.negativeRatingCounter.setTextOff(countString);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        boolean attendingHasChanged = false;
        boolean ratingHasChanged = false;
        switch (compoundButton.getId()) {
            case R.id.imInButton:
                attendingHasChanged = true;
                if (b) {
                    this.maybeButton.setOnCheckedChangeListener(null);
                    this.maybeButton.setChecked(false);
                    this.maybeButton.setOnCheckedChangeListener(this);
                }
                break;
            case R.id.maybeButton:
                attendingHasChanged = true;
                if (b) {
                    this.imInButton.setOnCheckedChangeListener(null);
                    this.imInButton.setChecked(false);
                    this.imInButton.setOnCheckedChangeListener(this);
                }
                break;
            case R.id.positiveRatingCounter:
                ratingHasChanged = true;
                if (b) {
                    this.negativeRatingCounter.setOnCheckedChangeListener(null);
                    this.negativeRatingCounter.setChecked(false);
                    this.negativeRatingCounter.setOnCheckedChangeListener(this);
                }

                break;
            case R.id.negativeRatingCounter:
                ratingHasChanged = true;
                if (b) {
                    this.positiveRatingCounter.setOnCheckedChangeListener(null);
                    this.positiveRatingCounter.setChecked(false);
                    this.positiveRatingCounter.setOnCheckedChangeListener(this);
                }
                break;
        }

        if (attendingHasChanged) {
            if (!imInButton.isChecked() && !maybeButton.isChecked()) {
                // This view is passed for both callback parameters, so errors reach onError and
                // results reach onPostAttendEventRequest.
                DataManager.getInstance(getContext()).attend(this.eventPlace.getEpId(), RespondToInviteRequest.Attending.NO, this, this);
            } else {
                if (imInButton.isChecked()) {
                    DataManager.getInstance(getContext()).attend(this.eventPlace.getEpId(), RespondToInviteRequest.Attending.YES, this, this);
                } else {
                    DataManager.getInstance(getContext()).attend(this.eventPlace.getEpId(), RespondToInviteRequest.Attending.MAYBE, this, this);
                }
            }
        }

        // Rating mapping: positive on sends 1, negative on sends -1, both off sends 0; the reply
        // goes to ratingCallback.
        if (ratingHasChanged) {
            if (!positiveRatingCounter.isChecked() && !negativeRatingCounter.isChecked()) {
                DataManager.getInstance(getContext()).sendRating(eventPlace.getEpId(), 0, ratingCallback);
            } else {
                if (positiveRatingCounter.isChecked()) {
                    DataManager.getInstance(getContext()).sendRating(eventPlace.getEpId(), 1, ratingCallback);
                } else {
                    DataManager.getInstance(getContext()).sendRating(eventPlace.getEpId(), -1, ratingCallback);
                }
            }
        }
    }

    private void addWhatsBumpinFooterMessage(StringBuffer sb) {
        sb.append("\n\nWhat's Bumpin is a new Social Network JUST for college students - and it's FREE. ");
        sb.append("Find out what your friends are doing, meet new people, and create your own public or private events. ");
        sb.append("Learn more at eventshare.example");
    }

    /**
     * Any network error shows a toast and resets the attend toggles to eventPlace's stored invite
     * status; the rating toggles are not reset here.
     */
    @Override
    public void onError(RetrofitError error) {
        Toast.makeText(this.getContext(), "network error", Toast.LENGTH_SHORT).show();
        updateAttendingToggleButtonsOnStatusBase();
    }

    /**
     * Only a successful YES or MAYBE logs the analytics event and opens the post-attend menu; a NO
     * reply or a failed request does neither. The isShowing check avoids showing the menu twice
     * when replies arrive close together.
     */
    @Override
    public void onPostAttendEventRequest(boolean succeeded, RespondToInviteRequest.Attending userResponse, RespondToInviteRequest.AttendingError attendingError) {
        if (succeeded && userResponse != RespondToInviteRequest.Attending.NO) {
            logEvent(userResponse);

            if (!postAttendActionDialog.isShowing()) {
                postAttendActionDialog.show();
            }
        }
    }

    /**
     * Only FORCE_UPDATE is reported to the user; other failure statuses pass silently.
     */
    @Override
    public void onPostAttendEventRequestFailure(String status) {
        if (status.equals("FORCE_UPDATE")) {
            Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a "Manual Checkin" Answers event. It carries the college when the profile has loaded,
     * a readable label for the current user role, and Yes or Maybe for the attendance. A role not
     * matched by the four cases adds no role attribute.
     */
    private void logEvent(RespondToInviteRequest.Attending attending) {
        CustomEvent customEvent = new CustomEvent("Manual Checkin");
        if (myProfile != null) {
            customEvent.putCustomAttribute("University", myProfile.getCollege());
        }
        DataManager.getInstance(context);
        switch (DataManager.getUserRole()) {

            case ANONYMOUS:
                customEvent.putCustomAttribute("User Role", "Anonymous");
                break;
            case REGULAR:
                customEvent.putCustomAttribute("User Role", "Regular");
                break;
            case ADMIN:
                customEvent.putCustomAttribute("User Role", "Admin");
                break;
            case LAUNCHSQUAD:
                customEvent.putCustomAttribute("User Role", "Launch Squad");
                break;

        }
        if (attending == RespondToInviteRequest.Attending.YES) {
            customEvent.putCustomAttribute("Attending", "Yes");
        } else if (attending == RespondToInviteRequest.Attending.MAYBE) {
            customEvent.putCustomAttribute("Attending", "Maybe");
        }
        Answers.getInstance().logCustom(customEvent);
    }

    /**
     * Must be called before the user can tap the invite button, since onClick dereferences it.
     */
    public void setEventDetailsScreen(EventDetailsScreen eventDetailsScreen) {
        this.eventDetailsScreen = eventDetailsScreen;
    }

    /**
     * Ignored while the details screen is in report mode, and only reacts to the invite button. It
     * opens the friends list in event-invite mode with the event serialized to JSON by Gson. The
     * hosting Activity receives the result under request code 10000.
     */
    @Override
    public void onClick(View view) {
        if (!eventDetailsScreen.isInReportMode())
            if (view.equals(inviteButton)) {
                Intent intent = new Intent(getContext(), KwadFriendsListActivity.class);
                intent.putExtra("invite_mode", FriendsFragment.InviteMode.EVENT_INVITE);
                intent.putExtra(Constants.KEY_EVENT_PLACE, (new Gson()).toJson(eventPlace));
                ((Activity) getContext()).startActivityForResult(intent, 10000);
            }
    }


    /**
     * Builds the time range for the share text from the event's preformatted start and end
     * strings. When start and end fall on the same month and day, the end is reformatted as hours
     * and minutes only; for example 9:00 PM to 11:30 PM on one day ends in "11:30 PM", while an
     * end on the next day keeps its full formatted text. With only an end present, the result
     * begins with " - ".
     */
    private String getTimeOpen(EventPlace eventPlace) {
        Date openDate = DateTimeUtils.parseDateString(eventPlace.getStartTime());
        Date endDate = DateTimeUtils.parseDateString(eventPlace.getEndTime());

        SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat("MMdd");

        String startTime = eventPlace.getFormattedStartTime();
        String endTime = eventPlace.getFormattedEndTime();
        StringBuilder timeStringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(startTime)) {
            timeStringBuilder.append(startTime);
        }

        if (!TextUtils.isEmpty(endTime)) {
            timeStringBuilder.append(" - ");
            String startTempDate = dateOnlyFormatter.format(openDate);
            String endTempDate = dateOnlyFormatter.format(endDate);
            // Same day: show only the end hour
            if (startTempDate.equalsIgnoreCase(endTempDate)) {
                SimpleDateFormat hoursMinutesFormatter = new SimpleDateFormat("h:mm aa");
                endTime = hoursMinutesFormatter.format(endDate);
            }
            timeStringBuilder.append(endTime);
        }
        String newTime = timeStringBuilder.toString();
        return newTime;
    }
    /**
     * Shows or hides the report checkbox by sliding every non-CheckBox child of rootView sideways
     * by its full footprint. That is the measured width plus both paddings and both margins; width
     * 48, paddings 8 and 8, margins 4 and 4 give 72. Sizes are read when the method is called, and
     * the shift is applied 100 ms later. Because the shift adds to the current translation, calls
     * must alternate true and false to return the children to their start.
     */
    @Override
    public void showReportCheckbox(final boolean isVisible) {


        final int startEdge = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
        final int endEdge = startEdge + checkBox.getPaddingRight() + ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
        final float adjustX = endEdge + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;

        // Shift every non-checkbox child by the checkbox's full width to show or hide it
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    final View v = rootView.getChildAt(i);
                    if (!(v instanceof CheckBox)) {
                        v.setTranslationX(isVisible ? (v.getTranslationX() + adjustX) : (v.getTranslationX() - adjustX));
                    }
                }
            }
        }, 100);


    }

    @Override
    public ArrayList<String> getIdsForReporting() {
        return null;
    }
}
