/*
 * Downloads the interest list and shows it sorted in a multiple-choice list. Interests passed in
 * edit_interests are pre-checked, and the user can type new ones, which are added and checked.
 * Done collects the text of every checked row into an "interests" string-list result and closes.
 * mAdapter stays null until the download arrives, so an interest typed before then is ignored, and
 * the list only becomes multiple-choice at that point.
 */
package com.kwad.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.kwad.adapters.InterestAdapter;
import com.kwad.model.Interests;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.InputField;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick interests from the downloaded list or add new ones,
 * and returns the checked interests as the activity result.
 */
public class SelectInterestsActivity extends KwadToolbarActivity implements DataManager.InterestsCallbacks {

    private LinearLayout rootLayout;
    private ListView interestsList;
    private InputField inputFieldAddInterest;
    private InterestAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_interests);

        setTitle(R.string.label_my_interests);
        setActionItemRight(R.string.done);

        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        interestsList = (ListView) findViewById(R.id.interestsList);
        inputFieldAddInterest = (InputField) findViewById(R.id.inputFieldAddInterest);
        inputFieldAddInterest.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newInterest = inputFieldAddInterest.getInputText();
                // Blank input never reaches addInterest.
                if (!newInterest.isEmpty() && newInterest != null) {
                    addInterest(newInterest);
                }
            }
        });

        DataManager.getInstance(this).getInterestList(this);
    }

    @Override
    public void onLeftActionItemClick() {
        super.onLeftActionItemClick();
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        List<String> checkedInterests = new ArrayList<String>();
        // Before the download sets multiple-choice mode this array can be null, and Done then does
        // nothing.
        SparseBooleanArray checked = interestsList.getCheckedItemPositions();
        if (checked != null) {
            // The array holds positions whose checked state was set, together with that state, so
            // each key's value is tested before its item is added.
            for (int i = 0; i < checked.size(); i++) {
                int position = checked.keyAt(i);
                if (checked.get(position))
                    checkedInterests.add(mAdapter.getItem(position));
            }
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("interests", (ArrayList<String>)checkedInterests);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onInterestsDownloaded(Interests interests) {
        // On FORCE_UPDATE only a toast is shown; the list is not populated and mAdapter stays
        // null.
        if(interests.getstatus().equals("FORCE_UPDATE")){
            Toast.makeText(SelectInterestsActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
        }
        else{
            // Sorting happens in place on the downloaded list before it reaches the adapter, so
            // adapter positions follow the strings' natural order.
            Collections.sort(interests.getList());
            mAdapter = new InterestAdapter(this, interests);

            interestsList.setAdapter(mAdapter);
            interestsList.setItemsCanFocus(false);
            interestsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // i counts alongside the loop, so editList.get(i) is the same string as str.
            int i = 0;
            List<String> editList = getIntent().getStringArrayListExtra("edit_interests");
            if(editList!=null){
                for(String str : editList){
                    // An edited interest missing from the downloaded list is added to the adapter,
                    // then looked up again to find the row to check.
                    int index = mAdapter.getPosition(str);
                    if(index > -1){
                        interestsList.setItemChecked(index, true);
                    }
                    else{
                        mAdapter.add(editList.get(i));
                        int indexAdded = mAdapter.getPosition(editList.get(i));
                        interestsList.setItemChecked(indexAdded, true);
                    }
                    i++;
                }
            }
        }
    }

    @Override
    public void onInterestsDownloadedFailure(String status) {
        // Other failure statuses are ignored, leaving the list empty.
        if(status.equals("FORCE_UPDATE")){
            Toast.makeText(SelectInterestsActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
        }
    }

    private void addInterest(String newInterest) {
        if (mAdapter == null) {
            return;
        }
        // The input is cleared and the keyboard hidden before the new row is located and checked.
        inputFieldAddInterest.clear();
        mAdapter.add(newInterest);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);

        // The new row is found by value after adding. Scrolling is posted with a 500 ms delay so
        // that it runs after the current UI work has finished.
        final int index = mAdapter.getPosition(newInterest);
        interestsList.setItemChecked(index, true);
        interestsList.postDelayed(new Runnable() {
            @Override
            public void run() {
                interestsList.smoothScrollToPosition(index);
            }
        }, 500);

    }
}
