/*
 * Shows the user's notification preferences as five toggles and saves them to the server. On
 * create it opens a progress dialog and requests the current settings through DataManager, which
 * calls back into onFetchNotificationSuccess or onFetchNotificationFailure. The "all" toggle and
 * the four specific toggles are kept in step by onCheckedChanged. Pressing the right toolbar
 * action reads every toggle into a NotificationSettingsResponse and sends it, and
 * onNotificationChanged or onNotificationChangedFailure then closes the screen, shows an error, or
 * sends the user to registration on a FORCE_UPDATE status.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.kwad.models.NotificationSettingsResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.NotificationSettingsItem;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

/**
 * Displays Notification Settings for user
 */
public class NotificationSettingsActivity extends KwadToolbarActivity
		implements DataManager.FetchNotificationSettingsCallback, NotificationSettingsItem.OnCheckedListener,
		DataManager.ChangeNotificationCallBack {
	
	/**
	 * Master toggle. Its state is derived from the four toggles below and also drives them.
	 */
	private NotificationSettingsItem allNotificationItem;
	private NotificationSettingsItem friendsNotificationItem;
	private NotificationSettingsItem eventPlaceInvitationItem;
	private NotificationSettingsItem commentsItem;
	private NotificationSettingsItem recommendationItem;
	
	/**
	 * Replaced by a new dialog on each showProgressDialog call. Each DataManager callback
	 * dismisses the most recent one.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_settings);
		setActionItemRight(R.string.done);
		setTitle(R.string.label_notification_settings);
		showProgressDialog();
		// The success callback writes into the item fields that initUi assigns, so those fields
		// must be set before the result is delivered.
		DataManager.getInstance(this).fetchNotificationSettings(this);
		initUi();
	}
	
	@Override
	public void onRightActionItemClick () {
		super.onRightActionItemClick();
		showProgressDialog();
		// The dialog opened here is dismissed by whichever change callback DataManager invokes.
		hitUpdateSettings();
	}
	
	/**
	 * Updates user's Notification settings on kwad server
	 */
	private void hitUpdateSettings () {
		// A response model is reused as the request body, with one boolean per toggle, all taken
		// from the current UI state.
		NotificationSettingsResponse response = new NotificationSettingsResponse();
		response.setAllNotifications(allNotificationItem.isChecked());
		response.setComments(commentsItem.isChecked());
		response.setEventPlaceInvitations(eventPlaceInvitationItem.isChecked());
		response.setFriendInvitations(friendsNotificationItem.isChecked());
		response.setRecommendations(recommendationItem.isChecked());
		
		DataManager.getInstance(this).changeNotificationSettings(response,
				this);
	}
	
	/**
	 * Initializes UI
	 */
	private void initUi () {
		allNotificationItem = (NotificationSettingsItem) findViewById(R.id.notification_all);
		friendsNotificationItem = (NotificationSettingsItem) findViewById(R.id.notification_friends_invitaion);
		eventPlaceInvitationItem = (NotificationSettingsItem) findViewById(R.id.notification_event_and_place);
		commentsItem = (NotificationSettingsItem) findViewById(R.id.notification_comments);
		recommendationItem = (NotificationSettingsItem) findViewById(R.id.notification_recommendation);
		
		// One listener, this activity, serves all five items, so onCheckedChanged tells them apart
		// by comparing the item it receives.
		allNotificationItem.setCheckedListener(this);
		friendsNotificationItem.setCheckedListener(this);
		eventPlaceInvitationItem.setCheckedListener(this);
		commentsItem.setCheckedListener(this);
		recommendationItem.setCheckedListener(this);
	}
	
	/**
	 * Shows progress Dialog
	 */
	private void showProgressDialog () {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Fetching Settings");
		progressDialog.show();
	}
	
	@Override
	public void onFetchNotificationSuccess (
			NotificationSettingsResponse response ) {
		progressDialog.dismiss();
		// Copies each server flag onto its matching toggle.
		allNotificationItem.setChecked(response.isAllNotifications());
		friendsNotificationItem.setChecked(response.isFriendInvitations());
		eventPlaceInvitationItem.setChecked(response
				.isEventPlaceInvitations());
		commentsItem.setChecked(response.isComments());
		recommendationItem.setChecked(response.isRecommendations());
	}
	
	@Override
	public void onFetchNotificationFailure (String msg) {
		progressDialog.dismiss();
		// Only FORCE_UPDATE is acted on: saved data is cleared and registration is opened. Any
		// other message just closes the dialog.
		if(msg.equals("FORCE_UPDATE")){
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			prefsManager.clearSavedData();
			final Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void onCheckedChanged (NotificationSettingsItem item,
			boolean checked ) {
		// Turning the master toggle on or off sets all four specific toggles to the same state.
		if (item.equals(allNotificationItem)) {
			friendsNotificationItem.silentlySetChecked(checked);
			eventPlaceInvitationItem.silentlySetChecked(checked);
			commentsItem.silentlySetChecked(checked);
			recommendationItem.silentlySetChecked(checked);
		} else if (item.equals(friendsNotificationItem)) {
			// For a specific toggle, the master becomes checked only when the other three already
			// match the new state. For example, switching friends off while the other three are on
			// unchecks the master. Switching friends on when the other three are on checks it.
			if (eventPlaceInvitationItem.isChecked() == checked
					&& commentsItem.isChecked() == checked
					&& recommendationItem.isChecked() == checked) {
				allNotificationItem.silentlySetChecked(checked);
			}
			else{
				allNotificationItem.silentlySetChecked(false);
			}
		} else if(item.equals(eventPlaceInvitationItem)){
			if (friendsNotificationItem.isChecked() == checked
					&& commentsItem.isChecked() == checked
					&& recommendationItem.isChecked() == checked) {
				allNotificationItem.silentlySetChecked(checked);
			}else{
				allNotificationItem.silentlySetChecked(false);
			} 
		}  else if(item.equals(commentsItem)){
			if (eventPlaceInvitationItem.isChecked() == checked
					&& friendsNotificationItem.isChecked() == checked
					&& recommendationItem.isChecked() == checked) {
				allNotificationItem.silentlySetChecked(checked);
			}else{
				allNotificationItem.silentlySetChecked(false);
			}
		} else if(item.equals(recommendationItem)){
			if (eventPlaceInvitationItem.isChecked() == checked
					&& commentsItem.isChecked() == checked
					&& friendsNotificationItem.isChecked() == checked) {
				allNotificationItem.silentlySetChecked(checked);
			}else{
				allNotificationItem.silentlySetChecked(false);
			}
		}
	}
	
	@Override
	public void onNotificationChanged ( Boolean check ) {
		progressDialog.dismiss();
		// The Boolean is unboxed. True means the save succeeded and the screen closes. False keeps
		// the screen open and shows a network error.
		if ( check ) {
			finish();
		} else {
			Toast.makeText(this, "Network error", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onNotificationChangedFailure(String status) {
		progressDialog.dismiss();
		// Same forced re-registration path as the fetch failure, with a toast added. Every other
		// status shows a network error.
		if(status.equals("FORCE_UPDATE")){
			Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			prefsManager.clearSavedData();
			final Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			finish();
		} else {
			Toast.makeText(this, "Network error", Toast.LENGTH_LONG).show();
		}
	}
}
