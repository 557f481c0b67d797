/*
 * Shows the user's friends in a ListView built in code, either for opening a friend's profile or
 * for picking people to invite when it sits inside a friends parent fragment. onCreateView reads
 * the parent's invite mode, which decides the choice mode, the click handling and the right action
 * item, and then asks DataManager for the friend list. onFriendsDownloaded fills the adapter,
 * marks friends already in the group and registers with EventBus so that InviteFriendToGroupEvent
 * can check matching rows. A selection goes back to the host activity as a RESULT_OK Intent, and
 * the activity then finishes. The list is fetched again on resume and each time the fragment is
 * shown.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.events.InviteFriendToGroupEvent;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.ConnectionsListAdapter;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class KwadFriendsFragment extends KwadFragment implements DataManager.FriendCallbacks, DataManager.DataManagerCallbacks, AdapterView.OnItemClickListener {

  private ListView friendsListView;
  /**
   * Replaced on each download. The same list object is handed to the adapter, so a list position
   * in onItemClick or onEvent matches an adapter row. It starts empty.
   */
  private List<KwadProfile> friendsList = new ArrayList<>();
  private ConnectionsListAdapter connectionsListAdapter;
  /**
   * Null or empty means no row is pre-marked. It only takes effect if set before
   * onFriendsDownloaded runs.
   */
  private List<KwadProfile> preSelectedGroupFriends;

  /**
   * Only one of these two fields is filled, depending on which parent type hosts the fragment.
   */
  private FriendsFragment.InviteMode inviteModeFriends = FriendsFragment.InviteMode.NONE;
  private FriendsFragmentV2Ui.InviteMode inviteModeFriendsV2 = FriendsFragmentV2Ui.InviteMode.NONE;

  private  Object objInviteMode;

  /**
   * Both flags are passed to the adapter constructor, so the invite-mode loaders must set them
   * before the adapter is built.
   */
  private boolean isInInviteMode = false;
  private boolean isMultipleInvite = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Created before the mode loaders run, because they set choice mode and click listeners on it.
    friendsListView = new ListView(getActivity());

    // The parent type is detected from its toString text. The V2 check has to come first because
    // "FriendsFragmentV2Ui" also contains "FriendsFragment".
    if(getParentFragment().toString().contains("FriendsFragmentV2Ui"))
      loadFriendsFragmentV2InviteMode();
    else if(getParentFragment().toString().contains("FriendsFragment"))
      loadFriendsFragmentInviteMode();
    else
      setTitle(R.string.tab_title_my_friends);

    connectionsListAdapter = new ConnectionsListAdapter(getActivity(),
            new ArrayList<KwadConnection>(), isInInviteMode, isMultipleInvite);

    // In single-choice invite mode this is skipped, so the listener installed by
    // singleModeInviteClickListener stays in place.
    if (!isInInviteMode || isMultipleInvite)
      friendsListView.setOnItemClickListener(this);

    friendsListView.setAdapter(connectionsListAdapter);


    // The request is asynchronous. This fragment serves as both the friend callback and the error
    // callback.
    DataManager.getInstance(getActivity()).getFriendList(this, this);
    return friendsListView;
  }


  public void setPreSelectedGroupFriends(List<KwadProfile> groupFriends) {
      this.preSelectedGroupFriends = groupFriends;
  }


  @Override
  public void onRightActionItemClick() {
    sendSelectedInvitees();
  }

  /**
   * Only acts in invite mode. getCheckedItemPositions can keep entries whose value is false, for
   * rows that were unchecked, so the first loop confirms at least one true value. With nothing
   * selected the user sees a toast and the screen stays open. For example, {0:true, 3:false,
   * 5:true} returns the items at 0 and 5.
   */
  public void sendSelectedInvitees() {
    if (isInInviteMode) {
      final ArrayList<KwadConnection> selectedFriendsList = new ArrayList<KwadConnection>();
      boolean isAnyFriendSelected = false;
      SparseBooleanArray selectedContactsValues = friendsListView
              .getCheckedItemPositions();
      for (int i = 0; i < selectedContactsValues.size(); i++) {
        if (selectedContactsValues.valueAt(i)) {
          isAnyFriendSelected = true;
          break;
        }
      }
      if (isAnyFriendSelected) {
        for (int i = 0; i < selectedContactsValues.size(); i++) {
          if (selectedContactsValues.valueAt(i)) {
            selectedFriendsList
                    .add((KwadConnection) friendsListView
                            .getItemAtPosition(selectedContactsValues
                                    .keyAt(i)));
          }
        }

        postSelectedInvites(selectedFriendsList);
      } else {
        Toast.makeText(getActivity(),
                "Please select a friend to invite", Toast.LENGTH_SHORT)
                .show();
      }
    }
 }

  /**
   * Puts the list in a parcelable extra keyed by KwadFriendsListActivity.SELECTED_CONTACTS, sets
   * RESULT_OK and finishes the host activity, so the fragment must still be attached.
   */
  public void postSelectedInvites(ArrayList<KwadConnection> selectedFriendsList)
  {
      final Intent resultData = new Intent();
      resultData.putParcelableArrayListExtra(
              KwadFriendsListActivity.SELECTED_CONTACTS,
              selectedFriendsList);
      getActivity().setResult(Activity.RESULT_OK,
              resultData);
      getActivity().finish();

  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Covers show/hide tab switching, where onResume does not fire.
    if (!hidden)
      DataManager.getInstance(getActivity()).getFriendList(this, this);
  }

  @Override
  public void onFriendsDownloaded(List<KwadProfile> listFriend) {
    friendsList = listFriend;

    // Mark friends that are already members of the group
    int countForMarkedFriends = 0;
    // Friends are matched by id, ignoring case, and marked with setIsProfileSelected(1) on the
    // downloaded profile itself. Once the counter reaches the number of pre-selected entries,
    // every inner loop breaks at once. For example, with 2 pre-selected friends both found, the
    // rest of the work is skipped. A duplicate match also raises the count.
    if(preSelectedGroupFriends != null && preSelectedGroupFriends.size() > 0){
        for (int i = 0; i < preSelectedGroupFriends.size(); i++) {
            for (int j = 0; j < listFriend.size(); j++) {

                if(countForMarkedFriends == preSelectedGroupFriends.size())
                    break;

                if(preSelectedGroupFriends.get(i).getId().equalsIgnoreCase(listFriend.get(j).getId())){
                    listFriend.get(j).setIsProfileSelected(1);
                    countForMarkedFriends++;
                }
            }
        }
    }

    connectionsListAdapter.setItem(listFriend);
    connectionsListAdapter.notifyDataSetChanged();

    // Registration waits for the first download so events find rows to check. The guard is needed
    // because this callback repeats on each resume and reshow.
    if(!EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().register(this);
  }

  @Override
  public void onFriendsDownloadesFailure(String status) {
    // Only FORCE_UPDATE gives feedback; any other status is ignored.
    if (status.equals("FORCE_UPDATE")) {
      Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT)
              .show();

    }
  }

  @Override
  public void onError(RetrofitError error) {

  }

  /**
   * Opens a profile only in browse mode. The friend is serialized to JSON with Gson and marked as
   * type FRIEND for the profile screen.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
                          long id) {
    if (!isInInviteMode) {
      final String jsonStr = new Gson().toJson(friendsList
              .get(position));
      final Intent intent = new Intent(getActivity(), ViewProfileActivity.class);
      intent.putExtra("profile", jsonStr);
      intent.putExtra("type",
              ViewProfileFragment.ProfileType.FRIEND);
      startActivity(intent);
    }
  }


  /**
   * Checks every row whose id matches a friend in the event, ignoring case, which is a nested scan
   * over both lists. It is only delivered after the fragment registers in onFriendsDownloaded.
   */
  public void onEvent(InviteFriendToGroupEvent event){

    for(KwadConnection c : event.friends){
      for(int i = 0; i < friendsList.size(); i++){
        if(friendsList.get(i).getId().equalsIgnoreCase(c.getId())) {
          friendsListView.setItemChecked(i, true);
          KwadLog.log("checked friends",friendsListView.isItemChecked(i)+" "+i);
        }
      }
    }
  }

  /**
   * Mode mapping: FRIENDS_AND_GROUP_MULTIPLE or EVENT_INVITE gives multiple choice with an Invite
   * action. FRIENDS_ONLY_MULTIPLE gives multiple choice with the add-group-friends action. Any
   * other mode except NONE gives single choice. cleanUpActionbar runs in every case, including
   * NONE.
   */
  private void loadFriendsFragmentV2InviteMode() {
    FriendsFragmentV2Ui ff2Ui = (FriendsFragmentV2Ui) getParentFragment();

        inviteModeFriendsV2 = ff2Ui.isInInviteMode();

        cleanUpActionbar();

        if (inviteModeFriendsV2 != FriendsFragmentV2Ui.InviteMode.NONE) {
            isInInviteMode = true;
            if (inviteModeFriendsV2 == FriendsFragmentV2Ui.InviteMode.FRIENDS_AND_GROUP_MULTIPLE
                    || inviteModeFriendsV2 == FriendsFragmentV2Ui.InviteMode.EVENT_INVITE) {

                friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                setActionItemRight(R.string.invite);
                isMultipleInvite = true;
            } else {
                if (inviteModeFriendsV2 == FriendsFragmentV2Ui.InviteMode.FRIENDS_ONLY_MULTIPLE) {

                    friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    isMultipleInvite = true;

                    setActionItemRight(R.string.title_add_group_friends);

                } else
                    singleModeInviteClickListener();

            }
        }

  }

  /**
   * Same mapping as the V2 loader, applied to the FriendsFragment mode enum.
   */
  private void loadFriendsFragmentInviteMode() {

    FriendsFragment ff = (FriendsFragment) getParentFragment();

        inviteModeFriends = ff.isInInviteMode();

        cleanUpActionbar();

        if (inviteModeFriends != FriendsFragment.InviteMode.NONE) {
            isInInviteMode = true;
            if (inviteModeFriends == FriendsFragment.InviteMode.FRIENDS_AND_GROUP_MULTIPLE
                    || inviteModeFriends == FriendsFragment.InviteMode.EVENT_INVITE) {


                friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                setActionItemRight(R.string.invite);
                isMultipleInvite = true;
            } else {
                if (inviteModeFriends == FriendsFragment.InviteMode.FRIENDS_ONLY_MULTIPLE) {

                    friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    isMultipleInvite = true;

                    setActionItemRight(R.string.title_add_group_friends);
                } else
                    singleModeInviteClickListener();

            }
        }

  }

  /**
   * In single choice a tap returns a one-element list at once and finishes the activity. The row
   * is cast to KwadProfile before it is added.
   */
  private void singleModeInviteClickListener() {
    friendsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {

        final ArrayList<KwadConnection> selectedFriendsList =
            new ArrayList<>();

        selectedFriendsList.add((KwadProfile) friendsListView
                .getItemAtPosition(position));

        postSelectedInvites(selectedFriendsList);
      }
    });
  }

  public ConnectionsListAdapter getConnectionsListAdapter()
  {
     return  this.connectionsListAdapter;
  }

  @Override
  public void onResume() {
    super.onResume();

    // A newly created fragment requests the list from both onCreateView and here.
    DataManager.getInstance(getActivity()).getFriendList(this, this);
  }

  @Override
  public void onDestroy() {
    // Guarded because registration only happens after a successful download.
    if (EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
