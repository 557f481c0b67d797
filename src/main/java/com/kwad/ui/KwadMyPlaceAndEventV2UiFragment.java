/*
 * Hosts the my-events list and the my-places list as two pages of a ViewPager, with a RadioGroup
 * serving as tabs and a SearchWidget above them. A page change checks the matching radio button
 * and records currentTab. A radio button click moves the pager, which in turn updates currentTab.
 * Search input and clearing are sent as filters to the current tab's fragment, reached through the
 * references the pager adapter keeps.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.kwad.ui.widget.SearchWidget;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

/**
 * <h1>MyEvent And Place fragment.</h1>
 */
public class KwadMyPlaceAndEventV2UiFragment extends Fragment
		implements
		SearchWidget.OnSearchFieldChangedListener {
	/**
	 * 0 is the events page and 1 is the places page, in the same order as Tabs.
	 */
	private int currentTab = 0;
	private KwadMyPlaceAndEventFragmentAdapter fragmentAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_event_and_palce_v2_ui, null);
		final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.tabs);
		final ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager);
		SearchWidget searchWidget = (SearchWidget) v.findViewById(R.id.searchWidget);
		searchWidget.setSearchPseudoHint("Search");
		searchWidget.setOnStartSearchListener(this);
		setupTabs(viewPager, radioGroup);

		return v;
	}

	@Override
	public void onStartSearch(String searchKeyword) {
		StringBuffer sb = new StringBuffer("");
		for(String s : searchKeyword.split(" ")) {
			if(!s.contains("category:")) {
				sb.append(s);
			}
		}

		// Tab 0 filters events, and any other position filters places.
		if (currentTab == 0) {
			fragmentAdapter.myEventsFragment.applyFilter(searchKeyword);
		} else {
			fragmentAdapter.myPlacesFragment.applyFilter(searchKeyword);
		}
	}

	@Override
	public void onSearchFieldCleared() {
		if (currentTab == 0) {
			fragmentAdapter.myEventsFragment.applyFilter("");
		} else {
			fragmentAdapter.myPlacesFragment.applyFilter("");
		}
	}

	private void setupTabs(final ViewPager viewPager, final RadioGroup radioGroup) {
		fragmentAdapter = new KwadMyPlaceAndEventFragmentAdapter(getChildFragmentManager());
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The radio button at child index n must be the tab for page n. The isChecked
				// guard skips re-checking a button when the page change came from a click on it.
				RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
				if (!rb.isChecked()) {
					rb.setChecked(true);
				}

				currentTab = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		// Each radio button gets the Arial typeface and a click handler. finalI copies the loop
		// index because the anonymous listener can only capture a final local.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i) instanceof RadioButton) {
				RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
				FontsUtil.getInstance(getActivity()).setTypeface(rb, FontsUtil.Font.ARIAL);
				final int finalI = i;
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						viewPager.setCurrentItem(finalI);
					}
				});
			}
		}
	}

	/**
	 * Pages are created lazily and kept in fields, so the parent fragment can call applyFilter on
	 * them directly.
	 */
	private static class KwadMyPlaceAndEventFragmentAdapter extends FragmentPagerAdapter {
		private enum Tabs {EVENT, PLACE}

		private KwadMyEventFragmentV2UiFragment myEventsFragment = null;
		private KwadMyPlaceFragmentV2UiFragment myPlacesFragment = null;
		private FragmentManager fm = null;

		public KwadMyPlaceAndEventFragmentAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// Position maps to the enum by ordinal: 0 is EVENT and 1 is PLACE.
			Tabs t = Tabs.values()[position];
			switch (t) {
				case EVENT:
					if (myEventsFragment == null) {
						myEventsFragment = new KwadMyEventFragmentV2UiFragment();
					}
					f = myEventsFragment;
					break;
				case PLACE:
					if (myPlacesFragment == null) {
						myPlacesFragment = new KwadMyPlaceFragmentV2UiFragment();
					}
					f = myPlacesFragment;
					break;
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter returns a fragment the FragmentManager already holds for this
			// position without calling getItem, for example after the activity is recreated.
			// Recording the fragment here keeps the fields pointing at the fragments actually
			// shown.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			switch (Tabs.values()[position]) {
				case EVENT:
					myEventsFragment = (KwadMyEventFragmentV2UiFragment) f;
					break;
				case PLACE:
					myPlacesFragment = (KwadMyPlaceFragmentV2UiFragment) f;
					break;
			}
			return f;
		}

		@Override
		public int getCount() {
			// There are two pages, one for each Tabs value.
			return Tabs.values().length;
		}
	}
}
