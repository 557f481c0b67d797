/*
 * Fetches pending friend requests and shows them in a list. onCreate shows a progress dialog that
 * can't be cancelled and asks DataManager for the requests, passing this activity as the callback.
 * The success or failure callback dismisses the dialog, then fills the adapter, shows an info
 * dialog that closes the screen when there are no requests, or shows an alert with the failure
 * message. A destroyed flag stops late callbacks from touching an activity that is already gone.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.FriendRequestsAdapter;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.utils.AppUtils;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestsActivity extends KwadDrawerActivity implements DataManager.GetFriendRequestsListCallbacks, ConfirmDialogFragment.ConfirmDialogListener{

	private ListView friendRequestsListView;
	private ProgressDialog addFriendProgressDialog;
	private FriendRequestsAdapter friendRequestsAdapter;
	/**
	 * Set in onDestroy; both DataManager callbacks check it first because the request can finish
	 * after the activity is destroyed.
	 */
	private boolean destroyed;
	
	/**
	 * Handed to the info dialog shown for an empty result, so acknowledging that dialog closes
	 * this screen.
	 */
	private DataManager.OnActionPasser noFriendsAction = new DataManager.OnActionPasser() {
		@Override
		public void onPassedDatas(Object object) {
			FriendRequestsActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_friend_requests);

		setTitle(R.string.title_friend_requests);

		friendRequestsListView = (ListView) findViewById(R.id.friendRequestsListView);

		friendRequestsAdapter = new FriendRequestsAdapter(this, new ArrayList<KwadProfile>());
		friendRequestsListView.setAdapter(friendRequestsAdapter);
		
		addFriendProgressDialog = new ProgressDialog(this);
		addFriendProgressDialog.setTitle(R.string.title_friend_requests);
		addFriendProgressDialog.setMessage(getString(R.string.dialog_friend_requests_content));
		addFriendProgressDialog.setIndeterminate(true);
		// Not cancelable, so the user waits for one of the two callbacks, and each of them
		// dismisses it.
		addFriendProgressDialog.setCancelable(false);

		addFriendProgressDialog.show();

		DataManager.getInstance(this).getFriendRequests(this);
    }

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (addFriendProgressDialog != null && addFriendProgressDialog.isShowing()) {
			addFriendProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onGetFriendRequestListReceived(List<KwadProfile> result) {
		if (destroyed) return;
		
		addFriendProgressDialog.dismiss();
	
		// Null and empty results are treated alike, as having no new requests.
		if(result != null && result.size() > 0) {
			
			friendRequestsAdapter.setItem(result);
			friendRequestsAdapter.notifyDataSetChanged();

		} else {
			
			AppUtils.infoDialog(this, getString(R.string.title_search_friend),"No new friend request", noFriendsAction);
		}
	}

	@Override
	public void onGetFriendRequestListFailed(String message) {
		if (destroyed) return;
		addFriendProgressDialog.dismiss();
		// Not cancelable; its request code returns through onPositiveClick, which does nothing, so
		// the alert only informs the user.
		MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance(getString(R.string.title_search_friend), message, 1111);
        alert.setCancelable(false);
        alert.show(getSupportFragmentManager(), "");
	}

	@Override
	public void onPositiveClick(int requestCode) {
	}
	
	@Override
	public void onBackPressed() {
		// Overrides the default back behaviour, which would finish this activity, and goes through
		// goBackToMainActivity instead.
		goBackToMainActivity(this);
	}
}
