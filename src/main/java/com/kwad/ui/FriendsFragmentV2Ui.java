/*
 * Shows three swipeable tabs (suggested friends, friends, groups) in a pager, with a radio group
 * as the tab bar. The pager and the radio group stay in sync in both directions, and radio child
 * index i always means pager position i. The search field filters the list of whichever tab's
 * button is checked. Its right action item opens an add-group or add-friend screen, passing the
 * stored event place JSON. onCreateView binds the views and onViewCreated builds the adapter, so
 * calls that reach rg, viewPager or fragmentAdapter rely on that order having run.
 */
package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.kwad.Constants;
import com.kwad.ui.widget.CustomViewPager;
import com.kwad.ui.widget.SearchField;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

public class FriendsFragmentV2Ui extends KwadFragment {

    private CustomViewPager viewPager;//Allows swiping left and right in the screen
    private RadioGroup rg;//work as a tab bar
    private ImageButton addFriendButton;
    private SearchField searchFieldFriends;
    /**
     * Starts as NONE, which leaves the title and tabs untouched.
     */
    private InviteMode isInInviteMode = InviteMode.NONE;
    /**
     * Sent as an extra to the add-friend screen from both friend tabs; stays null unless
     * setEventPlaceForInvite was called.
     */
    private String eventPlaceJson;
    /**
     * Created in setupTabs, so it is null until onViewCreated has run.
     */
    private FriendsFragmentAdapter fragmentAdapter;

    /**
     * Applies the new mode to the UI at once, so the views must already be bound by onCreateView.
     */
    public void setInviteMode(InviteMode isInInviteMode) {
        this.isInInviteMode = isInInviteMode;
        updateUiBasedonInviteMode();
    }

    public void setEventPlaceForInvite(String json) {
        eventPlaceJson = json;
    }

    private void updateUiBasedonInviteMode() {

        // Any mode other than NONE switches the title to the add-friends string.
        if (isInInviteMode != InviteMode.NONE) {
            setTitle(R.string.title_add_friends);
        }
        // Multiple friends-only selection hides the tab bar and locks the pager on its current
        // page, so the user cannot reach another tab.
        if (isInInviteMode == InviteMode.FRIENDS_ONLY_MULTIPLE) {
            rg.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onLeftActionItemClick() {
        // The left action closes the host activity instead of popping this fragment.
        getActivity().finish();
    }

    @Override
    public void onRightActionItemClick() {

        super.onRightActionItemClick();

    }

    public InviteMode isInInviteMode() {
        return isInInviteMode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false for attachToRoot leaves attaching the view to the fragment system.
        View rootView = inflater.inflate(R.layout.activity_friends_v2ui, container, false);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
        searchFieldFriends = (SearchField) rootView.findViewById(R.id.searchField_friends);
        rg = (RadioGroup) rootView.findViewById(R.id.tabs);

        // Every child of rg is cast to RadioButton here, so the tab bar must hold only radio
        // buttons in tab order.
        searchFieldFriends.setOnSearchListener(new SearchField.OnSearchFieldChangedListener() {
            @Override
            public void onStartSearch(String searchKeyword) {

                // Only the checked tab's list is filtered, and the other tabs keep whatever filter
                // they had before.
                for (int i = 0; i < rg.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) rg.getChildAt(i);

                    if (radioButton.isChecked()) {
                        switch (i) {
                            case 0:
                                ((KwadSuggestedFriendsFragment) fragmentAdapter.getItem(i)).getConnectionsListAdapter().getFilter().filter(searchKeyword);
                                break;
                            // Only the friends tab gets a lowercased keyword; the suggested and
                            // groups tabs receive it as typed.
                            case 1:
                                ((KwadFriendsFragment) fragmentAdapter.getItem(i)).getConnectionsListAdapter().getFilter().filter(searchKeyword.toLowerCase());
                                break;
                            case 2:
                                ((KwadGroupsFragment) fragmentAdapter.getItem(i)).getGroupsListAdapter().getFilter().filter(searchKeyword);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onSearchFieldCleared() {

                // Clearing filters the checked tab with an empty string, for example leaving a
                // groups filter in place while the friends tab is checked.
                for (int i = 0; i < rg.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) rg.getChildAt(i);

                    if (radioButton.isChecked()) {
                        switch (i) {
                            case 0:
                                ((KwadSuggestedFriendsFragment) fragmentAdapter.getItem(i)).getConnectionsListAdapter().getFilter().filter("");
                                break;
                            case 1:
                                ((KwadFriendsFragment) fragmentAdapter.getItem(i)).getConnectionsListAdapter().getFilter().filter("");
                                break;
                            case 2:
                                ((KwadGroupsFragment) fragmentAdapter.getItem(i)).getGroupsListAdapter().getFilter().filter("");
                                break;
                        }
                    }
                }
            }
        });

        // Picks the add screen from the checked button's index, read as a TabsScreen ordinal.
        searchFieldFriends.getRightActionItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < rg.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) rg.getChildAt(i);
                    if (radioButton.isChecked()) {
                        // Index 2 maps to GROUPS and index 1 to FRIENDS; an index past the enum's
                        // three values would throw.
                        switch (TabsScreen.values()[i]) {
                            case GROUPS:
                                Intent addGroupActivity = new Intent(getActivity(), AddGroupActivity.class);
                                startActivity(addGroupActivity);
                                break;
                            case FRIENDS:
                                Intent addFriendActivity = new Intent(getActivity(), AddAFriendV2UiActivity.class);
                                addFriendActivity.putExtra(Constants.KEY_EVENT_PLACE, eventPlaceJson);
                                startActivity(addFriendActivity);
                                break;
                            case SUGGESTED_FRIENDS:
                                // Suggested friends opens the same add-friend screen, with the
                                // same event place extra, as the friends tab.
                                Intent addFriendActivity2 = new Intent(getActivity(), AddAFriendV2UiActivity.class);
                                addFriendActivity2.putExtra(Constants.KEY_EVENT_PLACE, eventPlaceJson);
                                startActivity(addFriendActivity2);
                                break;
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden state only to the child on the current page, not to the other cached
        // tabs.
        fragmentAdapter.getItem(viewPager.getCurrentItem()).onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView's body, after viewPager and rg have been bound.
        setupTabs(viewPager, rg);
    }

    public void sendSelectedInvitees() {
        // Only the groups and friends tabs can send invitees; on the suggested tab the call does
        // nothing.
        KwadFragment currentFragment = (KwadFragment) fragmentAdapter.getItem(viewPager.getCurrentItem());
        if (currentFragment instanceof KwadGroupsFragment) {
            ((KwadGroupsFragment) currentFragment).sendSelectedInvitees();
        } else if (currentFragment instanceof KwadFriendsFragment) {
            ((KwadFriendsFragment) currentFragment).sendSelectedInvitees();
        }

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void setupTabs(final ViewPager viewPager, final RadioGroup rg) {

        // The child fragment manager nests the tab fragments inside this fragment.
        fragmentAdapter = new FriendsFragmentAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A swipe lands here with the new position, which is used directly as the radio
                // child index.
                RadioButton rb = (RadioButton) rg.getChildAt(position);
                setTitleText(position);

                // A tap checks the button before setCurrentItem fires this, so the check is
                // skipped and the text is cleared only once per tab change. A swipe leaves the
                // button unchecked, so this branch checks it and clears the text.
                if (!rb.isChecked()) {
                    rb.setChecked(true);
                    // Clears the text of the search field's left action item whenever the tab
                    // changes by swiping.
                    searchFieldFriends.getLeftActionItem().setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((RadioButton) rg.getChildAt(0)).setChecked(true);

        // Unlike the search handlers, this loop skips children that are not radio buttons.
        for (int i = 0; i < rg.getChildCount(); i++) {
            if (rg.getChildAt(i) instanceof RadioButton) {
                RadioButton rb = (RadioButton) rg.getChildAt(i);
                FontsUtil.getInstance(getActivity()).setTypeface(rb, FontsUtil.Font.ARIAL);
                // A final copy of the index is needed for the click listener to capture it.
                final int finalI = i;
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setTitleText(finalI);
                        viewPager.setCurrentItem(finalI);
                        searchFieldFriends.getLeftActionItem().setText("");
                    }
                });
            }
        }

    }

    /**
     * Positions outside 0 to 2 leave the current title unchanged.
     */
    private void setTitleText(int fragmentPosition) {

        switch (fragmentPosition) {
            case 0:
                setTitle(R.string.tab_title_my_suggested_friends);
                break;
            case 1:
                setTitle(R.string.tab_title_my_friends);
                break;
            case 2:
                setTitle(R.string.tab_title_my_groups);
                break;
        }
    }

    /**
     * Keeps one lazily built instance per tab and gives each the hosting fragment as its parent,
     * so repeated lookups return the fragment the search and invite code act on.
     */
    public static class FriendsFragmentAdapter extends FragmentPagerAdapter {
        public enum Tabs {
            SUGGESTED_FRIENDS,
            FRIENDS,
            GROUPS
        }

        ;
        /**
         * Hold the instances that getItem returns, so the casts in the search handlers reach the
         * displayed lists.
         */
        private KwadFriendsFragment friendsFragment = null;
        private KwadGroupsFragment groupsFragment = null;
        private KwadSuggestedFriendsFragment suggestedFriendsFragment = null;
        private KwadFragment parentFragment = null;
        public boolean sp;
        public String searchParam;

        public FriendsFragmentAdapter(FragmentManager fm, KwadFragment fragment) {
            super(fm);
            parentFragment = fragment;
        }

        @Override
        public Fragment getItem(int i) {

            // Ordinals follow declaration order, so 0 is SUGGESTED_FRIENDS, 1 is FRIENDS and 2 is
            // GROUPS, matching the radio children and setTitleText.
            Tabs tab = Tabs.values()[i];
            Fragment f = null;
            switch (tab) {
                case FRIENDS:
                    // A tab fragment is created only on the first call, and later calls reuse it.
                    if (friendsFragment == null) {
                        friendsFragment = new KwadFriendsFragment();
                        friendsFragment.setParenKwadFragment(parentFragment);
                    }
                    f = friendsFragment;
                    break;

                case GROUPS:
                    if (groupsFragment == null) {
                        groupsFragment = new KwadGroupsFragment();
                        groupsFragment.setParenKwadFragment(parentFragment);
                    }
                    f = groupsFragment;
                    break;

                case SUGGESTED_FRIENDS:
                    if (suggestedFriendsFragment == null) {
                        suggestedFriendsFragment = new KwadSuggestedFriendsFragment();
                        suggestedFriendsFragment.setParenKwadFragment(parentFragment);
                    }
                    f = suggestedFriendsFragment;
                    break;
            }
            return f;
        }

        /**
         * Replaces the cached reference with whatever instance the manager returns and sets its
         * parent again. This keeps getItem and the pager pointing at the same object.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager reuses fragments from the manager without calling
            // getItem, so the cached instances are taken from here.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            switch (Tabs.values()[position]) {
                case FRIENDS:
                    friendsFragment = (KwadFriendsFragment) f;
                    friendsFragment.setParenKwadFragment(parentFragment);
                    break;
                case GROUPS:
                    groupsFragment = (KwadGroupsFragment) f;
                    groupsFragment.setParenKwadFragment(parentFragment);
                    break;
                case SUGGESTED_FRIENDS:
                    suggestedFriendsFragment = (KwadSuggestedFriendsFragment) f;
                    suggestedFriendsFragment.setParenKwadFragment(parentFragment);
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            // Three tabs, one for each Tabs constant.
            return FriendsFragmentAdapter.Tabs.values().length;
        }

    }

    /**
     * Only NONE and FRIENDS_ONLY_MULTIPLE are handled differently in this class; the other values
     * just set the add-friends title.
     */
    public enum InviteMode {
        NONE,
        FRIENDS_AND_GROUP,
        FRIENDS_ONLY,
        FRIENDS_AND_GROUP_MULTIPLE,//Multiple selection and mix of friends and group
        FRIENDS_ONLY_MULTIPLE,// multiple friends selection only
        EVENT_INVITE
    }

    /**
     * Must list the tabs in the same order as FriendsFragmentAdapter.Tabs, because the right
     * action handler indexes it by radio position.
     */
    public enum TabsScreen {
        SUGGESTED_FRIENDS,
        FRIENDS,
        GROUPS
    }
}
