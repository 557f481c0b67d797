/*
 * Implements a bottom navigation bar that swaps fragments inside the host's fragment_container.
 * The three fragments are created once and reused, so each switch hides the visible KwadFragment
 * and either adds the target or shows its deepest nested child. Until setActivity or
 * setActivityForManager is called, fragmentManager and fragmentActivity are null, so every
 * navigation method depends on one of them being called first. setActivity also adds the feed
 * fragment as the first screen. Back navigation walks the parent and child links that KwadFragment
 * keeps.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kwad.ui.AddActivity;
import com.kwad.ui.CheckInFragment;
import com.kwad.ui.ConnectionsActivity;
import com.kwad.ui.FriendsFragment;
import com.kwad.ui.FriendsFragmentV2Ui;
import com.kwad.ui.KwadFragment;
import com.kwad.ui.ThingsToDoFragment;
import com.kwad.ui.ThingsToDoLocationBasedFilterMapsFragment;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

import java.util.List;

public class NavigationBar extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout addButton;
	private LinearLayout checkinButton;
	private LinearLayout friendButton;

	private ThingsToDoFragment thingsToDoFragment;
	private FriendsFragmentV2Ui friendsFragment;
	private CheckInFragment checkInFragment;

	private FragmentManager fragmentManager;

	private FragmentActivity fragmentActivity;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_bottom_navigation_bar, this, true);

		this.context = context;

		addButton = (LinearLayout) findViewById(R.id.addButton);
		checkinButton = (LinearLayout) findViewById(R.id.checkinButton);
		friendButton = (LinearLayout) findViewById(R.id.friendButton);
		FontsUtil.getInstance(context).setTypeface(this, FontsUtil.Font.ARIAL);
		addButton.setOnClickListener(this);
		checkinButton.setOnClickListener(this);
		friendButton.setOnClickListener(this);

		thingsToDoFragment = new ThingsToDoFragment();
		friendsFragment = new FriendsFragmentV2Ui();
		checkInFragment= new CheckInFragment();

	}

	public void setActivity(FragmentActivity fragmentActivity, Double lat, Double longi) {
		this.fragmentActivity = fragmentActivity;
		fragmentManager = this.fragmentActivity.getSupportFragmentManager();
		
		Bundle bundle = new Bundle();
		// Coordinates go into the arguments only when both are non-zero, so (0.0, 151.2) leaves
		// the fragment without arguments; they are set before the add so the fragment can read
		// them.
		if(lat != 0.0 &&  longi != 0.0) {
			bundle.putDouble("lat", lat);
			bundle.putDouble("long", longi);
			thingsToDoFragment.setArguments(bundle);
		}
		fragmentManager.beginTransaction().add(R.id.fragment_container, thingsToDoFragment, ThingsToDoLocationBasedFilterMapsFragment.class.getSimpleName())
				.commit();
	}
	
	/**
	 * Only connects the fragment manager and adds no fragment.
	 */
	public void setActivityForManager(FragmentActivity fragmentActivity){
		this.fragmentActivity = fragmentActivity;
		fragmentManager = this.fragmentActivity.getSupportFragmentManager();
	}

	public void setCheckInIconSelected(boolean value) {
		checkinButton.setSelected(value);
	}

	public void setFriendButtonSelected(boolean value) {
		friendButton.setSelected(value);
	}

	public void removeSelectedState() {
		checkinButton.setSelected(false);
		friendButton.setSelected(false);
	}

	public void launchAddScreen() {
		Intent intent = new Intent(context, AddActivity.class);
		// Coordinates the user changed take precedence over the provided ones; the result for
		// request code 1010 reaches the host activity.
		intent.putExtra("latlong", thingsToDoFragment.changedLocationCoordinates != null ? thingsToDoFragment.changedLocationCoordinates
				: thingsToDoFragment.locationProvidedCoordinates);
		fragmentActivity.startActivityForResult(intent, 1010);
	}

	public void launchFeedScreenWithFilterDrawerShowing() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment currentFragment = getShowingFragment();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}

		// The deepest child is shown instead of the root so a nested screen the user had opened
		// comes back as it was.
		Fragment f = getLastChildFragment(thingsToDoFragment);
		if (!thingsToDoFragment.isAdded()) {
			transaction.add(R.id.fragment_container, thingsToDoFragment, ThingsToDoFragment.class.getSimpleName());
		} else {
			if (f == null) {
				transaction.show(thingsToDoFragment);
			} else {
				transaction.show(f);
			}
		}
		transaction.commit();
		// The commit is queued, not run at once, so the drawer is opened on a fragment that may
		// not be attached yet.
		thingsToDoFragment.openSlidingDrawer(true);

	}

	public void launchCheckInScreen() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment currentFragment = getShowingFragment();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (!checkInFragment.isAdded()) {
			transaction.add(R.id.fragment_container, checkInFragment, CheckInFragment.class.getSimpleName());
		} else {
			Fragment f = getLastChildFragment(checkInFragment);
			if (f == null) {
				transaction.show(checkInFragment);
			} else {
				transaction.show(f);
			}
		}
		transaction.commit();
	}

	public void launchFriendsScreen() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment currentFragment = getShowingFragment();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (!friendsFragment.isAdded()) {
			transaction.add(R.id.fragment_container, friendsFragment, FriendsFragment.class.getSimpleName());
		} else {
			Fragment f = getLastChildFragment(friendsFragment);
			if (f == null) {
				transaction.show(friendsFragment);
			} else {
				transaction.show(f);
			}
		}
		transaction.commit();

	}

	/**
	 * Follows child links down through KwadFragments: if A's child is B and B's child is C, A
	 * yields C; a fragment that is not a KwadFragment, or has no child, is returned itself.
	 */
	private Fragment getLastChildFragment(Fragment f) {
		if (f instanceof KwadFragment) {
			if (((KwadFragment) f).getChildFragment() != null) {
				return getLastChildFragment(((KwadFragment) f).getChildFragment());
			}
		}
		return f;
	}

	@Override
	public void onClick(View view) {
		// The check-in button opens the feed with its filter drawer rather than
		// launchCheckInScreen, and the friend button starts ConnectionsActivity rather than
		// showing the embedded friends fragment.
		switch (view.getId()) {
		case R.id.addButton:
			launchAddScreen();
			break;
		case R.id.checkinButton:
			removeSelectedState();
			launchFeedScreenWithFilterDrawerShowing();
			break;
		case R.id.friendButton:
			removeSelectedState();
			KwadLog.log("NavigationBar", "To friends");
			Intent intent = new Intent(context, ConnectionsActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	public void onBackPressed() {

		Fragment currentFragment = getShowingFragment();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A nested child is removed and unlinked from its parent; the parent, or the grandparent
		// when the parent has one, is shown in its place.
		if (currentFragment instanceof KwadFragment && ((KwadFragment) currentFragment).getParentKwadFragment() != null) { 
			KwadFragment f = ((KwadFragment) currentFragment).getParentKwadFragment();
			fragmentTransaction.remove(currentFragment);
			f.setChildFragment(null);
			if (f.getParentKwadFragment() != null
					&& f.getParentKwadFragment().getChildFragmentManager() != null) {
				f = f.getParentKwadFragment();
			}
			fragmentTransaction.show(f);
			fragmentTransaction.commit();
		} else {
			// A top-level screen is hidden and the feed root is shown, whatever screen was
			// showing.
			removeSelectedState();
			fragmentTransaction.hide(currentFragment);
			fragmentTransaction.show(thingsToDoFragment);
			fragmentTransaction.commit();
		}

	}

	public void showSubFragment(Fragment fragment) {
		Fragment currentFragment = getShowingFragment();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.hide(currentFragment);
		// The new fragment is added without a tag and without any parent link.
		fragmentTransaction.add(R.id.fragment_container, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Returns the first visible KwadFragment in the manager's list order, skipping other fragment
	 * types, or null when none is visible.
	 */
	private Fragment getShowingFragment() {
		List<Fragment> children = fragmentManager.getFragments();
		for (Fragment child : children) {
			if (child != null && !child.isHidden() && child instanceof KwadFragment) {
				return child;
			}
		}
		return null;
	}
}
