/*
 * Lets the user pick a college major from a downloaded list, add a custom major, or choose
 * "Undeclared", then passes the choice on as the "major" extra. onCreate starts the asynchronous
 * download, and onMajorsDownloaded builds the sorted, letter-indexed adapter and pre-checks the
 * row named by the "edit_major" extra. The fields lastKnownCheckedIndex and selectedMajor hold the
 * current choice and are shared by row clicks, addMajor and the toolbar action. When "edit_major"
 * is present the choice is returned to the caller as a result; otherwise the incoming extras are
 * forwarded to SelectGradYearActivity.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.model.Major;
import com.kwad.models.MajorsResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.InputField;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class SelectMajor extends KwadToolbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DataManager.MajorsCallbacks {

	private TextView tvUndeclared;
	private InputField inputFieldAddMajor;
	private ListView lvMajor;
	private MajorAdapter mAdapter;
	private LinearLayout rootLayout;
	/**
	 * Position of the checked row, or -1 when none is checked; onItemClick compares against it to
	 * detect a second click on the same row.
	 */
	private int lastKnownCheckedIndex = -1;
	/**
	 * The major sent on the right action; null means "Undeclared" is sent.
	 */
	private MajorsResponse selectedMajor = null;


    private WebServiceEnum.LoginType loginType;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_major);
		setTitle("Select your major");
		// Edit mode depends only on the "edit_major" extra: the right button reads Done and
		// returns a result, otherwise it reads Next and moves to the graduation-year screen.
		if (isEditMode()) {
			setActionItemRight(R.string.done);
		} else {
			setActionItemRight(R.string.next);
		}

		rootLayout = (LinearLayout)findViewById(R.id.contSelectMajor);

		tvUndeclared = (TextView)findViewById(R.id.tvUndeclared);
		tvUndeclared.setOnClickListener(this);

		inputFieldAddMajor = (InputField)findViewById(R.id.inputFieldAddMajor);
		inputFieldAddMajor.setActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String major = inputFieldAddMajor.getInputText();

				if(major.isEmpty() || major == null){
					return;
				}
					
				addMajor(major);

			}
		});

		// The list view and adapter exist only after onMajorsDownloaded runs, so until then
		// addMajor returns without adding anything.
		DataManager.getInstance(this).getMajorList(this);

		String major = getIntent().getStringExtra("edit_major");
		// Seeds the selection with a Major carrying the "edit_major" name, so an edit returns the
		// previous major even if the user never touches the list.
		Major response = new Major();
		response.setName(major);

		selectedMajor = response;

        if(getIntent().getExtras() != null){
            loginType = (WebServiceEnum.LoginType) getIntent().getSerializableExtra("key_registration_type");
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvUndeclared:
				// In edit mode the caller gets "Undeclared" back and this screen closes; otherwise
				// this screen stays on the back stack under the next one.
				if (isEditMode()) {
					Intent intent = new Intent();
					intent.putExtra("major", "Undeclared");
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// Copies all incoming extras so the next screen keeps the registration data,
					// then adds the major on top.
					Intent otherIntent = new Intent(this, SelectGradYearActivity.class);
					otherIntent.putExtras(getIntent().getExtras());
					otherIntent.putExtra("major", "Undeclared");
					startActivity(otherIntent);
				}
				break;

			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onLeftActionItemClick() {
		super.onLeftActionItemClick();
		onBackPressed();
		
	}

	@Override
	public void onBackPressed() {
		inputFieldAddMajor.clearFocus();
		KwadLog.log("Select Major", "on Back Pressed");
		super.onBackPressed();
	}

	@Override
	public void onRightActionItemClick() {
		super.onRightActionItemClick();
		if (isEditMode()) {
			Intent intent = new Intent();
			// A cleared selection (after a checked row is clicked again) is reported as
			// "Undeclared".
			String major = selectedMajor == null ? "Undeclared" : selectedMajor.getName();
			intent.putExtra("major", major);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(this, SelectGradYearActivity.class);
			intent.putExtras(getIntent().getExtras());
			String major = selectedMajor == null ? "Undeclared" : selectedMajor.getName();
			intent.putExtra("major", major);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		// Clicking the already-checked row unchecks it and clears the selection; clicking any
		// other row makes it the selection.
		if (lastKnownCheckedIndex == position) {
			listView.setItemChecked(position, false);
			lastKnownCheckedIndex = -1;
			selectedMajor = null;
		} else {
			lastKnownCheckedIndex = position;
			selectedMajor = mAdapter.getItem(position);
		}
	}

	public void addMajor(String major) {

		// Both are set only in onMajorsDownloaded, so a major typed before the download finishes
		// is ignored.
		if (mAdapter == null || lvMajor == null) {
			return;
		}

		inputFieldAddMajor.clear();

		Major majorResponse = new Major();
		majorResponse.setName(major);

		// The adapter's add re-sorts the whole list, so the new item's index is known only after
		// this call.
		mAdapter.add(majorResponse);

		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Looked up after sorting: adding "Biology" to [Art, Math] gives [Art, Biology, Math] and
		// index 1.
		final int index = mAdapter.getPosition(majorResponse);

		lvMajor.setItemChecked(index, true);
		lastKnownCheckedIndex = index;
		
		// Scrolls half a second later, after the new row has been checked.
		lvMajor.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				lvMajor.smoothScrollToPosition(index);
			}
		}, 500);
		
		// The selection is a separate Major with the same name, not the object held by the
		// adapter.
		Major majorResponse1 = new Major();
		majorResponse1.setName(major);
		selectedMajor = majorResponse1;

	}

	/**
	 * Array adapter over the majors that also supplies fast-scroll sections keyed by the
	 * upper-cased first letter of each name.
	 */
	private class MajorAdapter extends ArrayAdapter<MajorsResponse> implements SectionIndexer {

		HashMap<String, Integer> alphaIndexer;
		String[] sections;
		public MajorAdapter(Context context, Major items) {
			super(context, R.layout.list_item_major, items.getData());
			setUpIndexer();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			MajorsResponse major = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_major, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvMajorName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(major.getName());
			return convertView;
		}

		/**
		 * Every add sorts by name ignoring case and then rebuilds the index, so section start
		 * positions match the new order.
		 */
		@Override
		public void add(MajorsResponse object) {
			super.add(object);

			sort(new Comparator<MajorsResponse>() {
				@Override
				public int compare(MajorsResponse lhs, MajorsResponse rhs) {
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
			setUpIndexer();
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Returns the first list position recorded for that letter by setUpIndexer.
			return alphaIndexer.get(sections[sectionIndex]);
		}

		@Override
		public int getSectionForPosition(int pos) {
			// Scans sections from the last one back and returns the first whose start is at or
			// before pos: with A at 0 and B at 1, position 2 maps to section 1 (B); if no section
			// starts at or before pos, it returns 0.
			for (int i=sections.length-1;i>=0;--i){
				if (pos>=alphaIndexer.get(sections[i])){
					return i;
				}
			}
			return 0;
		}


		/**
		 * Rebuilds the letter index from the current items: [art, Biology, Botany] gives A→0 and
		 * B→1, and sections becomes [A, B] in sorted order.
		 */
		private void setUpIndexer(){
			alphaIndexer = new HashMap<String, Integer>();
			int size = getCount();
			Log.e("Count", ""+size);
			for (int i = 0; i < getCount(); i++)
			{
				// Empty names are skipped because they have no first letter to index.
				if(!getItem(i).getName().equals("")){
					String ch = getItem(i).getName().substring(0,1);
					ch = ch.toUpperCase();

					// Only the first position per letter is kept, which is the start of that
					// letter's block when the items are sorted.
					if (!alphaIndexer.containsKey(ch)){
						alphaIndexer.put(ch, i);
					}
				}
			}

			Set<String> sectionLetters = alphaIndexer.keySet();

			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);

			Collections.sort(sectionList);

			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
		}

		private class ViewHolder {

			TextView nameView;
		}
	}

	@Override
	public void onMajorsDownloaded(Major majors) {
		mAdapter = new MajorAdapter(this, majors);
		lvMajor = (ListView) findViewById(android.R.id.list);
		lvMajor.setAdapter(mAdapter);
		lvMajor.setOnItemClickListener(this);

		// Only in edit mode: the matching downloaded entry replaces the seeded selection and its
		// row is checked.
		String major = getIntent().getStringExtra("edit_major");
		if (major != null) {

			for (int i = 0; i < majors.getData().size(); i++) {

				// Compared ignoring case, so "biology" matches a downloaded "Biology"; the loop
				// stops at the first match.
				if (major.equalsIgnoreCase(((MajorsResponse) majors.getData().get(i)).getName())) {
					selectedMajor = (MajorsResponse) majors.getData().get(i);
					lvMajor.setItemChecked(i, true);
					lastKnownCheckedIndex = i;

					break;
				}
			}
			// major not found in the downloaded list: add it locally
			if(selectedMajor.getMajorId() == null){
				addMajor(major);
			}
		}
	}

	@Override
	public void onMajorsDownloadedFailure(String message) {
		// Only "FORCE_UPDATE" is handled; any other failure message leaves the screen as it is.
		if (message.equals("FORCE_UPDATE")) {

			Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			
			// Clears stored data and sends the user back to registration, finishing this screen so
			// back does not return to it.
			PrefsManager manager = PrefsManager.getInstance(this);
			manager.clearSavedData();
			Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			// finish this activity
			finish();

		}
	}
	/**
	 * True whenever the launching intent carries an "edit_major" extra, whatever its text.
	 */
	private boolean isEditMode() {
		String editMajor = getIntent().getStringExtra("edit_major");
		return editMajor != null;
	}



}
