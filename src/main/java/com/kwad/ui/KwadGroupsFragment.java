/*
 * Lists the user's groups in a ListView built in code. Nested in a friends parent fragment, it
 * lets the user pick groups as invite targets; standalone, a tap opens a group's detail screen. On
 * invite, the members of all checked groups are merged into a set and returned to the host
 * activity as a RESULT_OK Intent. Groups come from DataManager on create, resume and reshow, and
 * again on each GroupsUpdatedEvent, which is only received in the standalone branch where the
 * fragment registers. A FORCE_UPDATE failure clears saved preferences and sends the user to
 * RegisterActivity.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.kwad.events.GroupsUpdatedEvent;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.ConnectionsListAdapter;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit.RetrofitError;

public class KwadGroupsFragment extends KwadFragment implements DataManager.GroupCallbacks, DataManager.DataManagerCallbacks {

  private ListView groupsListView;

  private ConnectionsListAdapter groupsListAdapter;
  private List<KwadConnection> groupsList = new ArrayList<>();
  private FriendsFragment.InviteMode inviteModeFriends = FriendsFragment.InviteMode.NONE;
  private FriendsFragmentV2Ui.InviteMode inviteModeFriendsV2 = FriendsFragmentV2Ui.InviteMode.NONE;


  private boolean isInInviteMode = false;
  private boolean isMultipleInvite = false;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    groupsListView = new ListView(getActivity());

    // The V2 check must precede the plain one because "FriendsFragmentV2Ui" contains
    // "FriendsFragment".
    if (getParentFragment().toString().contains("FriendsFragmentV2Ui"))
      loadFriendsFragmentV2InviteMode();
    else if (getParentFragment().toString().contains("FriendsFragment"))
      loadFriendsFragmentInviteMode();
    else {
      setTitle(R.string.tab_title_my_friends);
      singleModeInviteClickListener();

      if (!EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().register(this);

    }

    // The two flags are fixed at construction, so the mode loaders above must run first.
    groupsListAdapter = new ConnectionsListAdapter(getActivity(), groupsList, isInInviteMode, isMultipleInvite);

    groupsListView.setAdapter(groupsListAdapter);

    DataManager.getInstance(getActivity()).getGroupList(this, this);

    return groupsListView;
  }

  @Override
  public void onRightActionItemClick() {

    // Outside invite mode the right action item does nothing.
    if (isInInviteMode)
      sendSelectedInvitees();
  }

  @Override
  public void onResume() {
    super.onResume();

    DataManager.getInstance(getActivity()).getGroupList(this, this);
  }

  /**
   * Checked groups are found as in the friends tab, and their first getCount() members are added
   * to a HashSet. A profile that is in several groups is kept once if KwadProfile's equals treats
   * the copies as equal. For example, A {p1,p2} and B {p2,p3} give {p1,p2,p3}, in set order rather
   * than group order.
   */
  public void sendSelectedInvitees() {

    final ArrayList<KwadConnection> selectedFriendsList = new ArrayList<KwadConnection>();
    final HashSet<KwadProfile> selectedGroupMembers = new HashSet<KwadProfile>();
    boolean isAnyGroupSelected = false;
    SparseBooleanArray selectedContactsValues = groupsListView
            .getCheckedItemPositions();
    for (int i = 0; i < selectedContactsValues.size(); i++) {
      if (selectedContactsValues.valueAt(i)) {
        isAnyGroupSelected = true;
        break;
      }
    }
    if (isAnyGroupSelected) {
      for (int i = 0; i < selectedContactsValues.size(); i++) {
        if (selectedContactsValues.valueAt(i)) {
          KwadGroup group = (KwadGroup) groupsListView.getItemAtPosition(selectedContactsValues.keyAt(i));
          for (int memberCounter = 0; memberCounter < group.getCount(); memberCounter++)
            selectedGroupMembers.add(group.getMembers().get(memberCounter));
        }
      }

      for(KwadProfile kp : selectedGroupMembers)
        selectedFriendsList.add(kp);

      postSelectedInvites(selectedFriendsList);
    } else {
      Toast.makeText(getActivity(), "Please select a group to invite", Toast.LENGTH_SHORT).show();
    }
  }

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
    if (!hidden)
      DataManager.getInstance(getActivity()).getGroupList(this, this);
  }


  @Override
  public void onGroupsDownloaded(List<KwadGroup> listGroup) {
    groupsListAdapter.setItem(listGroup);
    groupsListAdapter.notifyDataSetChanged();
  }


  /**
   * Besides the toast, this wipes saved preferences and replaces the host activity with
   * RegisterActivity. Other statuses are ignored.
   */
  @Override
  public void onGroupsDownloadedFailure(String status) {
    if (status.equals("FORCE_UPDATE")) {
      Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT)
              .show();
      PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
      prefsManager.clearSavedData();
      Intent i = new Intent(getActivity(), RegisterActivity.class);
      startActivity(i);
      getActivity().finish();
    }
  }

  @Override
  public void onError(RetrofitError error) {

  }

  /**
   * Reloads so the list reflects whatever changed.
   */
  public void onEvent(GroupsUpdatedEvent event) {
    DataManager.getInstance(getActivity()).getGroupList(this, this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Trace: the forced FRIENDS_AND_GROUP value is not NONE, so isInInviteMode becomes true. It is
   * neither MULTIPLE nor EVENT_INVITE. The inner test reads inviteModeFriends, which is still NONE
   * on this path, so the tab ends up in single-choice mode with taps opening group detail.
   */
  private void loadFriendsFragmentV2InviteMode() {
    com.kwad.ui.FriendsFragmentV2Ui ff2Ui = (com.kwad.ui.FriendsFragmentV2Ui) getParentFragment();

    inviteModeFriendsV2 = ff2Ui.isInInviteMode();

    cleanUpActionbar();

    // The groups tab always runs in FRIENDS_AND_GROUP mode, whatever the parent reports
    inviteModeFriendsV2 = FriendsFragmentV2Ui.InviteMode.FRIENDS_AND_GROUP;

    if (inviteModeFriendsV2 != FriendsFragmentV2Ui.InviteMode.NONE) {
      isInInviteMode = true;
      if (inviteModeFriendsV2 == FriendsFragmentV2Ui.InviteMode.FRIENDS_AND_GROUP_MULTIPLE
              || inviteModeFriendsV2 == FriendsFragmentV2Ui.InviteMode.EVENT_INVITE) {

        groupsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        setActionItemRight(R.string.invite);
        isMultipleInvite = true;
      } else {
        if (inviteModeFriends == FriendsFragment.InviteMode.FRIENDS_ONLY_MULTIPLE) {

          groupsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
          isMultipleInvite = true;

          setActionItemRight(R.string.title_add_group_friends);
        } else
          singleModeInviteClickListener();

      }
    }

  }

  /**
   * FRIENDS_AND_GROUP_MULTIPLE or EVENT_INVITE gives multiple choice with Invite,
   * FRIENDS_ONLY_MULTIPLE gives multiple choice with add-group-friends, and other modes except
   * NONE give single choice.
   */
  private void loadFriendsFragmentInviteMode() {
    com.kwad.ui.FriendsFragment ff = (com.kwad.ui.FriendsFragment) getParentFragment();

    inviteModeFriends = ff.isInInviteMode();

    cleanUpActionbar();

    if (inviteModeFriends != FriendsFragment.InviteMode.NONE) {
      isInInviteMode = true;
      if (inviteModeFriends == FriendsFragment.InviteMode.FRIENDS_AND_GROUP_MULTIPLE
              || inviteModeFriends == FriendsFragment.InviteMode.EVENT_INVITE) {


        groupsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setActionItemRight(R.string.invite);
        isMultipleInvite = true;
      } else {
        if (inviteModeFriends == FriendsFragment.InviteMode.FRIENDS_ONLY_MULTIPLE) {

          groupsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
          isMultipleInvite = true;

          setActionItemRight(R.string.title_add_group_friends);
        } else
          singleModeInviteClickListener();

      }
    }

  }

  /**
   * The tapped group is posted as a sticky event after the activity is started. Because sticky
   * events are kept, the detail screen can still receive it once it starts.
   */
  private void singleModeInviteClickListener() {
    groupsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {

        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
        startActivity(intent);

        EventBus.getDefault().postSticky(groupsListAdapter.getItem(position));

      }
    });
  }

  public ConnectionsListAdapter getGroupsListAdapter() {
    return this.groupsListAdapter;
  }
}
