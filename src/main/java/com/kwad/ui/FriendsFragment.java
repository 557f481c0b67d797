/*
 * Hosts a two-page pager, friends then groups, with a radio group acting as a tab strip that is
 * kept in sync with the pager in both directions. The host sets an invite mode, pre-selected
 * friends and an optional event place; the mode changes the title and which controls are visible.
 * The add button opens the add-friend or add-group screen, depending on the current page. The
 * inner adapter caches one fragment per tab and gives each a reference to this fragment, and
 * sendSelectedInvitees forwards to whichever page is current.
 */
package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.kwad.Constants;
import com.kwad.model.KwadProfile;
import com.kwad.ui.widget.CustomViewPager;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.List;

public class FriendsFragment extends KwadFragment {

    private ImageButton addFriendButton;
    private CustomViewPager viewPager;
    private FriendsFragmentAdapter fragmentAdapter;
    private RadioGroup rg;
    /**
     * NONE keeps the add button as laid out and the title unchanged; any other value changes both
     * through updateUiBasedonInviteMode.
     */
    private InviteMode isInInviteMode = InviteMode.NONE;
    /**
     * Read only when the adapter first creates the friends page, so it has to be set before that
     * page is built to take effect.
     */
    public List<KwadProfile> preSelectedGroupFriends;
    private String eventPlaceJson;

    public enum Tabs {FRIENDS, GROUPS}

    public enum InviteMode {
        NONE, FRIENDS_AND_GROUP, FRIENDS_ONLY, FRIENDS_AND_GROUP_MULTIPLE, FRIENDS_ONLY_MULTIPLE, EVENT_INVITE
    }

    /**
     * Applies the new mode to the views straight away, so it must be called after onCreateView has
     * assigned addFriendButton, rg and viewPager.
     */
    public void setInviteMode(InviteMode inviteMode) {
        this.isInInviteMode = inviteMode;
        updateUiBasedonInviteMode();
    }

    public void setPreSelectedGroupFriends(List<KwadProfile> friends) {
        preSelectedGroupFriends = friends;
    }

    public List<KwadProfile> getPreSelectedGroupFriends() {
        return preSelectedGroupFriends;
    }

    public void setEventPlaceForInvite(String eventPlaceForInvite) {
        this.eventPlaceJson = eventPlaceForInvite;
    }

    /**
     * Any mode other than NONE shows the add button and sets the title. FRIENDS_ONLY_MULTIPLE then
     * hides the button again, hides the tab strip and disables paging, which leaves the user on
     * the current page.
     */
    private void updateUiBasedonInviteMode() {
        if (this.isInInviteMode != InviteMode.NONE) {
            addFriendButton.setVisibility(View.VISIBLE);
            setTitle(R.string.title_add_friends);
        }
        if (this.isInInviteMode == InviteMode.FRIENDS_ONLY_MULTIPLE) {
            addFriendButton.setVisibility(View.GONE);
            this.rg.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onLeftActionItemClick() {
        this.getActivity().finish();
    }

    @Override
    public void onRightActionItemClick() {
        super.onRightActionItemClick();
    }

    public InviteMode isInInviteMode() {
        return this.isInInviteMode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_friends, container, false);
        viewPager = (CustomViewPager) v.findViewById(R.id.pager);
        addFriendButton = (ImageButton) v.findViewById(R.id.addFriendsButton);
        rg = (RadioGroup) v.findViewById(R.id.tabs);

        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is FRIENDS because pages follow Tabs order. The event place is attached
                // only when it is non-empty, while KEY_EVENT_YN is always "true".
                if (viewPager.getCurrentItem() == 0) {
                    Intent addAFriendActivity = new Intent(getActivity(), AddAFriendActivity.class);
                    if (!TextUtils.isEmpty(eventPlaceJson)) {
                        addAFriendActivity.putExtra(Constants.KEY_EVENT_PLACE, eventPlaceJson);
                    }
                    addAFriendActivity.putExtra(Constants.KEY_EVENT_YN, "true");
                    startActivity(addAFriendActivity);
                } else {
                    Intent addGroupActivity = new Intent(getActivity(), AddGroupActivity.class);
                    startActivity(addGroupActivity);
                }
            }
        });

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden or shown change reaches only this fragment, so it is passed on to the visible
        // page. This relies on setupTabs having created fragmentAdapter.
        fragmentAdapter.getItem(viewPager.getCurrentItem()).onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs are wired here rather than in onCreateView, once the pager and radio group are
        // already assigned.
        setupTabs(viewPager, rg);
    }

    /**
     * Uses the adapter's cached instance for the current position; pages of any other type are
     * ignored.
     */
    public void sendSelectedInvitees() {
        KwadFragment fragment = (KwadFragment) fragmentAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof KwadGroupsFragment) {
            ((KwadGroupsFragment) fragment).sendSelectedInvitees();
        } else if (fragment instanceof KwadFriendsFragment) {
            ((KwadFriendsFragment) fragment).sendSelectedInvitees();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pager to tabs goes through onPageSelected, and tabs to pager through each radio button's
     * click listener. The first radio is checked at the start to match page 0.
     */
    private void setupTabs(ViewPager pager, RadioGroup rg) {
        fragmentAdapter = new FriendsFragmentAdapter(getChildFragmentManager(), this);
        pager.setAdapter(fragmentAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Assumes the radio group's children are in page order; the isChecked test avoids
                // re-checking a button that is already selected.
                RadioButton rb = (RadioButton) rg.getChildAt(position);
                if (!rb.isChecked()) {
                    rb.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((RadioButton) rg.getChildAt(0)).setChecked(true);

        for (int i = 0; i < rg.getChildCount(); i++) {
            if (rg.getChildAt(i) instanceof RadioButton) {
                RadioButton rb = (RadioButton) rg.getChildAt(i);
                FontsUtil.getInstance(getActivity()).setTypeface(rb, FontsUtil.Font.ARIAL);
                // Copied into a final local so each listener keeps its own index, such as 0 for
                // the first button and 1 for the second.
                final int finalI = i;
                rb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        viewPager.setCurrentItem(finalI);
                    }
                });
            }
        }
    }

    /**
     * FragmentPagerAdapter stores pages in the child fragment manager and calls getItem only when
     * no fragment exists yet for a position. After recreation the manager restores its own
     * instances, so instantiateItem re-captures whatever it returns and re-attaches the parent
     * reference, keeping the cached fields pointing at the pages actually shown.
     */
    public class FriendsFragmentAdapter extends FragmentPagerAdapter {
        private KwadFriendsFragment friendsFragment = null;
        private KwadGroupsFragment groupsFragment = null;
        private KwadFragment parentFragment = null;

        public FriendsFragmentAdapter(FragmentManager fm, KwadFragment parentKwadFragment) {
            super(fm);
            parentFragment = parentKwadFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Position indexes Tabs.values(), so 0 maps to FRIENDS and 1 to GROUPS; a cast fails
            // if the restored fragment is of another type.
            switch (Tabs.values()[position]) {
                case FRIENDS:
                    friendsFragment = (KwadFriendsFragment) item;
                    friendsFragment.setParenKwadFragment(parentFragment);
                    break;
                case GROUPS:
                    groupsFragment = (KwadGroupsFragment) item;
                    groupsFragment.setParenKwadFragment(parentFragment);
                    break;
            }
            return item;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f = null;
            Tabs t = Tabs.values()[i];

            switch (t) {
                case FRIENDS:
                    // Created once and then reused. The pre-selected friends are handed over only
                    // here, so a page restored through instantiateItem does not receive them
                    // again.
                    if (friendsFragment == null) {
                        friendsFragment = new KwadFriendsFragment();
                        friendsFragment.setPreSelectedGroupFriends(preSelectedGroupFriends);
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
            }

            return f;
        }

        @Override
        public int getCount() {
            // One page per Tabs constant, which is two.
            return Tabs.values().length;
        }
    }

}
