/*
 * Hosts a screen's layout inside a right-side navigation drawer, fills the drawer header from the
 * user's profile and keeps the drawer badge counts up to date. A subclass calls setContentView,
 * which wraps its layout in the drawer layout, wires the drawer items, requests the profile and
 * registers a local finish receiver. Server replies arrive through the DataManager callbacks this
 * class implements. Profile results fill the header and badge results set item counts. A
 * FORCE_UPDATE status in any of these replies clears saved data, starts RegisterActivity and
 * finishes this screen. Drawer clicks open the matching screens, and logout goes through a
 * confirmation dialog whose positive choice arrives in onPositiveClick.
 */
package com.kwad.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.model.KwadProfile;
import com.kwad.models.NotificationBadgeResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.ui.widget.NavDrawerItem;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit.RetrofitError;

public class KwadDrawerActivity extends KwadToolbarActivity implements
		View.OnClickListener, DataManager.DataManagerCallbacks,
		DataManager.ProfileCallbacks, DataManager.NotificationBadgeCallBacks,
		ConfirmDialogFragment.ConfirmDialogListener {

	private int thingsTodoCount;
	private NavDrawerItem resetPasswordItem;
	/**
	 * Right drawer panel. isDrawerOpen, openDrawer and closeDrawer all act on this view, so
	 * setUpDrawer must assign it before any of them runs.
	 */
	private View drawerView;
	private View userProfileItem;
	private TextView profileName;
	private CircleImageView profileImage;
	private FinishActivityBroadcastReceiver receiver;
	/**
	 * Inner content that onDrawerSlide shifts sideways while the drawer moves.
	 */
	private LinearLayout contentView;
	private DrawerLayout drawerLayout;
	private NavDrawerItem logoutItem;
	private NavDrawerItem privacyItem;
	private NavDrawerItem thingsToDoItem;
	private NavDrawerItem eventsAndPlaceItem;
	private NavDrawerItem notificationBar;
	/**
	 * Container inside the drawer layout that receives the subclass's own layout.
	 */
	private FrameLayout actContent;
	private Toolbar toolbar;
	private NavDrawerItem aboutItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The subclass layout does not become the content directly. A fresh drawer layout is
		// inflated, the subclass layout goes into its activity_container, and the drawer layout is
		// installed as the real content.
		drawerLayout = (DrawerLayout) getLayoutInflater().inflate(
				R.layout.activity_drawer, null);
		contentView = (LinearLayout) drawerLayout
				.findViewById(R.id.contentView);
		actContent = (FrameLayout) drawerLayout
				.findViewById(R.id.activity_container);
		toolbar = (Toolbar) drawerLayout.findViewById(R.id.toolbar);

		// attachToRoot is true, so the subclass views are added to actContent directly and become
		// findable through the activity once the drawer layout is installed below.
		getLayoutInflater().inflate(layoutResID, actContent, true);
		super.setContentView(drawerLayout);
		setActionItemRightImageResource(R.drawable.icon_overflow_menu);

		// Must follow super.setContentView, because setUpDrawer looks views up with the activity's
		// findViewById, which only sees the drawer layout after it is installed.
		setUpDrawer();
		// The reply comes back to this activity's onProfileDownloaded, which fills the header
		// views that setUpDrawer has just found.
		getMyProfile();

		// Each call registers a new receiver and keeps it in the receiver field, which onDestroy
		// unregisters.
		registerReceiverForFinish();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so badge counts are fetched again after returning from any screen
		// opened from the drawer.
		initializeDrawerCountValues();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only 2000 is handled here. launchProfileScreen uses that code, so returning from the
		// profile screen fetches the profile again and shows any edits in the header. Other codes,
		// such as the 1010 used by the drawer items, go to the superclass.
		switch (requestCode) {
		case 2000: // returned from the profile screen
			setProfileDetail();
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Uses an anonymous callback for this one refresh, with the same handling as
	 * onProfileDownloaded below. Statuses other than SUCCESS and FORCE_UPDATE leave the header
	 * unchanged.
	 */
	private void setProfileDetail() {
		DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {
			@Override
			public void onProfileDownloaded(KwadProfile profile) {
				if (profile.getStatus().equals("SUCCESS"))	{
					// The launcher icon acts as a placeholder until getAsset loads the photo into
					// the same view.
					profileImage.setImageResource(R.drawable.ic_launcher);
					DataManager.getInstance(KwadDrawerActivity.this).getAsset(
							profile.getPhotoAsset(), profileImage, null, true);
					profileName.setText(profile.getFullName());
				}	else if(profile.getStatus().equals("FORCE_UPDATE"))	{
					Toast.makeText(KwadDrawerActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

					// Clearing saved data before starting RegisterActivity and finishing means the
					// app restarts from registration with no stored state.
					PrefsManager prefsManager = PrefsManager.getInstance(KwadDrawerActivity.this);
					prefsManager.clearSavedData();

					Intent i = new Intent(KwadDrawerActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();
				}
			}

			@Override
			public void onProfileUpdated(KwadProfile profile) {
				if(profile.getStatus().equals("FORCE_UPDATE"))	{
					Toast.makeText(KwadDrawerActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

					PrefsManager prefsManager = PrefsManager.getInstance(KwadDrawerActivity.this);
					prefsManager.clearSavedData();

					Intent i = new Intent(KwadDrawerActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();

				}

			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.kwad.ui.KwadToolbarActivity#onRightActionItemClick()
	 */
	@Override
	public void onRightActionItemClick() {
		// The right toolbar action, given the overflow icon in setContentView, opens the drawer.
		openDrawer();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, and only a press with the drawer closed reaches the
		// normal back handling.
		if (isDrawerOpen()) {
			closeDrawer();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Like back, this first closes an open drawer. Otherwise FLAG_ACTIVITY_CLEAR_TOP returns to a
	 * MainKwadActivity already in the task and removes the activities above it.
	 */
	protected void goBackToMainActivity(Context context) {
		if (isDrawerOpen()) {
			closeDrawer();
		} else {
			Intent intent = new Intent(context, MainKwadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private void getMyProfile() {
		DataManager.getInstance(this).getMyProfile(this);

	}

	private void initializeDrawerCountValues() {
		// what is count of Things I have to do.
		thingsTodoCount = 0;

		// Counts come back in onSuccess, which sets the drawer item badges and the toolbar badge.
		DataManager.getInstance(this).getNotificationBadgeCount(this);

	}

	private void setUpDrawer() {

		// The same string resource serves as both the open and the close description.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
			@Override
			@SuppressLint("NewApi")
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// shift the content along with the drawer
				float moveFactor = (drawerView.getWidth() * slideOffset);
				contentView.setTranslationX(-moveFactor);
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);

		drawerView = findViewById(R.id.right_drawer);
		profileImage = (CircleImageView) findViewById(R.id.profilePic);
		userProfileItem = findViewById(R.id.userProfileItem);
		profileName = (TextView) findViewById(R.id.profileName);
		thingsToDoItem = (NavDrawerItem) findViewById(R.id.thingsToDoItem);
		eventsAndPlaceItem = (NavDrawerItem) findViewById(R.id.eventsAndPlacesItem);
		privacyItem = (NavDrawerItem) findViewById(R.id.privacyItem);
		aboutItem = (NavDrawerItem) findViewById(R.id.aboutItem);
		resetPasswordItem = (NavDrawerItem) findViewById(R.id.resetPasswordItem);
		logoutItem = (NavDrawerItem) findViewById(R.id.logoutItem);
		notificationBar = (NavDrawerItem) findViewById(R.id.notification);

		// Every item routes to onClick below, which picks the action by view id.
		userProfileItem.setOnClickListener(this);
		thingsToDoItem.setOnClickListener(this);
		eventsAndPlaceItem.setOnClickListener(this);
		privacyItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		resetPasswordItem.setOnClickListener(this);
		logoutItem.setOnClickListener(this);
		notificationBar.setOnClickListener(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.userProfileItem: // my profile
			closeDrawer();
			// The profile is fetched again first, and the profile screen opens only if that fetch
			// returns SUCCESS.
			launchProfileScreen();
			break;

		case R.id.notification:
			Intent intent = new Intent(KwadDrawerActivity.this, NotificationActivity.class);
			// Drawer screens other than the profile use request code 1010, which onActivityResult
			// passes on to the superclass.
			startActivityForResult(intent, 1010);
			closeDrawer();
			break;

		case R.id.thingsToDoItem:
			closeDrawer();
			Intent intent1 = new Intent(KwadDrawerActivity.this, MyThingsToDoActivityV2Ui.class);
			startActivityForResult(intent1, 1010);
			break;

		case R.id.eventsAndPlacesItem:
			closeDrawer();
			Intent epIntent = new Intent(KwadDrawerActivity.this, MyPlaceAndEventV2UiActivity.class);
			startActivityForResult(epIntent, 1010);
			break;

		case R.id.privacyItem: // privacy settings

			Intent privacySettingIntent = new Intent(KwadDrawerActivity.this, PrivacySettingsActivity.class);
			startActivityForResult(privacySettingIntent,
					1010);
			closeDrawer();
			break;
		case R.id.aboutItem: // about page
			Intent aboutAnPage = new Intent(this, AboutAnAppPageActivity.class);
			startActivityForResult(aboutAnPage,
					1010);
			closeDrawer();
			break;
		case R.id.resetPasswordItem: // reset password
			// The login type saved in preferences decides the mode. A PASSWORD login, compared
			// case-insensitively, opens ResetPasswordActivity with isPassword true. Any other type
			// passes isPassword false plus the type itself.
			String type = PrefsManager.getInstance(this).getString("type");
			if (type.equalsIgnoreCase(WebServiceEnum.LoginType.PASSWORD.toString())) {
				Intent resetPwdIntent = new Intent(KwadDrawerActivity.this,
						ResetPasswordActivity.class);
				resetPwdIntent.putExtra("isPassword", true);
				startActivity(resetPwdIntent);
			} else {
				Intent resetPwdIntent = new Intent(KwadDrawerActivity.this,
						ResetPasswordActivity.class);
				resetPwdIntent.putExtra("isPassword", false);
				resetPwdIntent.putExtra("type", type);
				startActivity(resetPwdIntent);
			}
			closeDrawer();
			break;
		case R.id.logoutItem: // logout
			closeDrawer();
			// Logout is not immediate. This activity implements ConfirmDialogListener, and its
			// onPositiveClick performs the logout. The dialog is created with request code 9000.
			DialogFragment frag = ConfirmDialogFragment.newInstance(
					R.string.dialog_logout, R.string.dialog_logout_message,
					R.string.dialog_logout_positive,
					R.string.dialog_logout_negative, 9000);
			frag.show(getSupportFragmentManager(), "logout");
			break;
		default:
			// Ids not listed here fall through to the superclass's click handling.
			super.onClick(view);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.server.DataManager.ProfileCallbacks#onProfileDownloaded(com.kwad
	 * .model.KwadProfile)
	 */
	@Override
	public void onProfileDownloaded(KwadProfile profile) {

		// Only SUCCESS and FORCE_UPDATE are acted on. Any other status leaves the header as it is.
		if(profile.getStatus().equals("SUCCESS"))	{
			profileName.setText(profile.getFullName());
			profileImage.setImageResource(R.drawable.ic_launcher);
			DataManager.getInstance(this).getAsset(profile.getPhotoAsset(),
					profileImage, null, true);
		} else if(profile.getStatus().equals("FORCE_UPDATE")){
			Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

			PrefsManager prefsManager = PrefsManager.getInstance(KwadDrawerActivity.this);
			prefsManager.clearSavedData();

			Intent i = new Intent(KwadDrawerActivity.this, RegisterActivity.class);
			startActivity(i);
			finish();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.server.DataManager.ProfileCallbacks#onProfileUpdated(com.kwad
	 * .model.KwadProfile)
	 */
	@Override
	public void onProfileUpdated(KwadProfile profile) {
		// An update result matters here only when it carries FORCE_UPDATE, which sends the user
		// back to RegisterActivity.
		if(profile.getStatus().equals("FORCE_UPDATE"))	{
			Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

			PrefsManager prefsManager = PrefsManager.getInstance(KwadDrawerActivity.this);
			prefsManager.clearSavedData();

			Intent i = new Intent(KwadDrawerActivity.this, RegisterActivity.class);
			startActivity(i);
			finish();

		}

	}

	@Override
	public void onError(RetrofitError error) {

	}

	private boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(drawerView);
	}

	private void openDrawer() {
		drawerLayout.openDrawer(drawerView);
	}

	private void closeDrawer() {
		drawerLayout.closeDrawer(drawerView);
	}

	private void launchProfileScreen() {
		// The profile screen is opened only from fresh server data, never from the header's
		// contents.
		DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {

			@Override
			public void onProfileUpdated(KwadProfile profile) {
				if(profile.getStatus().equals("FORCE_UPDATE"))	{
					Toast.makeText(KwadDrawerActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

					PrefsManager prefsManager = PrefsManager.getInstance(KwadDrawerActivity.this);
					prefsManager.clearSavedData();

					Intent i = new Intent(KwadDrawerActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();

				}
			}

			@Override
			public void onProfileDownloaded(KwadProfile profile) {
				if(profile.getStatus().equals("SUCCESS"))	{
					Intent intent = new Intent(KwadDrawerActivity.this, ViewProfileActivity.class);
					// The profile is sent as a Gson JSON string in the extra "profile", with
					// MYPROFILE as the "type" extra. Request code 2000 makes onActivityResult
					// refresh the header when the screen returns.
					intent.putExtra("profile", new Gson().toJson(profile));
					intent.putExtra("type", ViewProfileFragment.ProfileType.MYPROFILE);
					startActivityForResult(intent, 2000);
				} else if (profile.getStatus().equals("FORCE_UPDATE"))	{
					Toast.makeText(KwadDrawerActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

					PrefsManager prefsManager = PrefsManager.getInstance(KwadDrawerActivity.this);
					prefsManager.clearSavedData();

					Intent i = new Intent(KwadDrawerActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();

				}
			}
		});

	}

	private void removeGeofences() {
		// Starts GeofenceService with the DELETE_GEOFENCES action. It is called at logout, before
		// saved data is cleared.
		startService(new Intent(this, com.kwad.geofence.GeofenceService.class).setAction("com.kwad.DELETE_GEOFENCES"));
	}

	@Override
	public void onPositiveClick(int requestCode) {

		// requestCode is not checked, so any positive confirmation from a dialog using this
		// listener logs out. The logout dialog uses 9000. Geofences go first, then the server
		// logout, then the local data is cleared, and the screen is replaced by RegisterActivity.
		removeGeofences();

		// With a null callback, this activity does not handle the result of the logout request.
		DataManager.getInstance(this).logoutUser(null);
		this.getPrefsManager().clearSavedData();

		startActivity(new Intent(this, RegisterActivity.class));
		finish();

	}

	@Override
	public void onNegativeClick(int requestCode) {
		// Do Nothing. Just Ignore it.
	}

	/**
	 * Any local broadcast with the action finish_kwad_activity finishes this activity. Since every
	 * subclass registers through setContentView, one broadcast closes all of them that are open.
	 */
	private void registerReceiverForFinish() {
		// Register receiver that finishes this activity.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(this);
		receiver = new FinishActivityBroadcastReceiver();
		broadcastManager.registerReceiver(receiver, new IntentFilter(
				"finish_kwad_activity"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiverForFinish, so that LocalBroadcastManager no longer holds the
		// receiver once the activity is destroyed.
		unregisterReceiverForFinish();
	}

	// Unregister receiver
	private void unregisterReceiverForFinish() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(this);
		broadcastManager.unregisterReceiver(receiver);
	}

	private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			KwadDrawerActivity.this.finish();
		}
	}

	/* (non-Javadoc)
	 * @see com.kwad.server.DataManager.NotificationBadgeCallBacks#onSuccess(com.kwad.models.NotificationBadgeResponse)
	 */
	@Override
	public void onSuccess(NotificationBadgeResponse notificationBadgeResponse) {
		// Events and places always show 0. The toolbar badge is the sum of the other two counts:
		// for example, 3 things to do plus 2 notifications shows 5.
		thingsToDoItem.setNotifCount(notificationBadgeResponse.getMyThingsToDoNotificationCount());
		eventsAndPlaceItem.setNotifCount(0);
		notificationBar.setNotifCount(notificationBadgeResponse.getUserNotificationNotificationCount());
		
		setActionItemBadge(notificationBadgeResponse.getMyThingsToDoNotificationCount() + notificationBadgeResponse.getUserNotificationNotificationCount());
	}

	/* (non-Javadoc)
	 * @see com.kwad.server.DataManager.NotificationBadgeCallBacks#onFailure(retrofit.RetrofitError)
	 */
	@Override
	public void onFailure(RetrofitError error) {

	}

	@Override
	public void onFailureStatus(String status) {
		// Same FORCE_UPDATE handling as the profile callbacks. Any other status is ignored.
		if(status.equals("FORCE_UPDATE"))	{
			Toast.makeText(KwadDrawerActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

			PrefsManager prefsManager = PrefsManager.getInstance(KwadDrawerActivity.this);
			prefsManager.clearSavedData();

			Intent i = new Intent(KwadDrawerActivity.this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
		
	}
}
