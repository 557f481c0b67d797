/*
 * A collapsible panel that shows who accepted, did not answer or rejected an invitation, as three
 * swipeable pages with matching radio-button tabs. Initialization inflates the layout, wires the
 * label to expand or collapse the detail area, and builds a pager adapter from the host activity's
 * fragment manager. The adapter creates each page fragment lazily and keeps it in a field, so the
 * setAdapterFor methods only reach a fragment once the pager has asked for that page. The page
 * fragments report their heights back through setHeight, which only ever grows the stored height
 * used when expanding. In report mode the children are slid sideways to make room for a check box.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.model.EventPlace;
import com.kwad.models.InviteStatusResponse;
import com.kwad.ui.AcceptedInvitationFragment;
import com.kwad.ui.KwadDrawerActivity;
import com.kwad.ui.NoResponseInvitationFragment;
import com.kwad.ui.RejectedInvitationFragment;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

public class InviteesListing extends RelativeLayout implements Reportable {

    /**
     * The enum order defines the pager positions and the radio-button order: 0 accepted, 1 no
     * response, 2 rejected. getCount therefore returns 3.
     */
    public static enum Tabs {
        ACCEPTED_FRIENDS, NO_RESPONSE_FRIENDS, REJECTED_FRIENDS
    }

    /**
     * Each stays null until the adapter first builds its page.
     */
    private AcceptedInvitationFragment acceptedInvitationFragment = null;
    private NoResponseInvitationFragment noResponseInvitationFragment = null;
    private RejectedInvitationFragment rejectedInvitationFragment = null;

    private RadioGroup inviteeRadioGroup;
    private CustomViewPager inviteeViewPager;
    private InviteeFragmentAdapter fragmentAdapter;
    private RelativeLayout inviteeDetail;
    private CheckBox checkBox, checkBoxNextToInvite;
    private RelativeLayout layoutInviteesLabel;
    private ImageView arrow;
    /**
     * Static, so every instance of this widget shares the same last tab index.
     */
    private static int tabSelected = 0;
    private View inviteeView;
    /**
     * Whether the detail area is expanded. The label click toggles it, and setHeight only resizes
     * the views while it is true.
     */
    private boolean isOpen = false;
    /**
     * The largest height reported so far through setHeight. It starts at 0, so expanding before
     * any report gives a zero-height detail area.
     */
    private int height;
    private int layoutInvitees;
    private RelativeLayout invitees;
    private TextView inviteAgainButton;
    private RelativeLayout layout_invite_again;

    public InviteesListing(Context context) {
        super(context);
        initializeView(context);
    }

    public InviteesListing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public InviteesListing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    /**
     * This method is used to provide the accepted data regarding invitations to
     * the Accepted Tab.
     */
    public void setAdapterForInvite(List<InviteStatusResponse> invitedProfile) {
        // When the fragment has not been built yet, the data is dropped and nothing is queued for
        // later.
        if (acceptedInvitationFragment != null) {
            acceptedInvitationFragment.setInviteData(this, invitedProfile);
        }
    }

    /**
     * This method is used to provide the no response data regarding invitations
     * to the No Response Tab.
     */
    public void setAdapterForNoResponse(List<InviteStatusResponse> invitedProfile) {
        if (noResponseInvitationFragment != null) {
            noResponseInvitationFragment.setInviteData(this, invitedProfile);
        }
    }

    /**
     * This method is used to provide the rejected data regarding invitations to
     * the Rejected Tab.
     */
    public void setAdapterForRejected(List<InviteStatusResponse> invitedProfile) {
        if (rejectedInvitationFragment != null) {
            rejectedInvitationFragment.setInviteData(this, invitedProfile);
        }
    }

    /**
     * Re-initializes the view with its own context, in place of the views it held; the event is
     * not used.
     */
    public void initializeView(EventPlace currentEventPlaceItem) {
        // The old children are removed first, because inflating again with attachToRoot true would
        // otherwise add a second copy of the layout. Fields such as isOpen and height keep their
        // values.
        removeAllViews();
        initializeView(this.getContext());
    }

    public void setUpTabs() {
        // The context must be a KwadDrawerActivity, otherwise the cast throws ClassCastException.
        setupTabs((KwadDrawerActivity) getContext(), inviteeViewPager, inviteeRadioGroup);
    }

    /**
     * This method is used to add the pager adapter to the view pager and link
     * the radio buttons to its pages.
     */
    private void setupTabs(final KwadDrawerActivity act, final ViewPager viewPager, final RadioGroup rg) {
        // A new adapter is made on every call, so each re-initialization replaces the pager's
        // adapter and its fragment manager.
        fragmentAdapter = new InviteeFragmentAdapter(((KwadDrawerActivity) act).getSupportFragmentManager());
        // Any exception while wiring the pager and tabs is caught and only printed, which leaves
        // the tabs partly set up.
        try {

            viewPager.setAdapter(fragmentAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Assumes that child i of the radio group is a RadioButton, so the group's
                    // children must line up with the Tabs positions.
                    RadioButton rb = (RadioButton) rg.getChildAt(i);
                    tabSelected = i;
                    // Checking only when needed avoids firing the group's check change again when
                    // a tab tap has already moved the page.
                    if (!rb.isChecked()) {
                        rb.setChecked(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            ((RadioButton) rg.getChildAt(0)).setChecked(true);
            // Children that are not RadioButtons are skipped, but the index i is still the pager
            // position, so any extra child shifts the mapping.
            for (int i = 0; i < rg.getChildCount(); i++) {
                if (rg.getChildAt(i) instanceof RadioButton) {
                    final RadioButton rb = (RadioButton) rg.getChildAt(i);
                    FontsUtil.getInstance(act).setTypeface(rb, FontsUtil.Font.ARIAL);

                    // Copied into a final local so the click listener can capture this button's
                    // index.
                    final int finalI = i;
                    rb.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(finalI);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize all the view.
     */
    private void initializeView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is attached to this view, inflate returns this view itself, so
        // inviteeView is this widget and its children are the inflated views.
        inviteeView = inflater.inflate(R.layout.invitee_pager, this, true);

        layoutInviteesLabel = (RelativeLayout) inviteeView.findViewById(R.id.layoutInviteesLabel);
        inviteeDetail = (RelativeLayout) inviteeView.findViewById(R.id.inviteesDetail);
        arrow = (ImageView) inviteeView.findViewById(R.id.arrow);
        checkBox = (CheckBox) inviteeView.findViewById(R.id.checkBox);
        inviteeRadioGroup = (RadioGroup) inviteeView.findViewById(R.id.invitee_tabs);
        inviteeViewPager = (CustomViewPager) inviteeView.findViewById(R.id.invitee_pager);
        checkBoxNextToInvite = (CheckBox) inviteeView.findViewById(R.id.checkBoxNextToInvite);
        inviteAgainButton = (TextView) inviteeView.findViewById(R.id.txt_invite_again);
        layout_invite_again = (RelativeLayout) inviteeView.findViewById(R.id.layout_invite_again);

        layoutInviteesLabel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Expanding applies the stored height. For example, with height 300 the detail
                // area becomes 300 pixels tall below the label and the invite-again row appears.
                if (isOpen == false) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, height);
                    params.addRule(RelativeLayout.BELOW, R.id.layoutInviteesLabel);
                    inviteeDetail.setLayoutParams(params);
                    layout_invite_again.setVisibility(View.VISIBLE);

                    isOpen = true;
                } else {
                    // Collapsing sets the detail height to 0 rather than hiding it, so it keeps
                    // its place below the label.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, 0);
                    params.addRule(RelativeLayout.BELOW, R.id.layoutInviteesLabel);
                    inviteeDetail.setLayoutParams(params);

                    isOpen = false;
                    layout_invite_again.setVisibility(View.GONE);
                }
            }
        });
        // Runs last because it needs the pager and radio group found above.
        setUpTabs();
    }

    /**
     * Invitee FragmentPagerAdapter class which is used to add & initialize
     * tabs.
     *
     */
    public class InviteeFragmentAdapter extends FragmentPagerAdapter {

        public InviteeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * This method will be invoked when a page is requested to create.
         *
         * @return Fragment
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // The position indexes Tabs directly, so any position outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            Tabs tab = Tabs.values()[position];
            switch (tab) {
                case ACCEPTED_FRIENDS:
                    // tabSelected is also overwritten whenever a page is built, not only when it
                    // is selected, so it holds whichever of the two happened last.
                    tabSelected = position;
                    // The fragment is created once and reused. Either way it is handed this widget
                    // again so it can report its height here.
                    if (null == acceptedInvitationFragment) {
                        acceptedInvitationFragment = AcceptedInvitationFragment.getInstance();
                        acceptedInvitationFragment.setInviteeListingHeight(InviteesListing.this);
                    } else {
                        acceptedInvitationFragment.setInviteeListingHeight(InviteesListing.this);
                    }
                    fragment = acceptedInvitationFragment;
                    break;

                case NO_RESPONSE_FRIENDS:
                    tabSelected = position;
                    if (null == noResponseInvitationFragment) {
                        noResponseInvitationFragment = NoResponseInvitationFragment.getInstance();
                        noResponseInvitationFragment.setInviteeListingHeight(InviteesListing.this);
                    } else {
                        noResponseInvitationFragment.setInviteeListingHeight(InviteesListing.this);
                    }
                    fragment = noResponseInvitationFragment;
                    break;

                case REJECTED_FRIENDS:
                    tabSelected = position;
                    if (null == rejectedInvitationFragment) {
                        rejectedInvitationFragment = RejectedInvitationFragment.getInstance();
                        rejectedInvitationFragment.setInviteeListingHeight(InviteesListing.this);
                    } else {
                        rejectedInvitationFragment.setInviteeListingHeight(InviteesListing.this);
                    }
                    fragment = rejectedInvitationFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return Tabs.values().length;
        }
    }

    /**
     * Shifts the child views sideways to make room for the report check box,
     * or shifts them back.
     *
     * @param isVisible
     */
    @Override
    public void showReportCheckbox(final boolean isVisible) {
        // The shift is the check box's full horizontal footprint. For example, width 40, left and
        // right padding 8 each, and margins 4 each give padding 48 and xOffset 64.
        int padding = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
        // The cast requires the check box's layout params to be MarginLayoutParams.
        final float xOffset = padding + checkBox.getPaddingRight() + ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin
                + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;

        // Runs after 100 ms and not at once, and the offset is read before that delay.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < ((ViewGroup) inviteeView).getChildCount(); i++) {
                    View v = ((ViewGroup) (inviteeView)).getChildAt(i);
                    // The check box is left in place. The shift is added to the current
                    // translation rather than set outright, so two calls with true move the views
                    // twice as far.
                    if (!(v instanceof CheckBox)) {
                        if (isVisible) {
                            v.setTranslationX(v.getTranslationX() + xOffset);
                        } else {
                            v.setTranslationX(v.getTranslationX() - xOffset);
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * Invitees provide no ids for reporting.
     *
     * @return null
     */
    @Override
    public ArrayList<String> getIdsForReporting() {
        // Callers must handle a null result, unlike EventsListing, which returns a list.
        return null;
    }

    /**
     * This method is used to set the height of invitee page
     */
    public void setHeight(int height, int layoutInvitees, RelativeLayout invitees) {
        // These are stored on every call, even when the height does not change.
        this.layoutInvitees = layoutInvitees;
        this.invitees = invitees;
        // The height only grows. For example, reports of 300 and then 200 leave it at 300, and a
        // smaller value changes nothing.
        if (height > this.height) {
            this.height = height;

            // When collapsed, the new height is only stored, and the next expand applies it to the
            // detail area.
            if (isOpen) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, this.height);
                params.addRule(RelativeLayout.BELOW, R.id.layoutInviteesLabel);
                inviteeDetail.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, this.height - 30);
                params1.addRule(RelativeLayout.BELOW, layoutInvitees);
                invitees.setLayoutParams(params1);
            }
        }
    }

    public InviteeFragmentAdapter getFragmentAdapter() {
        return fragmentAdapter;
    }

    public CustomViewPager getInviteeViewPager() {
        return inviteeViewPager;
    }

    /**
     * Returns the value shared by all instances, as set by page selection or by page creation.
     */
    public static int getTabSelected() {
        return tabSelected;
    }
}
