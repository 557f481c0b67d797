/*
 * Shows suggested friends fetched through DataManager, either to open a profile or to pick people
 * to invite, depending on the invite mode reported by the parent FriendsFragmentV2Ui. onCreateView
 * sets the ListView choice mode and click handling, builds the adapter with an empty list and then
 * starts the download. The DataManager callbacks fill the shared friendsList and the adapter,
 * register for EventBus and dismiss the progress dialog. Picks go back to the hosting activity as
 * a result Intent under "selected_contacts", and the activity is then finished. An
 * InviteFriendToGroupEvent re-checks the rows whose ids match friends chosen elsewhere.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.events.InviteFriendToGroupEvent;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.SuggestedConnectionsListAdapter;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class KwadSuggestedFriendsFragment extends KwadFragment implements
		DataManager.SuggestedFriendsCallBacks,
		DataManager.DataManagerCallbacks,
		DataManager.AddFriendCallbacks,
		AdapterView.OnItemClickListener{

	private ListView friendsListView;
	/**
	 * Holds the last downloaded list, and its positions match the adapter rows because both are
	 * set together in onSuggestedFriendsDownloaded; onItemClick and onEvent index straight into
	 * it.
	 */
	private List<KwadProfile> friendsList = new ArrayList<KwadProfile>();
	private ProgressDialog addFriendProgressDialog;
	private ProgressDialog getSuggestedFriendsProgressDialog;
	private FriendsFragmentV2Ui.InviteMode inviteMode = FriendsFragmentV2Ui.InviteMode.NONE;
	private SuggestedConnectionsListAdapter connectionsListAdapter;
	/**
	 * True for every invite mode other than NONE; it gates the profile opening in onItemClick and
	 * the collection in sendSelectedInvitees.
	 */
	private boolean isInInviteMode = false;
	/**
	 * Set only for the two MULTIPLE modes and EVENT_INVITE, where rows are checked first and sent
	 * together from the Invite action item.
	 */
	private boolean isMultipleInvite = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		friendsListView = new ListView(getActivity());

		// The cast means this fragment must be nested inside a FriendsFragmentV2Ui.
		inviteMode = ((FriendsFragmentV2Ui)getParentFragment()).isInInviteMode();
		cleanUpActionbar();
		if(inviteMode != FriendsFragmentV2Ui.InviteMode.NONE){
			isInInviteMode = true;
			if(inviteMode == FriendsFragmentV2Ui.InviteMode.FRIENDS_AND_GROUP_MULTIPLE ||
					inviteMode == FriendsFragmentV2Ui.InviteMode.FRIENDS_ONLY_MULTIPLE ||
					inviteMode == FriendsFragmentV2Ui.InviteMode.EVENT_INVITE){
				// Multi-select: taps only toggle checkmarks, and the right action item labelled
				// invite triggers onRightActionItemClick, which sends every checked row.
				friendsListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				setActionItemRight(R.string.invite);
				isMultipleInvite = true;

			}else{
				// Single-select invite: one tap returns that single profile at once and closes the
				// activity.
				friendsListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ArrayList<KwadConnection> selectedFriendsList = new ArrayList<KwadConnection>();
						selectedFriendsList.add((KwadProfile) friendsListView.getItemAtPosition(position));
						postSelectedInvites(selectedFriendsList);
					}
				});
			}
		}else{
			setTitle(R.string.tab_title_my_friends);
		}
		connectionsListAdapter = new SuggestedConnectionsListAdapter(getActivity(), this, new ArrayList<KwadConnection>(),isInInviteMode, isMultipleInvite);
		// In single-invite mode the anonymous listener above is kept. Otherwise this fragment's
		// onItemClick is used, and it opens a profile only outside invite mode.
		if(!isInInviteMode || isMultipleInvite){
			friendsListView.setOnItemClickListener(this);
		}
		friendsListView.setAdapter(connectionsListAdapter);
		// Started only after the adapter exists, because the download callback calls setItem on
		// it.
		getSuggestedFriends();
		return friendsListView;
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until onSuggestedFriendsDownloaded,
	 * onSuggestedFriendsDownloadedFailure or onError dismisses it.
	 */
	public void getSuggestedFriends() {
		// The results arrive through onSuggestedFriendsDownloaded,
		// onSuggestedFriendsDownloadedFailure or onError, and each of them dismisses the dialog
		// built below.
		DataManager.getInstance(getActivity()).getSuggestedFriendsList(this, this);
		getSuggestedFriendsProgressDialog = new ProgressDialog(getActivity());
		getSuggestedFriendsProgressDialog.setTitle(R.string.app_name);
		getSuggestedFriendsProgressDialog.setMessage("Please wait while suggestions are loading");
		getSuggestedFriendsProgressDialog.setIndeterminate(true);
		getSuggestedFriendsProgressDialog.setCancelable(false);
		getSuggestedFriendsProgressDialog.show();
	}

	@Override
	public void onRightActionItemClick() {
		sendSelectedInvitees();
	}

	public void sendSelectedInvitees() {
		if(isInInviteMode){

			ArrayList<KwadConnection> selectedFriendsList = new ArrayList<KwadConnection>();
			// Rows that were checked and then unchecked stay in this array with the value false.
			// For example, check rows 0 and 3, then uncheck 0: the array holds {0:false, 3:true},
			// and only row 3 is sent.
			SparseBooleanArray selectedContactsValues = friendsListView.getCheckedItemPositions();

			for(int i=0; i<selectedContactsValues.size(); i++){
				if(selectedContactsValues.valueAt(i)){
					selectedFriendsList.add((KwadConnection) friendsListView.getItemAtPosition(selectedContactsValues.keyAt(i)));
				}
			}

			postSelectedInvites(selectedFriendsList);
		}
	}

	public void postSelectedInvites(ArrayList<KwadConnection> selectedFriendsList){
		Intent resultData = new Intent();
		resultData.putParcelableArrayListExtra("selected_contacts", selectedFriendsList);
		// The caller gets the list in its onActivityResult with RESULT_OK. finish ends the whole
		// hosting activity, not just this fragment.
		getActivity().setResult(Activity.RESULT_OK, resultData);
		getActivity().finish();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Asks for the list again each time the fragment becomes visible, so the suggestions are
		// refreshed.
		if (!hidden) {
			// fragment is shown
			DataManager.getInstance(getActivity()).getSuggestedFriendsList(this, this);
			getSuggestedFriendsProgressDialog = new ProgressDialog(getActivity());
			getSuggestedFriendsProgressDialog.setTitle(R.string.app_name);
			getSuggestedFriendsProgressDialog.setMessage("Please wait while suggestions are loading");
			getSuggestedFriendsProgressDialog.setIndeterminate(true);
			getSuggestedFriendsProgressDialog.setCancelable(false);
		}
	}

	@Override
	public void onError(RetrofitError error) {
		if(getSuggestedFriendsProgressDialog.isShowing()){
			getSuggestedFriendsProgressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Gson gson = new Gson();
		// The position indexes friendsList directly, and the profile is passed on as JSON text
		// under "profile".
		String jsonStr = gson.toJson(friendsList.get(position));
		KwadProfile profile = friendsList.get(position);
		if (!isInInviteMode) {
			Intent i = new Intent(getActivity(), ViewProfileActivity.class);
			i.putExtra("profile", jsonStr);
			i.putExtra("type", ViewProfileFragment.ProfileType.FRIEND);
			i.putExtra("isSuggestedView", "yes");
			startActivity(i);
		}
	}

	/**
	 * Called by EventBus, which happens only after the first download, so friendsList already
	 * holds rows. Ids are compared ignoring case; an id listed twice just checks the same row
	 * again.
	 */
	public void onEvent(InviteFriendToGroupEvent event) {
		for(KwadConnection c: event.friends){
			for (int i=0; i< friendsList.size(); i++) {
				if(friendsList.get(i).getId().equalsIgnoreCase(c.getId())){
						friendsListView.setItemChecked(i, true);
				}
			}
		}
	}

	public SuggestedConnectionsListAdapter getConnectionsListAdapter(){
		return connectionsListAdapter;
	}

	@Override
	public void onDestroyView() {
		// Registration happens in the download callback, so the guard covers views destroyed
		// before any download finished.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}


	// The entire list of suggested friends is passed each time.
	@Override
	public void onSuggestedFriendsDownloaded(List<KwadProfile> listSuggestedFriends) {
		// The field and the adapter now share this one list, which keeps positions the same in
		// both.
		friendsList = listSuggestedFriends;
		connectionsListAdapter.setItem(listSuggestedFriends);
		connectionsListAdapter.notifyDataSetChanged();
		// The isRegistered check stops the fragment from registering twice when the list is
		// downloaded again on each re-show.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		if(getSuggestedFriendsProgressDialog.isShowing()){
			getSuggestedFriendsProgressDialog.dismiss();
		}
	}


	@Override
	public void onSuggestedFriendsDownloadedFailure(String status) {
		if(getSuggestedFriendsProgressDialog != null && getSuggestedFriendsProgressDialog.isShowing()){
			getSuggestedFriendsProgressDialog.dismiss();
		}
		// FORCE_UPDATE clears saved data and restarts at RegisterActivity. Any other status only
		// dismisses the dialog.
		if(status.equals("FORCE_UPDATE")){
			Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
			prefsManager.clearSavedData();
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
            getActivity().finish();
		}
	}

	@Override
	public void onPostAddFriends(List<String> result) {
		// The null check lets this callback run even when no add-friend dialog was ever created.
		if(addFriendProgressDialog != null && addFriendProgressDialog.isShowing()){
			addFriendProgressDialog.dismiss();
		}

		// The result list is added to the message in its toString form.
		Toast.makeText(getActivity(), "Your request was  sent\n" + result, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onErrorAddingFriends(String message) {
		if(addFriendProgressDialog != null && addFriendProgressDialog.isShowing()){
			addFriendProgressDialog.dismiss();
		}
		// Same reset path as in onSuggestedFriendsDownloadedFailure, but with a long toast. Any
		// other message is shown to the user as the reason the request failed.
		if(message.equals("FORCE_UPDATE")){

			Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_LONG).show();
			PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
			prefsManager.clearSavedData();
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
            getActivity().finish();
		}else{
			Toast.makeText(getActivity(), "Your request was not sent\n" + message, Toast.LENGTH_LONG).show();
		}
	}
}
