/*
 * Lets the user pick a residence from a list downloaded for the "domain" extra, or add a new one,
 * and returns the name as the "residence" result. onCreate requests the list and prepares a
 * non-cancelable progress dialog; onResidencesDownloaded builds a single-choice list and
 * pre-checks the row named by "edit_residence". Adding a residence posts it to the backend through
 * DataManager with the dialog shown, and onResidenceAddSuccess or onError hides it again.
 * lastKnownCheckedIndex and selectedResidence track the current choice across row clicks and
 * additions.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.kwad.adapters.ResidenceAdapter;
import com.kwad.model.Residence;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.InputField;
import com.kwad.utils.DimensUtils;
import com.kwad.whatsbumpin.R;

import java.util.List;

import retrofit.RetrofitError;

public class SelectResidenceActivity extends KwadToolbarActivity implements AdapterView.OnItemClickListener, DataManager.DataManagerCallbacks, DataManager.ResidencesCallbacks{


	private ListView residenceList;
	private InputField inputFieldResidence;

	private ProgressDialog progressDialog;

	private ResidenceAdapter mAdapter;
	private LinearLayout rootLayout;
	private String domainName;

	/**
	 * -1 means no row is checked; onItemClick uses it to recognise a second click on the same row.
	 */
	private int lastKnownCheckedIndex = -1;
	private Residence selectedResidence;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_residence);
		setTitle(R.string.label_select_your_residence);
		setActionItemRight(R.string.done);

		rootLayout = (LinearLayout)findViewById(R.id.rootLayout);

		inputFieldResidence = (InputField)findViewById(R.id.inputFieldAddResidence);
		inputFieldResidence.setActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String residence = inputFieldResidence.getInputText();
				// Empty input is ignored and nothing is sent to the backend.
				if (!residence.isEmpty()) {
					addResidence(residence);
				}

			}
		});

		/**
		 * get residences
		 */
		domainName = getIntent().getStringExtra("domain");
		// The list, adapter and footer are created only when this request answers, in
		// onResidencesDownloaded.
		DataManager.getInstance(this).getResidenceList(domainName, this);

		/* initialize progress dialog */
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(getString(R.string.dialog_adding_residence));
		progressDialog.setCancelable(false);


	}


	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity if it is still showing.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Runs the base left-action handling before the normal back behaviour.
		super.onLeftActionItemClick();
		super.onBackPressed();
	}

	@Override
	public void onRightActionItemClick() {
		Intent intent = new Intent();
		// With nothing selected the result is still RESULT_OK but carries no "residence" extra.
		if (selectedResidence != null) {
			intent.putExtra("residence", selectedResidence.getName());
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * add bottom divider
	 */
	private void addBottomDividerToListView() {
		View v = new View(this);
		// 15 dp of padding on every side of a 1-pixel line drawn in the dark divider colour.
		int padding = (int) DimensUtils.dpToPx(this, 15);
		LinearLayout viewGroup = new LinearLayout(this);
		viewGroup.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
		viewGroup.setPadding(padding, padding, padding, padding);
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		v.setBackgroundColor(getResources().getColor(R.color.divider_dark_gray));
		viewGroup.addView(v);

		// Added as a non-selectable footer, so clicking it never reaches onItemClick.
		residenceList.addFooterView(viewGroup, null, false);
	}

	@Override
	public void onResidencesDownloaded(final List<Residence> residences) {
		mAdapter = new ResidenceAdapter(this, residences);
		residenceList = (ListView) findViewById(R.id.residenceList);
		residenceList.setAdapter(mAdapter);
		residenceList.setOnItemClickListener(this);
		residenceList.setItemsCanFocus(false);
		// Single-choice mode keeps at most one row checked when setItemChecked is called.
		residenceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		addBottomDividerToListView();

		// get residence from previous screen
		String residence = getIntent().getStringExtra("edit_residence");
		// residence from previous screen can be null if this is a fresh login
		// and not an edit
		if (residence != null) {

			// Checks the first row whose name matches the previous residence ignoring case, and
			// makes it the selection.
			for (int i = 0; i < residences.size(); i++) {

				if (residence.equalsIgnoreCase(residences.get(i).getName())) {
					selectedResidence = residences.get(i);
					residenceList.setItemChecked(i, true);
					lastKnownCheckedIndex = i;

					break;
				}
			}
		}
	}

	@Override
	public void onResidenceAddSuccess(Residence residence) {
		// The selection is stored before the adapter check, so Done returns the new residence even
		// if the list has not arrived yet.
		selectedResidence = residence;
		progressDialog.hide();

		if (mAdapter == null) {
			return;
		}
		mAdapter.add(residence);

		//scroll to position
		final int index = mAdapter.getPosition(residence);
		residenceList.setItemChecked(index, true);
		lastKnownCheckedIndex = index;

		// Scrolls half a second later, after the new row has been checked.
		residenceList.postDelayed(new Runnable() {

			@Override
			public void run() {
				residenceList.smoothScrollToPosition(index);
			}
		}, 500);
	}

	@Override
	public void onError(RetrofitError error) {
		// Hides the dialog shown by addResidence and reports the failure; the list is left
		// unchanged.
		progressDialog.hide();
		Toast.makeText(this, "Failed to add residence", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ListView listView = (ListView) adapter;
		// Clicking the checked row again unchecks it and clears the selection; any other row
		// becomes the selection.
		if (lastKnownCheckedIndex == position) {
			// same item clicked again: uncheck it
			listView.setItemChecked(position, false);
			lastKnownCheckedIndex = -1;
			selectedResidence = null;
		} else {
			lastKnownCheckedIndex = position;
			selectedResidence = mAdapter.getItem(position);
		}



	}

	private void addResidence(String residence) {
		// Clears the field and hides the keyboard, then the residence reaches the list only
		// through onResidenceAddSuccess.
		inputFieldResidence.clear();
		//add to backend first
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
		//progress dialog while posting residence to backend
		progressDialog.show();
		DataManager.getInstance(this).addResidence(domainName, residence, this, this);


	}

}
