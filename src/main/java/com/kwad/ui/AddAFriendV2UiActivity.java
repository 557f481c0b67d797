/*
 * Screen for inviting friends by SMS, by e-mail, through the Facebook app-invite dialog, or by
 * handing a prepared message to the Twitter or contacts friend-list screens. onCreate wires the
 * views, reads an optional event place from the launching intent, and fetches the user's profile
 * so the display name can go into invite texts. An e-mail invite splits the address field on
 * commas, then sends one request at a time: makeNextRequest advances a shared counter, and each
 * DataManager callback calls clearField, which either resets the form after the last address or
 * lets the next request go out. A FORCE_UPDATE answer from any of several callbacks clears saved
 * preferences and sends the user to registration.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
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

public class AddAFriendV2UiActivity extends KwadToolbarActivity
		implements DataManager.DataManagerCallbacks, DataManager.InviteCallbacks,
		DataManager.ExternalInviteWithCheckCallBack, DataManager.AddFriendCallbacks {
	/**
	 * True only when the launching intent carried event-place JSON that parsed to a non-null
	 * object; it selects the event wording for contact invites.
	 */
	private boolean isEventInvite = false;
	private Button sendInviteButton;
	private CallbackManager callbackManager;
	private EditText emailAddressField;
	private EditText messageContentField;
	private ProgressDialog progressDialog;
	private ImageButton inviteFromFacebookButton;
	private ImageButton inviteFromTwitterButton;
	private ImageButton inviteFromContactsButton;
	private ImageView mSMSComposer;
	private ImageView mEmailCOmposer;
	private LinearLayout mEmailSenderLayout;
	/**
	 * Written by onClick and read right away to choose whether the e-mail sender layout is shown.
	 */
	private boolean emailLayoutOpened = false;
	private boolean smsLayoutOpened = true;
	private String username;
	private AppInviteDialog appInviteDialog;
	private EventPlace eventPlace;
	/**
	 * Appended to the contact invite messages built in onClick.
	 */
	private String onboardingPageLink = "http://www.friendapp.example";
	/**
	 * Addresses from the last e-mail submit, in field order; makeNextRequest reads them by
	 * emailCounter.
	 */
	private List<String> emailIdList;
	private String eventId;
	private String personalMessage;
	/**
	 * Index of the address most recently sent; -1 means none of the current batch has gone out
	 * yet.
	 */
	private int emailCounter = 0;
	/**
	 * Number of addresses in the current batch; clearField uses it to detect the last one and sets
	 * it back to 0.
	 */
	private int totalRequestToSend = 0;
	private String emailToSendRequest;
	private String[] emailsToSend;
	private SearchWidget searchWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_a_friend_v2_ui);
		setTitle(R.string.title_add_friends);
		// Reuses the callback manager held by FacebookSnsApi when there is one; onActivityResult
		// forwards results to this instance, which is how the app-invite callback registered in
		// presentAppInviteDialog receives its result.
		callbackManager = FacebookSnsApi.getCallbackManager();
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}
		emailAddressField = (EditText) findViewById(R.id.emailField);

		messageContentField = (EditText) findViewById(R.id.messageField);
		mSMSComposer = (ImageView) findViewById(R.id.imageview_invite_sms);
		mEmailCOmposer = (ImageView) findViewById(R.id.imagview_invite_email);
		inviteFromFacebookButton = (ImageButton) findViewById(R.id.inviteFromFacebookButton);
		inviteFromTwitterButton = (ImageButton) findViewById(R.id.inviteFromTwitterButton);
		inviteFromContactsButton = (ImageButton) findViewById(R.id.inviteFromContactsButton);
		mEmailSenderLayout = (LinearLayout) findViewById(R.id.ll_send_email);
		sendInviteButton = (Button) findViewById(R.id.sendInviteButton);
		mSMSComposer.setOnClickListener(this);
		mEmailCOmposer.setOnClickListener(this);
		inviteFromFacebookButton.setOnClickListener(this);
		inviteFromTwitterButton.setOnClickListener(this);
		inviteFromContactsButton.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(getString(R.string.progress_dialog_sending_invite));
		progressDialog.setCancelable(false);

		// The extra is JSON, not a parcel, so Gson rebuilds the EventPlace; without the extra,
		// eventPlace stays null and invites go out as plain friend invites.
		if (getIntent().hasExtra(Constants.KEY_EVENT_PLACE)) {
			String json = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
			eventPlace = new Gson().fromJson(json, EventPlace.class);
			isEventInvite = eventPlace != null;
		}
		// The profile arrives through a callback, so username holds whatever this callback has set
		// by the time an SMS or contact message is built.
		DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {
			@Override
			public void onProfileDownloaded(KwadProfile profile) {
				if (profile.getStatus().equals("SUCCESS")) {
					username = profile.getDisplayName();
				} else if (profile.getStatus().equals("FORCE_UPDATE")) {
					Toast.makeText(AddAFriendV2UiActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
					PrefsManager prefsManager = PrefsManager.getInstance(AddAFriendV2UiActivity.this);
					prefsManager.clearSavedData();
					Intent i = new Intent(AddAFriendV2UiActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();
				}

			}

			@Override
			public void onProfileUpdated(KwadProfile profile) {
				if (profile.getStatus().equals("FORCE_UPDATE")) {
					Toast.makeText(AddAFriendV2UiActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
					PrefsManager prefsManager = PrefsManager.getInstance(AddAFriendV2UiActivity.this);
					prefsManager.clearSavedData();
					Intent i = new Intent(AddAFriendV2UiActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
		appInviteDialog = new AppInviteDialog(this);
	}

	/**
	 * The toolbar's right action submits the e-mail form just like the send button.
	 */
	@Override
	public void onRightActionItemClick() {
		sendEmailInvite();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the Facebook SDK never learns the outcome of the app-invite
		// dialog.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Opens the social-channel friend list with the prepared message and an event-place id, and
	 * tags the intent with this screen's name so the list knows where it was started from.
	 */
	public void sendEventInvite(AbstractSocialChannelApi.SocialChannel socialChannel,
								String message,
								String epId) {
		Intent socialChannelActivityIntent = new Intent(this, SocialChannelFriendsListActivity.class);
		socialChannelActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
		socialChannelActivityIntent.putExtra(Constants.KEY_MESSAGE_CONTENT, message);
		socialChannelActivityIntent.putExtra(Constants.KEY_EVENT_PLACE_ID, epId);
		socialChannelActivityIntent.putExtra(Constants.FROM_WHICH_ACTIVITY,"AddAFriendV2UiActivity");
		startActivity(socialChannelActivityIntent);
	}

	/**
	 * Friend-only variant: passes a null event-place id.
	 */
	public void sendEventInvite(AbstractSocialChannelApi.SocialChannel socialChannel,
								String message) {
		sendEventInvite(socialChannel, message, null);
	}

	/**
	 * Any piece that fails validation stops the whole submit before anything is sent, leaving the
	 * error on the address field. Pieces are passed on exactly as split, so spaces around commas
	 * stay part of each address.
	 */
	private void sendEmailInvite() {
		emailIdList = new ArrayList<>();
		totalRequestToSend = 0;
		String[] commaSeparatedEmailAddresses = emailAddressField.getText().toString().split(",");
		for (int i = 0; i < commaSeparatedEmailAddresses.length; i++) {
			if (!isValidEMailId(commaSeparatedEmailAddresses[i])) {
				return;
			}
			emailIdList.add(commaSeparatedEmailAddresses[i]);
			totalRequestToSend++;
		}


		if (isMessageNotEmpty(messageContentField)) {
			String emailAddress = emailAddressField.getText().toString();
			ArrayList<String> emailAddresses = new ArrayList<String>();
			emailAddresses.add(emailAddress);
			progressDialog.show();
			// With no event place, eventId keeps whatever value the field already held.
			if (eventPlace != null) {
				eventId = eventPlace.getEpId();
			}
			personalMessage = messageContentField.getText().toString();
			// Must be -1 before makeNextRequest so its increment lands on index 0.
			emailCounter = -1;
			makeNextRequest();
			emailToSendRequest = commaSeparatedEmailAddresses[0];
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Sends one address per call and starts the next from the Runnable handed to
	 * sendExternalContactRInvite, so the chain advances only when DataManager runs that Runnable;
	 * it stops once currentPosition reaches the list size, and an empty list sends nothing.
	 */
	private void recursionOfArrayList(final ArrayList<String> arrayListEmail, final int currentPosition) {

		final int length = arrayListEmail.size();
		if (length > currentPosition) {
			String email = arrayListEmail.get(currentPosition);
			DataManager.getInstance(this).sendExternalContactRInvite(email, this.eventId, this.personalMessage, this,
					new Runnable() {
						@Override
						public void run() {
							recursionOfArrayList(arrayListEmail, currentPosition + 1);
						}
					});
		}

	}

	/**
	 * The result returns through this activity's onSuccess or onFailure, which continue or stop
	 * the queue.
	 */
	private void sendRequest(String email, String eventId, String message) {
		DataManager.getInstance(this).sendExternalContactRInvite(email, eventId, message, this);
	}

	/**
	 * Opens a messaging app with a prefilled body; no recipient is set, so the user chooses one
	 * there.
	 */
	private void sendSMSInvite() {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		Uri data = Uri.parse("sms:");
		String inviteText =""+
				"Everyone knows it’s better to Bump with friends,\n" +
				"thats why "+username+" would like to be friends\n" +
				"with you on What’s Bumpin.\n";
		// The invite_message string resource is added after a blank line below the personal
		// greeting.
		inviteText += "\n"+getApplicationContext().getResources().getString(R.string.invite_message);
		intent.putExtra("sms_body", inviteText);
		intent.setType("vnd.android-dir/mms-sms");
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Validates the text of the given field and marks that field with an error and focus on
	 * failure; any result code other than the two handled ones counts as valid.
	 */
	private boolean isValidEmail(EditText emailAddressField) {
		boolean validEmail = false;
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
				validEmail = true;
				break;
		}
		return validEmail;
	}

	/**
	 * Same checks as isValidEmail but for one address from the split list; errors always go on
	 * emailAddressField, since a single piece has no field of its own.
	 */
	private boolean isValidEMailId(String emailAddress) {
		boolean validEmail = false;
		ValidationUtils.ErrorCode error = ValidationUtils.validateEmail(emailAddress);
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
				validEmail = true;
				break;
		}
		return validEmail;
	}

	/**
	 * TextUtils.isEmpty tests only for null or zero length, so a message of spaces passes.
	 */
	private boolean isMessageNotEmpty(EditText messageField) {
		boolean notEmptyMessage = false;
		String message = messageField.getText().toString();
		if (!TextUtils.isEmpty(message)) {
			notEmptyMessage = true;
		} else {
			messageField.setError("Message cannot be empty");
		}
		return notEmptyMessage;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageview_invite_sms:
				// Picking SMS hides the e-mail sender layout before the SMS app is opened.
				emailLayoutOpened = false;
				if (emailLayoutOpened) {
					mEmailSenderLayout.setVisibility(View.VISIBLE);
				} else {
					mEmailSenderLayout.setVisibility(View.GONE);
				}
				emailAddressField.setHint("Phone(SMS):");
				// The Answers invite event is logged before the SMS intent is launched.
				Answers.getInstance().logInvite(new InviteEvent()
						.putMethod("SMS"));
				sendSMSInvite();
				break;
			// Picking e-mail shows the sender layout and attaches a listener to the send button,
			// which submits the e-mail form.
			case R.id.imagview_invite_email:
				emailAddressField.setHint("Email Address:");
				emailLayoutOpened = true;
				if (emailLayoutOpened) {
					mEmailSenderLayout.setVisibility(View.VISIBLE);
				} else {
					mEmailSenderLayout.setVisibility(View.GONE);
				}
				sendInviteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						sendEmailInvite();
					}
				});
				break;
			case R.id.sendInviteButton:
				sendEmailInvite();
				break;
			case R.id.inviteFromFacebookButton:
				presentAppInviteDialog();
				break;
			case R.id.inviteFromTwitterButton:
				launchTwitterFriendsListActivity(AbstractSocialChannelApi.SocialChannel.TWITTER, "AddAFriendV2UiActivity");
				break;
			case R.id.inviteFromContactsButton:
				String message;
				// Event wording needs eventPlace, which isEventInvite guarantees is non-null; both
				// branches finish with the same footer and open the contacts channel.
				if (isEventInvite) {
					StringBuffer sb = new StringBuffer();
					sb.append(username);
					sb.append(" would like to invite you to ");
					sb.append(eventPlace.getTitle());
					sb.append(" on ");
					// The start time is formatted twice, once as a date and once as a time of day,
					// through DateTimeUtils.
					sb.append(DateTimeUtils.getMonthDayOfMonthYear(eventPlace.getStartTime()));
					sb.append(" at ");
					sb.append(DateTimeUtils.getHourMinutesPeriod(eventPlace.getStartTime()));
					sb.append(".\nCheck it out on What's Bumpin.");
					sb.append("\nYou don’t want to hear your friends were Bumpin without you, do you?\n");
					sb.append("I'm In ");
					sb.append(onboardingPageLink);
					addWhatsBumpinFooterMessage(sb);
					message = sb.toString();
					sendEventInvite(AbstractSocialChannelApi.SocialChannel.CONTACTS, message, eventPlace.getEpId());
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(username);
					sb.append(" would like to be friends on What's Bumpin.\n");
					sb.append("Friends don't let friends Bump alone.\n");
					sb.append(onboardingPageLink);
					addWhatsBumpinFooterMessage(sb);
					message = sb.toString();
					sendEventInvite(AbstractSocialChannelApi.SocialChannel.CONTACTS, message);
				}
				break;
			default:
				// Clicks on other views are left to the parent toolbar activity.
				super.onClick(view);
				break;
		}
	}

	/**
	 * Clears both fields and confirms in a dialog fragment after the progress dialog is closed.
	 */
	@Override
	public void onInviteSuccess() {
		progressDialog.dismiss();
		emailAddressField.setText("");
		messageContentField.setText("");

		Answers.getInstance().logInvite(new InviteEvent()
				.putMethod("Email"));
		DialogFragment frag = AlertDialogFragment.newInstance(
				getString(R.string.dialog_invite_friend_via_email),
				getString(R.string.dialog_invite_friend_via_email_message));
		frag.show(getSupportFragmentManager(), "");
	}

	/**
	 * Only FORCE_UPDATE gets handling here; any other message just closes the progress dialog.
	 */
	@Override
	public void onInviteFailed(String message) {
		progressDialog.dismiss();
		if (message.equals("FORCE_UPDATE")) {
			Toast.makeText(this, "FORCE_UPDATE",Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			prefsManager.clearSavedData();
			Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onError(RetrofitError error) {
		progressDialog.dismiss();
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage("Failed to send invite")
				.setPositiveButton("OK", null)
				.create()
				.show();
	}

	/**
	 * Builds "start - end" from the place's preformatted times. When start and end fall on the
	 * same month and day (the "MMdd" strings match, e.g. both "0314"), the end is replaced by its
	 * time of day in "h:mm aa" form; only month and day are compared, so the year plays no part.
	 * With no end time, only the start is returned.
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
			// Same day: show only the end time of day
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
	 * Chooses a drawable by comparing the category id case-insensitively with fixed ids, one or
	 * two per drawable; an id that matches none gets the same event drawable as the first group.
	 */
	private Bitmap getBitmap(EventPlace item) {
		Bitmap bitmapEventType;

		if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892754")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892755"))) {

			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_event);
		} else if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274c")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274d"))) {

			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_school);
		} else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_party);
		} else if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892744")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892745"))) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_coffee);
		} else if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892742")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892743"))) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_food);
		} else if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892746")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892747"))) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_barpub);
		} else if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892748")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892749"))) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_music);
		} else if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274a")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e89274b"))) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_sports);
		} else if (item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892750")) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_cluborg);
		} else if ((item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892752")) ||
				(item.getCatId().equalsIgnoreCase("54b83a2be4b06b211e892753"))) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_outdoor);
		} else if (item.getCatId().equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_house);
		} else {
			bitmapEventType = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_event);
		}

		return bitmapEventType;
	}

	/**
	 * Shared footer appended to both contact invite messages, after a blank line.
	 */
	private void addWhatsBumpinFooterMessage(StringBuffer sb) {
		sb.append("\n\nWhat's Bumpin is a new Social Network JUST for college students - and it's FREE. ");
		sb.append("Find out what your friends are doing, meet new people, and create your own public or private events. ");
		sb.append("Learn more at friendapp.example");
	}

	/**
	 * The Facebook method is logged to Answers before canShow is checked, so it is recorded even
	 * when the dialog cannot open.
	 */
	public void presentAppInviteDialog() {
		Answers.getInstance().logInvite(new InviteEvent()
				.putMethod("Facebook"));
		final AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl("https://fb.me/APP_LINK_ID")
				.setPreviewImageUrl("https://s3.amazonaws.com/web.images.friendapp/FB_ads_preview.jpg")
				.build();

		if (AppInviteDialog.canShow()) {
			// A callback is registered on each call; success and cancel do nothing, and an error
			// shows its message, cause and string form in a long toast.
			appInviteDialog.registerCallback(callbackManager,
					new FacebookCallback<AppInviteDialog.Result>() {
						@Override
						public void onSuccess(AppInviteDialog.Result result) {
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException error) {
							Toast.makeText(getApplicationContext(), error.getMessage() + "\n" + error.getCause() + "\n" + error.toString(), Toast.LENGTH_LONG).show();
						}
					});
			appInviteDialog.show(content);
		} else {
			// The same text is used as both title and message of the alert.
			showError("Error!");
		}
	}

	private void showError(String messageError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(messageError)
				.setMessage(messageError)
				.setPositiveButton("OK!", null);
		builder.show();
	}

	/**
	 * Storing eventId and personalMessage in the fields means later makeNextRequest calls send
	 * with them. OK sends a friend request for this one address, and the batch continues from
	 * onPostAddFriends or onErrorAddingFriends; Cancel continues the batch at once.
	 */
	private void showAlertDialogYN(String title, String message, final String address, final String eventId, final String personalMessage) {
		this.eventId = eventId;
		this.personalMessage = personalMessage;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK!", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						DataManager.getInstance(AddAFriendV2UiActivity.this).addFriend(
								new String[]{address}, AddAFriendV2UiActivity.this
						);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						if (!clearField()) {
							makeNextRequest();
						}
					}
				})
		;
		builder.show();
	}

	/**
	 * Single-button alert; dismissing it continues the batch, or ends it if this was the last
	 * address.
	 */
	private void showAlertDialogY(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK!", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						if (!clearField()) {
							makeNextRequest();
						}
					}
				})
		;
		builder.show();
	}

	/**
	 * Passes the origin under the literal "FROM_WHERE" key together with the selected channel.
	 */
	public void launchFriendsListActivity(AbstractSocialChannelApi.SocialChannel socialChannel, String fromWhere) {
		Intent facebookFriendsListActivityIntent = new Intent(
				this, SocialChannelFriendsListActivity.class);
		facebookFriendsListActivityIntent.putExtra("FROM_WHERE", fromWhere);
		facebookFriendsListActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
		startActivity(facebookFriendsListActivityIntent);
	}

	/**
	 * Same extras as launchFriendsListActivity, but opens the Twitter friend-list screen.
	 */
	public void launchTwitterFriendsListActivity(AbstractSocialChannelApi.SocialChannel socialChannel, String fromWhere) {
		Intent facebookFriendsListActivityIntent = new Intent(
				this, SocialChannelTwitterFriendsListActivity.class);
		facebookFriendsListActivityIntent.putExtra("FROM_WHERE", fromWhere);
		facebookFriendsListActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
		startActivity(facebookFriendsListActivityIntent);
	}

	@Override
	public void onSuccess(String status, String userId, String address, String eventId, String personalMessage) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Status is upper-cased before matching, so the server's case does not matter.
		switch (status.toUpperCase()) {
			case ("SUCCESS"):
				Toast.makeText(this, "Request Sent!\nIt's better to Bump with friends.", Toast.LENGTH_LONG).show();
				if (!clearField()) {
					makeNextRequest();
				}
				break;
			case ("PENDING_FRIEND_REQUEST"):
				showAlertDialogYN("Friend Request Pending", "Your friend request is pending\nDo you want to send friend request again?",
						address, eventId, personalMessage);
				break;
			case ("ALREADY_FRIEND"):
				showAlertDialogY("Already Friend", "This user is already your friend");
				break;
			case ("USER_ALREADY_EXISTS"):
				showAlertDialogYN("User Present", "Do you want to send friend request to the user\n" + address + "?",
						address, eventId, personalMessage);
				break;
		}
	}

	@Override
	public void onFailure(String errorStatus) {
		if (errorStatus.equals("FORCE_UPDATE")) {
			Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			prefsManager.clearSavedData();
			Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			finish();
		} else {
			Toast.makeText(this, errorStatus, Toast.LENGTH_LONG).show();
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPostAddFriends(List<String> result) {
		Toast.makeText(this, "Request Sent!\nIt's better to Bump with friends.", Toast.LENGTH_LONG).show();
		if (!clearField()) {
			makeNextRequest();
		}
	}

	@Override
	public void onErrorAddingFriends(String message) {
		if (message.equals("FORCE_UPDATE")) {
			Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			prefsManager.clearSavedData();
			Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			finish();
		} else {
			Toast.makeText(this, "Friend request not sent\n" + message, Toast.LENGTH_LONG).show();
			if (!clearField()) {
				makeNextRequest();
			}
		}
	}

	// Sends the invite for the next queued address, if any remain
	private void makeNextRequest() {
		// With totalRequestToSend at 0 (after a reset) the test is -1 < -1, which is false, so
		// nothing is sent.
		if (emailCounter < totalRequestToSend - 1) {
			emailCounter++;
			sendRequest(emailIdList.get(emailCounter), eventId, personalMessage);
		}
	}

	// Resets the form once the last queued address has been handled
	private boolean clearField() {
		boolean cleared = false;
		// True only for the last address of the batch; returning true tells callers not to call
		// makeNextRequest again.
		if (emailCounter == totalRequestToSend - 1) {
			emailCounter = -1;
			emailAddressField.setText(null);
			messageContentField.setText(null);
			totalRequestToSend = 0;
			cleared = true;
		}
		return cleared;
	}

	@Override
	public void onBackPressed() {
		// The default back action finishes this screen first; a launch from a notification then
		// reopens the notification list instead.
		super.onBackPressed();
		if (getIntent().hasExtra("isFromNotification")) {
			startActivity(new Intent(this, NotificationActivity.class));
			finish();
		}
	}
}
