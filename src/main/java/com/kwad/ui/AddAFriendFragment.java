/*
 * Lets the user invite others, either by email through the server or by building an invite text
 * and passing it to SocialChannelFriendsListActivity for the CONTACTS or TWITTER channel. A search
 * box opens SearchFriendActivity. onCreateView wires the views, sets up the action bar, prepares a
 * reusable progress dialog and starts an asynchronous profile fetch that fills username. The email
 * path goes through field validation, shows the dialog and ends in onInviteSuccess, onInviteFailed
 * or onError, each of which dismisses it. isEventInvite and eventPlace decide between event and
 * friend wording.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.ui.widget.SearchWidget;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.ValidationUtils;
import com.kwad.whatsbumpin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;

public class AddAFriendFragment extends KwadFragment implements View.OnClickListener, DataManager.InviteCallbacks, DataManager.DataManagerCallbacks {
    private ImageButton inviteFromFacebookButton;
    private ImageButton inviteFromTwitterButton;
    private ImageButton inviteFromContactsButton;
    private Button sendInviteButton;
    private EditText emailAddressField;
    private EditText messageContentField;
    private ProgressDialog progressDialog;
    private SearchWidget searchWidget;
    /**
     * When true, the contact and TWITTER texts are built from eventPlace, which must then be
     * non-null or the title lookup throws.
     */
    private boolean isEventInvite = false;
    /**
     * Appended to the contact texts and the event TWITTER text.
     */
    private String onboardingPageLink = "http://www.eventapp.example";
    /**
     * Supplies the event id for email invites and the title and start time for event texts; when
     * null, email invites go out with a null event id.
     */
    private EventPlace eventPlace;
    private AlertDialog alertDialog;
    private String username = "I";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_add_a_friend, container, false);
        emailAddressField = (EditText) v.findViewById(R.id.emailField);
        messageContentField = (EditText) v.findViewById(R.id.messageField);
        inviteFromFacebookButton = (ImageButton) v.findViewById(R.id.inviteFromFacebookButton);
        inviteFromTwitterButton = (ImageButton) v.findViewById(R.id.inviteFromTwitterButton);
        inviteFromContactsButton = (ImageButton) v.findViewById(R.id.inviteFromContactsButton);
        sendInviteButton = (Button) v.findViewById(R.id.sendInviteButton);
        // set search view for searching friend
        searchWidget = (SearchWidget) v.findViewById(R.id.searchWidget);
        searchWidget.setOnStartSearchListener(new SearchWidget.OnSearchFieldChangedListener() {
            public void onStartSearch(final String searchKeyword) {

                // TextUtils.isEmpty treats null and "" alike, so both show the toast instead of
                // starting a search.
                if (!TextUtils.isEmpty(searchKeyword)){
                    Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                    intent.putExtra("search_friend_value", searchKeyword);
                    getActivity().startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), "Search field cannot be empty", Toast.LENGTH_SHORT).show();
                }
            }

            // Clearing the field triggers nothing.
            public void onSearchFieldCleared() {
            }
        });

        inviteFromFacebookButton.setOnClickListener(this);
        inviteFromTwitterButton.setOnClickListener(this);
        inviteFromContactsButton.setOnClickListener(this);
        sendInviteButton.setOnClickListener(this);

        // The right action item, labelled invite, leads to onRightActionItemClick below.
        cleanUpActionbar();
        setTitle(R.string.title_add_friends);
        setActionItemRight(R.string.invite);
        
        // Built once per view creation and reused by every email send; being non-cancelable, only
        // the callbacks close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.progress_dialog_sending_invite));
        progressDialog.setCancelable(false);

        // The invite texts start with the user's name; only SUCCESS replaces the default "I".
        DataManager.getInstance(getActivity()).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                // A null status would make equals throw here; any status other than SUCCESS leaves
                // username unchanged.
                if (profile.getStatus().equals("SUCCESS")) {
                    username = profile.getDisplayName();
                }
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Delegates with a null event id, which is still put as an extra.
     */
    public void sendEventInvite(AbstractSocialChannelApi.SocialChannel socialChannel, String content) {
        sendEventInvite(socialChannel, content, null);
    }

    /**
     * Channel, text and event id travel as extras; the invite flow continues in the launched
     * activity.
     */
    public void sendEventInvite(AbstractSocialChannelApi.SocialChannel socialChannel, String content, String eventId) {
        Intent socialChannelActivityIntent = new Intent(getActivity(), SocialChannelFriendsListActivity.class);
        socialChannelActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        socialChannelActivityIntent.putExtra(Constants.KEY_MESSAGE_CONTENT, content);
        socialChannelActivityIntent.putExtra(Constants.KEY_EVENT_PLACE_ID, eventId);
        startActivity(socialChannelActivityIntent);
    }

    /*
    * CALLBACK FOR 'INVITE BUTTON' AT TOP ACTION-BAR
    *call for email invite
    */
    @Override
    public void onRightActionItemClick() {
        // The email invite is started first, then the base class handling runs.
        sendEmailInvite();
        super.onRightActionItemClick();
    }

    private void sendEmailInvite() {
        // The && short-circuits, so the message field's error is shown only once the email passes.
        if (isValidEmail(emailAddressField) && isMessageNotEmpty(messageContentField)) {
            String emailAddress = emailAddressField.getText().toString();
            ArrayList<String> emailAddresses = new ArrayList<String>();
            emailAddresses.add(emailAddress);
            // Shown before the request starts; each of the three invite callbacks dismisses it.
            progressDialog.show();

            String eventId = null;
            if (eventPlace != null) {
                eventId = eventPlace.getEpId();
            }

            //call to send invitations
            DataManager.getInstance(getActivity()).sendEmailInvite(eventId, emailAddresses, messageContentField.getText().toString(), this, this);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case builds its own text; an id with no case does nothing.
        String content = null;
        switch (view.getId()) {
            case R.id.inviteFromContactsButton:
                //for contact or friend invite...
                if(isEventInvite){
                    // The event text reads "<name> would like to invite you to <title> on <date>
                    // at <time>.", then a tagline, the onboarding link and the footer.
                    StringBuffer message = new StringBuffer();
                    message.append(username);
                    message.append(" would like to invite you to ");
                    message.append(eventPlace.getTitle());
                    message.append(" on ");
                    message.append(DateTimeUtils.getMonthDayOfMonthYear(eventPlace.getStartTime()));
                    message.append(" at ");
                    message.append(DateTimeUtils.getHourMinutesPeriod(eventPlace.getStartTime()));
                    message.append(".\nCheck it out on What's Bumpin.\nYou don’t want to hear your friends were Bumpin without you, do you?\nI'm In ");
                    message.append(onboardingPageLink);
                    addWhatsBumpinFooterMessage(message);
                    content = message.toString();

                    // Only this path passes the event id along with the text.
                    sendEventInvite(AbstractSocialChannelApi.SocialChannel.CONTACTS, content, eventPlace.getEpId());
                } else {
                    StringBuffer message = new StringBuffer();
                    message.append(username).append(" would like to be friends on What's Bumpin.\n");
                    message.append("Friends don't let friends Bump alone.\n");
                    message.append(onboardingPageLink);
                    addWhatsBumpinFooterMessage(message);
                    content = message.toString();

                    // The friend text carries no event id.
                    sendEventInvite(AbstractSocialChannelApi.SocialChannel.CONTACTS, content);
                }
                break;
            case R.id.inviteFromTwitterButton:
                // Same layout as the contact event text with a different tagline; the non-event
                // text is a fixed sentence with no username or footer. Both go through the
                // two-argument overload, so no event id is sent.
                if (isEventInvite) {
                    StringBuffer message = new StringBuffer();
                    message.append(username);
                    message.append(" would like to invite you to ");
                    message.append(eventPlace.getTitle());
                    message.append(" on ");
                    message.append(DateTimeUtils.getMonthDayOfMonthYear(eventPlace.getStartTime()));
                    message.append(" at ");
                    message.append(DateTimeUtils.getHourMinutesPeriod(eventPlace.getStartTime()));
                    message.append(".\nCheck it out on What's Bumpin.\nAll your friends are Bumpin... just so you know.\nI'm In ");
                    message.append(onboardingPageLink);
                    addWhatsBumpinFooterMessage(message);
                    content = message.toString();
                } else {
                    content = "This is the number 1 reason your friends are Bumpin, and you aren't... yet. EventApp.example";
                }
                sendEventInvite(AbstractSocialChannelApi.SocialChannel.TWITTER, content);
                break;
            case R.id.sendInviteButton:
                sendEmailInvite();
                break;
        }
    }

    /**
     * Adds two blank lines and then the fixed promotional paragraph to the end of the message.
     */
    private void addWhatsBumpinFooterMessage(StringBuffer message) {
        message.append("\n\nWhat's Bumpin is a new Social Network JUST for college students - and it's FREE. ");
        message.append("Find out what your friends are doing, meet new people, and create your own public or private events. ");
        message.append("Learn more at EventApp.example");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Only EMAIL_EMPTY and EMAIL_NOT_WELL_FORMED fail, each setting an error and moving focus;
     * every other code counts as valid.
     */
    private boolean isValidEmail(EditText emailAddressField) {
        boolean isValidEmail = false;
        String email = emailAddressField.getText().toString();

        ValidationUtils.ErrorCode error = ValidationUtils.validateEmail(email);

        switch (error) {
            case EMAIL_EMPTY:
                emailAddressField.setError("Enter e-mail");
                emailAddressField.requestFocus();
                break;
            case EMAIL_NOT_WELL_FORMED:
                emailAddressField.setError("Invalid e-mail");
                emailAddressField.requestFocus();
                break;
            default:
                //email is valid
                isValidEmail = true;
                break;
        }
        return isValidEmail;
    }

    /**
     * Null or empty text fails with an error shown, but unlike the email check, focus does not
     * move.
     */
    private boolean isMessageNotEmpty(EditText messageField) {
        boolean result = false;
        String message = messageField.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            result = true;
        } else {
            result = false;
            messageField.setError("Message cannot be empty");
        }
        return result;
    }

    @Override
    public void onError(RetrofitError error) {
        // The dialog is closed first, then a generic alert appears; the RetrofitError details are
        // not shown.
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage("Failed to send invite");
        builder.setPositiveButton("OK", null);
        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    public void onInviteSuccess() {
        // Clears both fields, leaves this screen through the host's back handling, then opens
        // FriendInviteStatusActivity.
        progressDialog.dismiss();
        emailAddressField.setText("");
        messageContentField.setText("");
        getActivity().onBackPressed();
        startActivity(new Intent(getActivity(), FriendInviteStatusActivity.class));
    }
    @Override
    public void onInviteFailed(String message) {
        progressDialog.dismiss();
        // Other failure messages only close the dialog; FORCE_UPDATE also clears saved data and
        // restarts at registration.
        if(message.equals("FORCE_UPDATE")){
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();
            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }
    /**
     * Builds "start - end"; when start and end share the same month and day (the "MMdd" format, so
     * the year is ignored), the end shrinks to a time such as "11:30 PM". A non-empty end time
     * needs both dates to parse, since formatting a null Date throws.
     */
    private String getTimeOpen(EventPlace newPlace) {
        Date openDate = DateTimeUtils.parseDateString(newPlace.getStartTime());
        Date endDate = DateTimeUtils.parseDateString(newPlace.getEndTime());
        SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat("MMdd");
        String startTime = newPlace.getFormattedStartTime();
        String endTime = newPlace.getFormattedEndTime();
        StringBuilder timeStringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(startTime)) {
            timeStringBuilder.append(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            timeStringBuilder.append(" - ");
            String startTempDate = dateOnlyFormatter.format(openDate);
            String endTempDate = dateOnlyFormatter.format(endDate);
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
     * Maps the category id, compared case-insensitively, to a drawable; most images are matched by
     * a pair of ids. An unknown id falls back to the event image, and a null id throws on the
     * first comparison.
     */
    private Bitmap getBitmap(EventPlace item) {
        Bitmap bmp = null;
        if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892754") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892755")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_event);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274c") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_school);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_party);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892742") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892743")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_food);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892744") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892745")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_coffee);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892746") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892747")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_barpub);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892748") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892749")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_music);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274a") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_sports);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892750")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_cluborg);
        } else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892752") || item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892753")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_outdoor);
        } else if (item.getCatId().equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_house);
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_event);
        }
        return bmp;
    }
}
