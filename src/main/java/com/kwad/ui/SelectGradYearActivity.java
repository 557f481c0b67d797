/*
 * Shows an eleven-entry single-choice list of graduation years, starting at the current year, and
 * tracks the tapped year in selectedYear. An edit_year extra switches the screen into edit mode,
 * where Done returns the chosen year as the "year" result. Without that extra, Next forwards all
 * incoming extras plus grad_year to MyProfileActivity. YearAdapter computes every entry
 * arithmetically from its start year, so no list of years is stored.
 */
package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.utils.FontsUtil;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import java.util.Calendar;

/**
 * Lets the user select a graduation year, from the current year up to ten years ahead.
 */
public class SelectGradYearActivity extends KwadToolbarActivity {

	private ListView gradYearPicker;
	private YearAdapter yearAdapter;
	/**
	 * Mirrors the checked row: it is set on tap and re-derived from the clamped index in onCreate.
	 */
	private int selectedYear;
	private WebServiceEnum.LoginType loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_grad_year);

		// ActionBar customization
		setTitle(R.string.label_select_grad_year);
		if (isEditMode()) {
			setActionItemRight(R.string.done);
		} else {
			setActionItemRight(R.string.next);
		}

		yearAdapter = new YearAdapter();
		gradYearPicker = (ListView) findViewById(R.id.gradYearPicker);
		gradYearPicker.setAdapter(yearAdapter);
		gradYearPicker.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gradYearPicker
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						((ListView) adapterView).setItemChecked(position, true);
						selectedYear = yearAdapter.getItem(position);
					}
				});

		// Defaults to the current year when not editing. A year before the start year gives a
		// negative index, which Math.max clamps to 0. For example, an edit_year two years in the
		// past gives index -2, which becomes 0, and the line after the check turns selectedYear
		// into the current year.
		selectedYear = getIntent().getIntExtra(
				"edit_year",
				Calendar.getInstance().get(Calendar.YEAR));
		final int currentYearIndex = Math.max(0,
				yearAdapter.getYearIndex(selectedYear));
		gradYearPicker.setItemChecked(currentYearIndex, true);
		selectedYear = yearAdapter.getItem(currentYearIndex);

		// Set initial list scroll position
		gradYearPicker.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted with a delay so the list has been laid out and getHeight returns its real
				// size; an offset of half the height places the selected row near the middle.
				gradYearPicker.smoothScrollToPositionFromTop(currentYearIndex,
						gradYearPicker.getHeight() / 2);
			}
		}, 100);

		if (getIntent().getExtras() != null) {
			this.loginType = (WebServiceEnum.LoginType) getIntent().getSerializableExtra(
					"key_registration_type");
		}
	}

	@Override
	public void onLeftActionItemClick() {
		super.onLeftActionItemClick();
		onBackPressed();
	}

	@Override
	public void onRightActionItemClick() {
		if (isEditMode()) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("year", selectedYear);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else {
			Intent intent = new Intent(this, MyProfileActivity.class);
			// Copies every incoming extra, such as the registration type, so the next screen keeps
			// that context, then adds the chosen year.
			intent.putExtras(getIntent().getExtras());
			intent.putExtra("grad_year", selectedYear);
			startActivity(intent);
		}
	}

	/**
	 * Edit mode depends only on whether the key is present, not on its value.
	 */
	private boolean isEditMode() {
		return getIntent().hasExtra("edit_year");
	}

	class YearAdapter extends BaseAdapter {
		/**
		 * Fixed when the adapter is created, so the range does not shift if the calendar year
		 * changes while the screen is open.
		 */
		public final int START_YEAR = Calendar.getInstance().get(
				Calendar.YEAR);
		public final int END_YEAR = START_YEAR
				+ 10;

		/**
		 * Inverse of getItem; it returns a negative or too-large index for years outside
		 * START_YEAR..END_YEAR, so callers have to bound the result.
		 */
		public int getYearIndex(int year) {
			return year - START_YEAR;
		}

		@Override
		public int getCount() {
			// Both ends are inclusive: 10 + 1 = 11 rows.
			return END_YEAR - START_YEAR + 1;
		}

		@Override
		public Integer getItem(int position) {
			return START_YEAR + position;
		}

		@Override
		public long getItemId(int position) {
			// The year itself serves as the row id.
			return START_YEAR + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and given the font once; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.simple_list_item_activated_centered, parent,
						false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(android.R.id.text1);
				FontsUtil.getInstance(getApplicationContext()).setTypeface(
						holder.textView, FontsUtil.Font.ARIAL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(Integer.toString(getItem(position)));

			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	}
}
