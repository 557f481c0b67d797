/*
 * Offers several ways to invite people: a Facebook share, Twitter and contact friend-list screens,
 * the system SMS app, and a comma-separated list of e-mail addresses sent to the server one
 * request at a time. onCreate reads an optional event place from the intent and fetches the
 * profile so that generated messages carry the user's display name and event details. E-mail
 * batches share state in emailIdList, emailCounter, totalRequestToSend, eventId and
 * personalMessage. sendEmailInvite fills that state, makeNextRequest sends the next address, and
 * the server callbacks and confirmation dialogs call clearField and then makeNextRequest to move
 * through the list. A FORCE_UPDATE answer from the server clears saved data and sends the user to
 * RegisterActivity.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.FacebookSnsApi;
import com.kwad.ui.widget.AlertDialogFragment;
import com.kwad.ui.widget.SearchWidget;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.ValidationUtils;
import com.kwad.whatsbumpin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Registers itself with DataManager for invite, external-invite check and add-friend results, so
 * the e-mail queue moves forward only from those callbacks and from the confirmation dialogs they
 * open.
 */
public class AddAFriendActivity extends KwadToolbarActivity implements DataManager.DataManagerCallbacks, DataManager.InviteCallbacks, DataManager.ExternalInviteWithCheckCallBack,DataManager.AddFriendCallbacks{

    private ImageButton inviteFromFacebookButton;
    private ImageButton inviteFromTwitterButton;
    private ImageButton inviteFromContactsButton;

    private ImageView mSMSComposer;
    private ImageView mEmailCOmposer;
    private LinearLayout mEmailSenderLayout;
    private TextView addFriendLabel;
    private Button sendInviteButton;

    private EditText emailAddressField;
    private EditText messageContentField;
    private ProgressDialog progressDialog;
    private SearchWidget searchWidget;
    /**
     * Set to true only when the intent carried an event place and KEY_EVENT_YN is exactly "true".
     * So every branch that reads eventPlace fields under this flag has a parsed eventPlace.
     */
    private boolean isEventInvite = false;
    private boolean emailLayoutOpened=false;

    private String username = "I";
    /**
     * Appended to the event, contacts and Twitter invite texts built in this activity.
     */
    private String onboardingPageLink = "http://www.socialapp.example";

    private EventPlace eventPlace;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sEditor;
    private CallbackManager callbackManager;

    /**
     * Addresses of the current e-mail batch, in the order typed, indexed by emailCounter.
     */
    private List<String> emailIdList;
    private String emailToSendRequest;
    /**
     * eventId and personalMessage are sent with each queued request. showAlertDialogYN overwrites
     * them with the values the server echoed back, and later requests in the batch then use those
     * values.
     */
    private String eventId;
    private String personalMessage;
    /**
     * Index in emailIdList of the request sent most recently; -1 means nothing has been sent in
     * this batch yet. With totalRequestToSend it decides both whether makeNextRequest sends and
     * whether clearField ends the batch.
     */
    private int emailCounter=0;
    /**
     * Size of the current batch. It is reset to 0 when a batch starts and again when clearField
     * finishes the batch.
     */
    private int totalRequestToSend=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_a_friend);
        setTitle(R.string.title_add_friends);
        // Reuses the CallbackManager kept by FacebookSnsApi when there is one, otherwise creates a
        // local one. Either way, onActivityResult forwards to the same instance that the share
        // dialog registers with.
        callbackManager = FacebookSnsApi.getCallbackManager();
        if (callbackManager == null)
        {
            callbackManager = CallbackManager.Factory.create();
        }
        addFriendLabel = (TextView) findViewById(R.id.tv_add_friend);
        emailAddressField = (EditText) findViewById(R.id.emailField);
        messageContentField = (EditText) findViewById(R.id.messageField);
        mSMSComposer = (ImageView) findViewById(R.id.imageview_invite_sms);
        mEmailCOmposer = (ImageView) findViewById(R.id.imagview_invite_email);
        inviteFromFacebookButton = (ImageButton) findViewById(R.id.inviteFromFacebookButton);
        inviteFromTwitterButton = (ImageButton) findViewById(R.id.inviteFromTwitterButton);
        inviteFromContactsButton = (ImageButton) findViewById(R.id.inviteFromContactsButton);
        mEmailSenderLayout = (LinearLayout)findViewById(R.id.ll_send_email);
        sendInviteButton = (Button) findViewById(R.id.sendInviteButton);
        searchWidget = (SearchWidget) findViewById(R.id.searchWidget);
        // The hint view is looked up inside the widget, so this activity sets its text rather than
        // the layout.
        TextView pseudoHint = (TextView) searchWidget.findViewById(R.id.searchPseudoHint);
        pseudoHint.setText("Search for people you know");
        // A non-empty query clears the widget and opens SearchFriendActivity with the term under
        // "search_friend_value". An empty query only shows a toast, and clearing the field is
        // ignored.
        searchWidget.setOnStartSearchListener(new SearchWidget.OnSearchFieldChangedListener() {
            @Override
            public void onStartSearch(String searchString) {
                if (!TextUtils.isEmpty(searchString)) {
                    searchWidget.clearSearchString();
                    Intent intent = new Intent(getApplicationContext(), SearchFriendActivity.class);
                    intent.putExtra("search_friend_value", searchString);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Search field cannot be empty", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSearchFieldCleared() {
            }
        });
        // All six clickable views are handled by onClick below, which switches on the view id.
        inviteFromFacebookButton.setOnClickListener(this);
        inviteFromTwitterButton.setOnClickListener(this);
        inviteFromContactsButton.setOnClickListener(this);
        mSMSComposer.setOnClickListener(this);
        mEmailCOmposer.setOnClickListener(this);
        sendInviteButton.setOnClickListener(this);
        // One non-cancelable progress dialog is reused for e-mail sending and dismissed in the
        // result callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.progress_dialog_sending_invite));
        progressDialog.setCancelable(false);

        // The event place arrives as JSON and is parsed with Gson. eventId is copied at once, so
        // e-mail invites carry it even when the invite is not marked as an event invite.
        if (getIntent().hasExtra(Constants.KEY_EVENT_PLACE)) {
            String json = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
            eventPlace = new Gson().fromJson(json, EventPlace.class);
                eventId = eventPlace.getEpId();
            // Only the exact string "true" (case-sensitive equals) turns on event wording. Any
            // other value or a missing extra leaves the plain friend-invite texts.
            if (getIntent().hasExtra(Constants.KEY_EVENT_YN)) {
                if (getIntent().getStringExtra(Constants.KEY_EVENT_YN).equals("true")) {
                    isEventInvite = true;
                }
            }
        }

        // The profile is fetched asynchronously. SUCCESS replaces username; FORCE_UPDATE clears
        // PrefsManager data, opens RegisterActivity and finishes this screen; any other status
        // leaves username as it is.
        DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {

            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if(profile.getStatus().equals("SUCCESS"))
                {
                    username = profile.getDisplayName();
                }
                else if(profile.getStatus().equals("FORCE_UPDATE"))
                {
                    Toast.makeText(AddAFriendActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(AddAFriendActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(AddAFriendActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }

            // An update reacts only to FORCE_UPDATE, in the same way as a download does.
            @Override
            public void onProfileUpdated(KwadProfile profile) {
                if(profile.getStatus().equals("FORCE_UPDATE"))
                {
                    Toast.makeText(AddAFriendActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(AddAFriendActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(AddAFriendActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    /**
     * The toolbar action does the same as the send button: it starts an e-mail batch from the
     * current field contents.
     */
    @Override
    public void onRightActionItemClick()
    {
        sendEmailInvite();
    }

    /**
     * Passing the result to callbackManager is what lets the Facebook ShareDialog callback
     * registered in onClick fire its onSuccess, onCancel or onError.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the friend-list screen for the given channel with the message, the event place id and
     * a FROM_WHICH_ACTIVITY tag. The contact and Twitter variants below differ only in the
     * activity they start.
     */
    public void sendEventInvite(AbstractSocialChannelApi.SocialChannel socialChannel, String message, String epId) {
        Intent socialChannelActivityIntent = new Intent(this, SocialChannelFriendsListActivity.class);
        socialChannelActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        socialChannelActivityIntent.putExtra(Constants.KEY_MESSAGE_CONTENT, message);
        socialChannelActivityIntent.putExtra(Constants.KEY_EVENT_PLACE_ID, epId);
        socialChannelActivityIntent.putExtra(Constants.FROM_WHICH_ACTIVITY, "AddAFriendActivity");
        startActivity(socialChannelActivityIntent);
    }

    public void sendEventInviteContact(AbstractSocialChannelApi.SocialChannel socialChannel, String message, String epId)
    {

        Intent socialChannelActivityIntent = new Intent(this, SocialChannelContactFriendsListActivity.class);
        socialChannelActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        socialChannelActivityIntent.putExtra(Constants.KEY_MESSAGE_CONTENT, message);
        socialChannelActivityIntent.putExtra(Constants.KEY_EVENT_PLACE_ID, epId);
        socialChannelActivityIntent.putExtra(Constants.FROM_WHICH_ACTIVITY, "AddAFriendActivity");
        startActivity(socialChannelActivityIntent);
    }

    public void sendEventInviteTwitter(AbstractSocialChannelApi.SocialChannel socialChannel, String message, String epId)
    {
        Intent socialChannelActivityIntent = new Intent(this, SocialChannelTwitterFriendsListActivity.class);
        socialChannelActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        socialChannelActivityIntent.putExtra(Constants.KEY_MESSAGE_CONTENT, message);
        socialChannelActivityIntent.putExtra(Constants.KEY_EVENT_PLACE_ID, epId);
        socialChannelActivityIntent.putExtra(Constants.FROM_WHICH_ACTIVITY, "AddAFriendActivity");
        startActivity(socialChannelActivityIntent);
    }

    /**
     * The overloads without an event id put null under KEY_EVENT_PLACE_ID; they are used for plain
     * friend invites.
     */
    public void sendEventInvite(AbstractSocialChannelApi.SocialChannel socialChannel, String message) {
        sendEventInvite(socialChannel, message, null);
    }

    public void sendEventInviteContact(AbstractSocialChannelApi.SocialChannel socialChannel, String message) {
        sendEventInviteContact(socialChannel, message, null);
    }

    public void sendEventInviteTwitter(AbstractSocialChannelApi.SocialChannel socialChannel, String message) {
        sendEventInviteTwitter(socialChannel, message, null);
    }

    private void sendEmailInvite()
    {
        emailIdList = new ArrayList<>();
        totalRequestToSend = 0;
        // Splits on commas only, so each piece is validated and sent as typed, surrounding spaces
        // included.
        String[] commaSeparatedEmailAddresses = emailAddressField.getText().toString().split(",");
        for(int i=0;i<commaSeparatedEmailAddresses.length;i++)
        {
            // The first invalid piece sets an error on the field and abandons the whole batch
            // before any request goes out. The next call rebuilds emailIdList from scratch.
            if (!isValidEMailId(commaSeparatedEmailAddresses[i])) {
                return;
            }
            emailIdList.add(commaSeparatedEmailAddresses[i]);
            totalRequestToSend++;
        }

        // An empty message sets an error on the message field and sends nothing, even though the
        // address list was already accepted.
        if(isMessageNotEmpty(messageContentField)) {
            String emailAddress = emailAddressField.getText().toString();

            ArrayList<String> emailAddresses = new ArrayList<>();
            emailAddresses.add(emailAddress);

            progressDialog.show();

            // The id from the current eventPlace takes precedence over any eventId left by an
            // earlier confirmation dialog.
            if(eventPlace!=null)
            {
                String eventId = eventPlace.getEpId();
                this.eventId = eventId;
            }
            personalMessage = messageContentField.getText().toString();
            // Starting at -1 lets makeNextRequest's increment land on index 0 for the first
            // address.
            emailCounter=-1;
            makeNextRequest();
            emailToSendRequest = commaSeparatedEmailAddresses[0];
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Passes this activity as the callback, so each server answer comes back to onSuccess or
     * onFailure.
     */
    private void sendRequest(String email,String eventId,String message)
    {
        DataManager.getInstance(this).sendExternalContactRInvite(email, eventId, message, this);
    }

    /**
     * Validates one address string but shows the error on the shared address field. Any result
     * other than EMAIL_EMPTY or EMAIL_NOT_WELL_FORMED counts as valid.
     */
    private boolean isValidEMailId(String emailAddress) {
        boolean isValid = false;
        ValidationUtils.ErrorCode errorCode = ValidationUtils.validateEmail(emailAddress);
        switch (errorCode) {
            case EMAIL_EMPTY:
                emailAddressField.setError("Enter e-mail");
                emailAddressField.requestFocus();
                break;
            case EMAIL_NOT_WELL_FORMED:
                emailAddressField.setError("Invalid e-mail");
                emailAddressField.requestFocus();
                break;
            default:
                isValid = true;
        }
        return isValid;
    }

    /**
     * Runs the same checks as isValidEMailId on the field's whole text, so a comma-separated list
     * would be judged as a single string.
     */
    private boolean isValidEmail(EditText emailAddressField) {
        boolean isValid = false;
        String email = emailAddressField.getText().toString();
        ValidationUtils.ErrorCode errorCode = ValidationUtils.validateEmail(email);
        switch (errorCode) {
            case EMAIL_EMPTY:
                emailAddressField.setError("Enter e-mail");
                emailAddressField.requestFocus();
                break;
            case EMAIL_NOT_WELL_FORMED:
                emailAddressField.setError("Invalid e-mail");
                emailAddressField.requestFocus();
                break;
            default:
                isValid = true;
        }
        return isValid;
    }

    /**
     * TextUtils.isEmpty only rejects an empty string, so a message made only of spaces passes.
     */
    private boolean isMessageNotEmpty(EditText messageField){
        boolean isNotEmpty;
        if (!TextUtils.isEmpty(messageField.getText().toString())) {
            isNotEmpty = true;
        }else{
            messageField.setError("Message cannot be empty");
            isNotEmpty = false;
        }
        return isNotEmpty;
    }

    @Override
    public void onClick(View view) {
        // Stays empty unless the Twitter or contacts branch builds a text.
        String message = "";
        switch (view.getId()) {
            // Hides the e-mail form and shows the label before handing off to the SMS app. The
            // hint change affects only how the hidden field looks when it is shown again.
            case R.id.imageview_invite_sms:
                addFriendLabel.setVisibility(View.VISIBLE);
                emailLayoutOpened = false;
                if(!emailLayoutOpened)
                {
                    mEmailSenderLayout.setVisibility(View.GONE);
                }
                emailAddressField.setHint("Phone(SMS):");
                sendSMSInvite();
                break;
            // Each tap toggles the e-mail form. The button's listener is then replaced by one that
            // calls sendEmailInvite directly, which has the same effect as the sendInviteButton
            // case.
            case R.id.imagview_invite_email:
                emailAddressField.setHint("Email Address:");
                emailLayoutOpened = true;
                addFriendLabel.setVisibility(View.GONE);
                if(mEmailSenderLayout.getVisibility() ==View.VISIBLE)
                {
                    mEmailSenderLayout.setVisibility(View.GONE);
                }
                else
                {
                    mEmailSenderLayout.setVisibility(View.VISIBLE);
                }

                sendInviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendEmailInvite();
                    }
                });
                break;
            case R.id.sendInviteButton:
                sendEmailInvite();
                break;
            // Builds an Open Graph object. With an event place, the description is "<username>
            // would like to invite you to <title>", plus " on <time range>" for EVENT types only,
            // then fixed text and the onboarding link, with an image picked by getBitmap. Without
            // one, it uses generic friend-invite text and a fixed icon.
            case R.id.inviteFromFacebookButton:
                List<Bitmap> images = new ArrayList<Bitmap>();
                ShareOpenGraphObject.Builder builderWithEvent ;
                ShareOpenGraphObject object = null;
                if(eventPlace!=null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(username);
                    sb.append(" would like to invite you to ");
                    sb.append(eventPlace.getTitle());
                    if(eventPlace.getType() == SearchResponse.EventPlaceType.EVENT) {
                        sb.append(" on ");
                        sb.append(getTimeOpen(eventPlace));
                    }
                    sb.append("\nCheck it out on What's Bumpin. All your friends are Bumpin... just so you know.\nI'm in "+onboardingPageLink);
                    builderWithEvent = new ShareOpenGraphObject.Builder();
                    builderWithEvent.putString("og:type", "whatsbumpin:college_event");
                    builderWithEvent.putString("og:url", "http://www.socialapp.example").putString("og:title", eventPlace.getTitle()).putString("og:description", sb.toString());
                    Bitmap icon = getBitmap(eventPlace);
                    SharePhoto.Builder spb = new SharePhoto.Builder();
                    spb.setBitmap(icon);
                    spb.setImageUrl(Uri.parse("https://lh4.ggpht.com/0QreIfwwsUtOh9-1_JRM-jsoXHItvI7Bg0-YVqOZ5Hoiw1EjbitWqweANAWjdbQzEoI=w300"));
                    SharePhoto sp = spb.build();
                    images.add(icon);
                    builderWithEvent.putPhoto("og:image",sp);

                   object =  builderWithEvent.build();
                }
                else {
                    ShareOpenGraphObject.Builder builderWithoutEvent;
                    StringBuffer sbuffer = new StringBuffer();
                    sbuffer.append(username);
                    sbuffer.append(" would like to be friends with you on What’s Bumpin. Your friends are Bumpin, why shouldn’t you?");
                    builderWithoutEvent = new ShareOpenGraphObject.Builder();
                    builderWithoutEvent.putString("og:type", "whatsbumpin:college_event");
                    builderWithoutEvent.putString("og:title", "Download What's Bumpin!");
                    builderWithoutEvent.putString("og:description", sbuffer.toString());
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_icon);
                    images.add(icon);
                     SharePhoto.Builder spb = new SharePhoto.Builder();
                    spb.setBitmap(icon);
                    spb.setImageUrl(Uri.parse("https://lh4.ggpht.com/0QreIfwwsUtOh9-1_JRM-jsoXHItvI7Bg0-YVqOZ5Hoiw1EjbitWqweANAWjdbQzEoI=w300"));
                    SharePhoto sp = spb.build();
                    images.add(icon);
                    builderWithoutEvent.putPhoto("og:image",sp);
                    object = builderWithoutEvent.build();
                }
                // The object is stored under the "college_event" key, and the same key is given as
                // the preview property so the dialog previews that object.
                ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder();
                actionBuilder.setActionType("whatsbumpin:find");
                actionBuilder.putObject("college_event", object);
                ShareOpenGraphAction action = actionBuilder.build();
                ShareOpenGraphContent.Builder contentBuilder = new ShareOpenGraphContent.Builder();
                contentBuilder.setAction(action).setPreviewPropertyName("college_event");
                contentBuilder.setAction(action).setContentUrl(Uri.parse("https://lh4.ggpht.com/0QreIfwwsUtOh9-1_JRM-jsoXHItvI7Bg0-YVqOZ5Hoiw1EjbitWqweANAWjdbQzEoI=w300"));
                ShareOpenGraphContent content = contentBuilder.build();
                // The native dialog's callback only logs the post id, the cancel or the error; the
                // user sees no result message from this path.
                ShareDialog shareDialog = new ShareDialog(this);
                if(ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.e("Freiend", String.valueOf(result.getPostId()));
                        }
                        @Override
                        public void onCancel() {
                            Log.e("Freiend", "cancel");
                        }
                        @Override
                        public void onError(FacebookException e) {
                            Log.e("Freiend", e.getMessage());
                        }
                    });
                    shareDialog.show(content);
                } else
                {
                    // Fall back to the web feed dialog when the native share dialog is unavailable
                    publishFeedDialog();
                }
                break;
            // An event invite describes the title, start date and start time and adds the footer;
            // otherwise a fixed teaser is used. The Twitter list screen receives no event id on
            // either path.
            case R.id.inviteFromTwitterButton:
                if (isEventInvite) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(username);
                    sb.append(" would like to invite you to ");
                    sb.append(eventPlace.getTitle());
                    sb.append(" on ");
                    sb.append(DateTimeUtils.getMonthDayOfMonthYear(eventPlace.getStartTime()));
                    sb.append(" at ");
                    sb.append(DateTimeUtils.getHourMinutesPeriod(eventPlace.getStartTime()));
                    sb.append(".\nCheck it out on What's Bumpin.\nAll your friends are Bumpin... just so you know.\nI'm In ");
                    sb.append(onboardingPageLink);
                    addWhatsBumpinFooterMessage(sb);
                    message = sb.toString();
                }
                else {
                    message = "This is the number 1 reason your friends are Bumpin, and you aren't... yet. socialapp.example";
                }
                sendEventInviteTwitter(AbstractSocialChannelApi.SocialChannel.TWITTER, message);
                break;
            // Both branches also save the message in private SharedPreferences
            // "INVITE_MESSAGE_PREFERENCES" under "INVITE_MESSAGE". commit() writes synchronously,
            // so the value is stored before the contacts screen starts. Only the event branch
            // passes the event place id.
            case R.id.inviteFromContactsButton:
                if (isEventInvite) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(username);
                    sb.append(" would like to invite you to ");
                    sb.append(eventPlace.getTitle());
                    sb.append(" on ");
                    sb.append(DateTimeUtils.getMonthDayOfMonthYear(eventPlace.getStartTime()));
                    sb.append(" at ");
                    sb.append(DateTimeUtils.getHourMinutesPeriod(eventPlace.getStartTime()));
                    sb.append(".\nCheck it out on What's Bumpin.\nYou don’t want to hear your friends were Bumpin without you, do you?\nI'm In ");
                    sb.append(onboardingPageLink);
                    addWhatsBumpinFooterMessage(sb);
                    message = sb.toString();

                    sharedPreferences = getApplicationContext().getSharedPreferences("INVITE_MESSAGE_PREFERENCES", MODE_PRIVATE);
                    sEditor = sharedPreferences.edit();
                    sEditor.putString("INVITE_MESSAGE", message);
                    sEditor.commit();
                    sendEventInviteContact(AbstractSocialChannelApi.SocialChannel.CONTACTS, message,eventPlace.getEpId());
                }else
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append(username);
                    sb.append(" would like to be friends on What's Bumpin.\n");
                    sb.append("Friends don't let friends Bump alone.\n");
                    sb.append(onboardingPageLink);
                    addWhatsBumpinFooterMessage(sb);
                    message = sb.toString();
                    sharedPreferences = getApplicationContext().getSharedPreferences("INVITE_MESSAGE_PREFERENCES", MODE_PRIVATE);
                    sEditor = sharedPreferences.edit();
                    sEditor.putString("INVITE_MESSAGE", message);
                    sEditor.commit();
                    sendEventInviteContact(AbstractSocialChannelApi.SocialChannel.CONTACTS, message);
                }
                break;
            // Other view ids, such as toolbar items, are handled by the base class.
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Clears both fields and shows a confirmation fragment; emailCounter and totalRequestToSend
     * are left unchanged.
     */
    @Override
    public void onInviteSuccess() {
        progressDialog.dismiss();
        emailAddressField.setText("");
        messageContentField.setText("");
        DialogFragment frag = AlertDialogFragment.newInstance
                (getString(R.string.dialog_invite_friend_via_email),
                        getString(R.string.dialog_invite_friend_via_email_message));
        frag.show(getSupportFragmentManager(), "");
    }
    /**
     * Any message other than FORCE_UPDATE only dismisses the progress dialog.
     */
    @Override
    public void onInviteFailed(String message) {
        progressDialog.dismiss();
        if(message.equals("FORCE_UPDATE"))
        {
            Toast.makeText(this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();

        }
    }
    /**
     * A transport failure dismisses progress and shows a generic alert; the batch counters are
     * left unchanged.
     */
    @Override
    public void onError(RetrofitError e) {
        progressDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("Failed to send invite").setPositiveButton("OK", null).create().show();
    }
    /**
     * Returns the formatted start, then " - " and the end when an end exists. For example, start
     * and end both formatted "0314" by MMdd turn the end into an "h:mm aa" time such as "9:30 PM".
     * With an empty end the result is the start alone, and with an empty start it begins with " -
     * ".
     */
    private String getTimeOpen(EventPlace eventPlace) {
        Date openDate = DateTimeUtils.parseDateString(eventPlace.getStartTime());
        Date endDate =DateTimeUtils.parseDateString(eventPlace.getEndTime());
        // Comparing MMdd strings ignores the year, so the same month and day in different years
        // also counts as one day.
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        String startTime = eventPlace.getFormattedStartTime();
        String endTime = eventPlace.getFormattedEndTime();
        StringBuilder timeStringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(startTime)) {
            timeStringBuilder.append(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            timeStringBuilder.append(" - ");
            String startTempDate = sdf.format(openDate);
            String endTempDate = sdf.format(endDate);
            // Same day: show only the end time of day
            if (startTempDate.equalsIgnoreCase(endTempDate))
            {
                sdf = new SimpleDateFormat("h:mm aa");
                endTime = sdf.format(endDate);

            }
            timeStringBuilder.append(endTime);
        }
        String newTime = timeStringBuilder.toString();
        return newTime;
    }
    /**
     * Picks the share image by comparing the category id, ignoring case, against fixed ids. Pairs
     * of ids share a drawable, and an unmatched id gets the same event drawable as the first
     * branch.
     */
    private Bitmap getBitmap(EventPlace item)
    {
        Bitmap mbitmap;
        if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892754"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892755")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_event);
        }
        else if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274c"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274d")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_school);
        }
        else if(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274e"))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_party);
        }
        else if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892742"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892743")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_food);
        }
        else if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892744"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892745")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_coffee);
        }
        else if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892746"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892747")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_barpub);
        }
        else if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892748"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892749")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_music);
        }
        else if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274a"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274b")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_sports);
        }
        else if(item.getCatId().equalsIgnoreCase("54d56cceeca14131c5fb3d9c"))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_house);
        }
        else if(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892750"))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_cluborg);
        }
        else if((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892752"))||
                (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892753")))
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_outdoor);
        }
        else
        {
            mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_graph_story_event);
        }
        return mbitmap;

    }
    /**
     * Appends a blank line and a fixed promotional paragraph to the buffer in place; callers read
     * the buffer afterwards.
     */
    private void addWhatsBumpinFooterMessage(StringBuffer sb)
    {
        sb.append("\n\n");
        sb.append("What's Bumpin is a new Social Network JUST "
                + "for college students - and it's FREE. ");
        sb.append("Find out what your friends are doing, meet new people, and "
                + "create your own public or private events. ");
        sb.append("Learn more at socialapp.example");
    }
    /**
     * Fallback share through the web "feed" dialog, with a fixed description and link in the
     * parameter bundle.
     */
    private void publishFeedDialog(){
        final Bundle params = new Bundle();

        params.putString("description", "I would like to be friends with you on What’s Bumpin. Your friends are Bumpin, why shouldn’t you?");
        params.putString("link", "http://www.socialapp.example");

        WebDialog feedDialog = (
                new WebDialog.Builder(this,"feed", params)).build();
        feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // With no error, a post_id means it was published and its absence means the user
                // closed the dialog. FacebookOperationCanceledException also counts as cancelled,
                // and any other exception counts as a failure.
                if (error == null) {
                    final String postId = values.getString("post_id");
                    if (postId != null) {
                        Toast.makeText(getApplicationContext(),
                                "Published",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext().getApplicationContext(),
                                "Publish cancelled",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    Toast.makeText(getApplicationContext(),
                            "Publish cancelled",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Error posting story",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        feedDialog.show();
    }
    /**
     * Opens the messaging app with an sms: URI and the text in "sms_body". The body is the event
     * text (if any), the friend-invite text, then the invite_message string resource.
     */
    private void sendSMSInvite()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("sms:");
        String eventText = "";
        if(isEventInvite)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(username);
            sb.append(" would like to invite you to ");
            sb.append(eventPlace.getTitle());
            sb.append(" on ");
            sb.append(DateTimeUtils.getMonthDayOfMonthYear(eventPlace.getStartTime()));
            sb.append(" at ");
            sb.append(DateTimeUtils.getHourMinutesPeriod(eventPlace.getStartTime()));
            sb.append(".\nCheck it out on What's Bumpin.\nAll your friends are Bumpin... just so you know.\nI'm In ");
            sb.append(onboardingPageLink);
            addWhatsBumpinFooterMessage(sb);
            eventText = sb.toString();
        }
        String inviteText = "Everyone knows it’s better to Bump with friends,"+"\n"+"thats why "+username+" would like to be friends"+"\n"+"with you on What’s Bumpin."+"\n";
        // When this is not an event invite, eventText is empty, so the body starts with a newline.
        String fullInviteText = eventText+"\n"+inviteText+"\n"+getApplicationContext().getResources().getString(R.string.invite_message);
                intent.putExtra("sms_body", fullInviteText);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Result of the addFriend call made from the confirmation dialog. It continues the batch in
     * the same way as a SUCCESS status does.
     */
    @Override
    public void onPostAddFriends(List<String> result) {
        Toast.makeText(this,"Friend Request Sent",Toast.LENGTH_LONG).show();
        if(!clearField())
        {
            makeNextRequest();
        }
    }

    /**
     * FORCE_UPDATE leaves the screen without moving the batch forward. Any other error is shown,
     * and the batch moves on to the next address.
     */
    @Override
    public void onErrorAddingFriends(String message) {
        if(message.equals("FORCE_UPDATE"))
        {
            Toast.makeText(this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
        else {
            Toast.makeText(this, "Friend request not sent" + "\n" + message, Toast.LENGTH_LONG).show();
            if(!clearField())
            {
                makeNextRequest();
            }
        }
    }

    // Sends the invite for the next queued e-mail address, if any remain
    private void makeNextRequest()
    {
        // For a batch of 2, counters -1 and 0 pass and send indexes 0 and 1; at 1 nothing is sent.
        // An empty batch (total 0) never passes because -1 < -1 is false.
        if(emailCounter<(totalRequestToSend-1))
        {
            emailCounter++;
            sendRequest(emailIdList.get(emailCounter),this.eventId,this.personalMessage);
        }
    }
    // Resets the form once the last queued request has been handled
    private boolean clearField()
    {
        boolean canClear = false;
        // True only once the last index has been handled. The reset to -1 and 0 readies the next
        // batch. Callers call makeNextRequest only when this returns false, so each address is
        // sent once.
        if(emailCounter == ((totalRequestToSend-1)))
        {
            emailCounter = -1;
            emailAddressField.setText(null);
            messageContentField.setText(null);
            totalRequestToSend=0;
            canClear = true;
        }
        return canClear;
    }

    /**
     * Answer to one external-invite request. Every answer dismisses progress first, and the
     * dialogs shown for some statuses decide later whether the batch continues.
     */
    @Override
    public void onSuccess(String status, String userId, String address, String eventId, String personalMessage) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Upper-casing makes the match ignore case. A status not listed here only dismisses
        // progress, and the batch neither ends nor moves on.
        switch (status.toUpperCase()) {
            case "ALREADY_FRIEND":
                showAlertDialogY("Already Friend","This user is already your friend");
                break;
            case "PENDING_FRIEND_REQUEST":
                showAlertDialogYN("Friend Request Pending","Your friend request is pending"+"\nDo you want to send friend request again?",address,eventId,personalMessage);
                break;
            case "USER_ALREADY_EXISTS":
                showAlertDialogYN("User Present","Do you want to send friend request to the user"+"\n"+address+"?",address,eventId,personalMessage);
                break;
            case "SUCCESS":
                Toast.makeText(this, "Request Sent!\nIt's better to Bump with friends.", Toast.LENGTH_LONG).show();
                if(!clearField())
                {
                    makeNextRequest();
                }
                break;
        }
    }

    /**
     * Shows the error, or handles FORCE_UPDATE, and dismisses progress. Unlike onSuccess, it calls
     * neither clearField nor makeNextRequest.
     */
    @Override
    public void onFailure(String errorResponse) {
        if(errorResponse.equals("FORCE_UPDATE"))
        {
            Toast.makeText(this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
        else {
            Toast.makeText(this, errorResponse, Toast.LENGTH_LONG).show();
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks whether to send a friend request to an address the server reports as pending or already
     * registered.
     */
    private void showAlertDialogYN(String title,String message,String destination,String epId,String userMessage)
    {
        final String address = destination;
        // Stores the echoed event id and message in the shared fields, so any later requests in
        // this batch send these values.
        this.eventId = epId;
        this.personalMessage = userMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends a one-element addFriend request. Its result arrives at
                        // onPostAddFriends or onErrorAddingFriends, which move the batch on.
                        DataManager.getInstance(AddAFriendActivity.this).addFriend((new String[]{address}), AddAFriendActivity.this);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(!clearField())
                        {
                            makeNextRequest();
                        }
                    }
                });
        builder.show();
    }
    /**
     * Information-only dialog; pressing OK moves the batch on in the same way as the other result
     * paths.
     */
    private void showAlertDialogY(String title,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if(!clearField())
                        {
                            makeNextRequest();
                        }
                    }
                });
        builder.show();
    }
}
