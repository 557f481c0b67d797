/*
 * Runs a user search for the text passed under SEARCH_FRIEND_VALUE and lists the matching
 * profiles; tapping one opens ViewProfileActivity as a non-friend profile. While the search runs,
 * the current user's profile is also requested so that the user can be dropped from the results.
 * That removal happens only if myProfile is already set when the results arrive. Empty results and
 * failure messages end in an info dialog that closes the screen, and FORCE_UPDATE from either
 * request clears saved data and redirects to RegisterActivity.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.ConnectionsListAdapter;
import com.kwad.utils.AppUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends KwadToolbarActivity implements
		DataManager.UserSearchCallbacks {

	/**
	 * Intent extra key for the search text; without it the activity finishes immediately and no
	 * search is made.
	 */
	public static final String SEARCH_FRIEND_VALUE = "search_friend_value";

	private ListView friendsListView;
	private ProgressDialog searchingFriendDialog;
	private ConnectionsListAdapter connectionsListAdapter;
	private String searchString;
	/**
	 * Action for the info dialogs: closes the screen once the dialog reports back.
	 */
	private DataManager.OnActionPasser searchFriendsAction = new DataManager.OnActionPasser() {
		@Override
		public void onPassedDatas(Object object) {
			finish();
		}
	};
	/**
	 * Set only when the profile request returns SUCCESS; while it is null, search results are
	 * shown unfiltered.
	 */
	private KwadProfile myProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_search);
		friendsListView = (ListView) findViewById(R.id.userSearchResultList);
		connectionsListAdapter = new ConnectionsListAdapter(this,
				new ArrayList<KwadConnection>(), false, false);
		friendsListView.setAdapter(connectionsListAdapter);
		friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				KwadProfile _profile = (KwadProfile) ((ConnectionsListAdapter) adapterView
						.getAdapter()).getItem(position);
				// The tapped profile is serialized with Gson and passed as a string extra for the
				// profile screen to rebuild.
				String userGson = new Gson().toJson(_profile);

				Intent intent = new Intent(SearchFriendActivity.this,
						ViewProfileActivity.class);
				intent.putExtra("profile", userGson);
				intent.putExtra("type",
						ViewProfileFragment.ProfileType.NONFRIEND);
				startActivity(intent);
			}
		});
		setTitle(getString(R.string.title_search_friend));
		
		// Initialize profile
		initializeProfile();

		searchingFriendDialog = new ProgressDialog(this);
		searchingFriendDialog
				.setTitle(getString(R.string.title_search_friend));
		searchingFriendDialog
				.setMessage(getString(R.string.dialog_search_friend_searching));
		searchingFriendDialog.setIndeterminate(true);
		searchingFriendDialog.setCancelable(false);

		if (getIntent().hasExtra(SEARCH_FRIEND_VALUE)) {
			this.searchString = getIntent().getStringExtra(SEARCH_FRIEND_VALUE);
			searchingFriendDialog.show();
			DataManager.getInstance(this).searchUser(this.searchString, this);
		} else {
			finish();
		}
	}
	
	private void initializeProfile() {
		DataManager.getInstance(this).getMyProfile(
				new DataManager.ProfileCallbacks() {
					@Override
					public void onProfileDownloaded(KwadProfile profile) {
						// A status other than SUCCESS or FORCE_UPDATE is ignored, leaving
						// myProfile null.
						if (profile.getStatus().equals("SUCCESS")) {
							myProfile = profile;
						} else if (profile.getStatus().equals("FORCE_UPDATE")) {
							Toast.makeText(
									SearchFriendActivity.this,
									"FORCE_UPDATE", Toast.LENGTH_SHORT)
									.show();
							PrefsManager pm = PrefsManager
									.getInstance(SearchFriendActivity.this);
							pm.clearSavedData();
							Intent i = new Intent(
									SearchFriendActivity.this,
									RegisterActivity.class);
							startActivity(i);
							finish();
						}
					}

					@Override
					public void onProfileUpdated(KwadProfile profile) {
						// Updates matter here only for FORCE_UPDATE; a successful update does not
						// replace myProfile.
						if (profile.getStatus().equals("FORCE_UPDATE")) {
							Toast.makeText(
									SearchFriendActivity.this,
									"FORCE_UPDATE", Toast.LENGTH_SHORT)
									.show();
							PrefsManager pm = PrefsManager
									.getInstance(SearchFriendActivity.this);
							pm.clearSavedData();
							Intent i = new Intent(
									SearchFriendActivity.this,
									RegisterActivity.class);
							startActivity(i);
							finish();
						}
					}
				});
	}

	@Override
	public void onUserSearchResultReceived(List<KwadProfile> profiles) {
		searchingFriendDialog.dismiss();

		// Drop the current user from the results
		loop: {
			// Profiles are matched by email. The labeled break exits right after the first
			// removal, which limits removal to one entry and stops the for-each from continuing
			// over a list it has just modified; continuing would throw
			// ConcurrentModificationException on standard lists.
			if (profiles != null && profiles.size() > 0 && myProfile != null) {
				for (KwadProfile profile : profiles) {
					if (profile.getEmail().equals(myProfile.getEmail())) {
						profiles.remove(profile);
						break loop;
					}
				}
			}
		}
		// Checked again after the removal, so a result list that held only the current user is
		// reported as "No user found".
		if (profiles != null && profiles.size() > 0) {
			connectionsListAdapter.setItem(profiles);
			connectionsListAdapter.notifyDataSetChanged();
		} else {
			AppUtils.infoDialog(this, getString(R.string.title_search_friend),
					"No user found", searchFriendsAction);
		}
	}

	@Override
	public void onUserSearchFailed(String message) {
		searchingFriendDialog.dismiss();
		// Any other failure shows the server's message and closes the screen when the dialog is
		// dismissed.
		if (message.equals("FORCE_UPDATE")) {
			Toast.makeText(SearchFriendActivity.this, "FORCE_UPDATE",
					Toast.LENGTH_SHORT).show();

			// NOTE: NEED TO LOGOUT THE USER
			PrefsManager pm = PrefsManager.getInstance(SearchFriendActivity.this);
			pm.clearSavedData();
			Intent i = new Intent(SearchFriendActivity.this,
					RegisterActivity.class);
			startActivity(i);
			finish();

		} else {
			AppUtils.infoDialog(this, "Ooops!", message, searchFriendsAction);
		}
	}
}
