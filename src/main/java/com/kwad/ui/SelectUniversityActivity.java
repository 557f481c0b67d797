/*
 * Shows a paged list of universities and lets the user pick one, search by keyword or add a new
 * name, then returns the pick in edit mode or carries it to the next sign-up screen. loadList asks
 * DataManager for either one page (size and offset) or keyword results, and every reply arrives in
 * onUniversityDownloaded. In paged mode that method appends to listData and copies the new page
 * window into sort, which backs the adapter; in search mode both are refilled with the results
 * only. The flags and counters are shared between the scroll listener, the search listener and the
 * callbacks: hit allows one page request at a time, OFFSET advances per request and steps back on
 * failure, and increment counts delivered pages. The choice is tracked in selecteduniversity and
 * lastKnownCheckedIndex, which the right action then uses.
 */
package com.kwad.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.kwad.adapters.UniversityAdapter;
import com.kwad.model.University;
import com.kwad.model.UniversitySingle;
import com.kwad.models.UniversityResponse;
import com.kwad.models.test.Domain;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.InputField;
import com.kwad.ui.widget.SearchField;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class SelectUniversityActivity extends KwadToolbarActivity implements DataManager.UniversityCallbacks, AdapterView.OnItemClickListener, DataManager.AddUniversityCallbacks {

    private LinearLayout rootLayout;
    private ListView universityList;
    private WebServiceEnum.LoginType loginType;
    private SearchField SearchUniversity;
    private InputField inputFieldAddUniversity;
    private UniversityAdapter mAdapter;
    /**
     * Position of the row checked last, or -1 when none is; onItemClick compares against it so
     * that a second tap on the same row unchecks it.
     */
    private int lastKnownCheckedIndex = -1;
    /**
     * Every row received in paged mode, accumulated across pages; in search mode it is cleared and
     * refilled with only the results.
     */
    private ArrayList<UniversitySingle> listData;
    /**
     * Pages delivered so far in paged mode; increment * NUM_ITEMS_PAGE is where the newest page
     * starts inside listData.
     */
    private int increment = 0;
    private UniversitySingle selecteduniversity;
    public int TOTAL_LIST_ITEMS = 0;
    public int NUM_ITEMS_PAGE = 50;
    /**
     * Offset sent with the next page request, starting at 1 and moving by NUM_ITEMS_PAGE per
     * request, so requests go out with offsets 1, 51, 101 and so on.
     */
    public int OFFSET = 1;
    private int pageCount;
    public int scrollPosition = 0;
    /**
     * True while a new page may be requested; cleared just before a request and set again when a
     * page arrives or fails, so repeated scroll events at the bottom send a single request.
     */
    public boolean hit = true;
    /**
     * Rows that back the adapter: pages are appended here in order, search results replace them,
     * and an added university is inserted at index 0.
     */
    ArrayList<UniversitySingle> sort;
    /**
     * True while keyword results are shown; it stops the scroll listener from paging.
     */
    boolean Search = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_university);
        setTitle(R.string.label_my_college);
        setActionItemRight(R.string.next);
        setActionItemLeft(R.string.back);

        // Edit mode is on when the activity was started with an "edit_university" extra; the right
        // action then reads Done and returns the choice instead of moving on.
        if (isEditMode()) {
            setActionItemRight(R.string.done);
        } else {
            setActionItemRight(R.string.next);
        }

        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        listData = new ArrayList<>();
        sort = new ArrayList<>();
        inputFieldAddUniversity = (InputField) findViewById(R.id.inputFieldAddUniversity);
        inputFieldAddUniversity.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputFieldAddUniversity.getInputText();
                if (!input.isEmpty() && input != null) {
                    addUniversity(input);
                }
            }
        });
        SearchUniversity = (SearchField) findViewById(R.id.SearchUniversity);
        SearchUniversity.setHint(getResources().getString(R.string.search_hint));
        SearchUniversity.setOnSearchListener(new SearchField.OnSearchFieldChangedListener() {
            @Override
            public void onStartSearch(String searchKeyword) {
                Search = true;
                // Paging state is reset here so that clearing the search reloads from the first
                // page with offset 1.
                increment = 0;
                OFFSET = 1;
                hit = true;
                // Zero page size and zero offset make loadList send a keyword request instead of a
                // page request.
                loadList(0, 0, 0, searchKeyword, 0);
            }

            @Override
            public void onSearchFieldCleared() {
                Search = false;
                listData.clear();
                sort.clear();
                if (hit) {
                    hit = false;
                    // After a search the list is emptied and the first page is requested again,
                    // guarded by hit so only one request goes out.
                    loadList(NUM_ITEMS_PAGE, OFFSET, increment, "", 0);
                    // OFFSET moves on right after the request so the next page asks for the
                    // following block; onUniversityDownloadedFailure moves it back if this request
                    // fails.
                    OFFSET = OFFSET + NUM_ITEMS_PAGE;
                }
            }
        });
        universityList = (ListView) findViewById(android.R.id.list);
        universityList.setOnItemClickListener(this);
        // Page count is the ceiling of TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE: for 120 items and 50 per
        // page, the remainder gives 1 and the division gives 2, so 3.
        pageCount = TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE == 0 ? 0 : 1;
        pageCount += TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE;
        universityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem is one past the last visible row, so it equals totalItemCount when the
                // bottom row is on screen; with an empty list both are 0, so the first onScroll
                // call requests the first page.
                int lastItem = firstVisibleItem + visibleItemCount;
                // Load the next page once the end of the list is visible
                if (!Search)
                    if (lastItem == totalItemCount && hit) {
                        hit = false;
                        // The scroll argument works out to firstVisibleItem, so after the new
                        // adapter is set, setSelection keeps the same row at the top.
                        loadList(NUM_ITEMS_PAGE, OFFSET, increment, "", lastItem - (visibleItemCount));
                        OFFSET = OFFSET + NUM_ITEMS_PAGE;
                    }
            }
        });

        String university = getIntent().getStringExtra("edit_university");
        UniversitySingle universitySingle = new UniversitySingle(university, "");
        // The edited name is preselected so Done can return it without the user choosing again.
        selecteduniversity = universitySingle;

        if (getIntent().getExtras() != null)
            loginType = (WebServiceEnum.LoginType) getIntent().getSerializableExtra("key_registration_type");
    }

    private boolean isEditMode() {
        return (getIntent().getStringExtra("edit_university") != null);
    }

    /**
     * Keyword lookup through DataManager.getUniversity with this activity as the callback.
     */
    public void SearchUniversity(String search) {
        DataManager.getInstance(this).getUniversity(search, this);
    }

    @Override
    public void onUniversityDownloaded(University university) {
        // Search mode shows exactly the returned results, so both lists are emptied first.
        if (Search) {
            listData.clear();
            sort.clear();
            int j = 0;
            for (int i = 0; i < university.getdata().size(); i++) {
                UniversitySingle single = new UniversitySingle(university.getdata().get(i).getname(), university.getdata().get(i).getuniversityId());
                listData.add(single);
            }

            j = increment * NUM_ITEMS_PAGE;
            for (int i = 0; i < listData.size(); i++) {
                if (i < listData.size())
                    sort.add(listData.get(i));
            }
            mAdapter = new UniversityAdapter(this, sort);
            universityList.setAdapter(mAdapter);
            universityList.setSelection(scrollPosition);
            String universitys = getIntent().getStringExtra("edit_university");
            if (universitys != null) {
                // In edit mode the row whose name matches the edited university, ignoring case, is
                // checked; index i is its list position because sort holds the results in the same
                // order.
                for (int i = 0; i < university.getdata().size(); i++) {

                    if (universitys.equalsIgnoreCase(university.getdata().get(i).getname())) {
                        UniversitySingle single = new UniversitySingle(university.getdata().get(i).getname(), university.getdata().get(i).getuniversityId());
                        selecteduniversity = single;
                        universityList.setItemChecked(i, true);
                        lastKnownCheckedIndex = i;
                        break;
                    }
                }
                // When no row supplied an id for the edited name, the name is sent to
                // addUniversity, and onAddUniversityDownloaded inserts and checks it.
                if (selecteduniversity.getuniversityId() == null) {
                    addUniversity(universitys);
                }
            }
        } else {
            TOTAL_LIST_ITEMS = university.getCount();
            for (int i = 0; i < university.getdata().size(); i++) {
                UniversitySingle single = new UniversitySingle(university.getdata().get(i).getname(), university.getdata().get(i).getuniversityId());
                listData.add(single);
            }
            // k is where the new page starts: after one page, increment is 1 and k is 50, so
            // listData[50..99] is copied into sort, and the bounds check stops early on a short
            // last page.
            int k = increment * NUM_ITEMS_PAGE;
            for (int i = k; i < k + NUM_ITEMS_PAGE; i++) {
                if (i < listData.size())
                    sort.add(listData.get(i));
            }
            // The checked position is read before setAdapter replaces the adapter and restored
            // afterwards, so a selection survives each appended page.
            int checkedPosition = universityList.getCheckedItemPosition();
            mAdapter = new UniversityAdapter(this, sort);
            universityList.setAdapter(mAdapter);
            universityList.setSelection(scrollPosition);
            increment++;
            // Only after the page is in place may the scroll listener request the next one.
            hit = true;
            universityList.setItemChecked(checkedPosition, true);
            if (checkedPosition != -1) {
                lastKnownCheckedIndex = checkedPosition;
                selecteduniversity = (UniversitySingle) universityList.getItemAtPosition(checkedPosition);
            }
            String email = getIntent().getExtras().getString("email_address");
            if (email != null) {
                String s[] = email.split("@");
                // Preselect the university whose domain matches the e-mail address
                if (s.length > 1 && s[1] != null) {
                    email = s[1];
                    for (int j = 0; j < university.getdata().size(); j++) {
                        for (int i = 0; i < university.getdata().get(j).getDomains().size(); i++) {
                            if (email.equalsIgnoreCase(university.getdata().get(j).getDomains().get(i).getName())) {
                                UniversitySingle single = new UniversitySingle(university.getdata().get(j).getname(), university.getdata().get(j).getuniversityId());
                                selecteduniversity = single;
                                // k + j turns an index within this page into a position in the
                                // whole list.
                                universityList.setItemChecked(k + j, true);
                                lastKnownCheckedIndex = k + j;
                                // The break leaves only the domain loop, so the outer loop goes on
                                // and a later matching university replaces an earlier one.
                                break;
                            }
                        }
                    }
                }
            }
            String universitys = getIntent().getStringExtra("edit_university");
            // The edit_university match overrides any e-mail match found above, since it runs
            // afterwards.
            if (universitys != null) {
                for (int i = 0; i < university.getdata().size(); i++) {
                    if (universitys.equalsIgnoreCase(university.getdata().get(i).getname())) {
                        UniversitySingle single = new UniversitySingle(university.getdata().get(i).getname(), university.getdata().get(i).getuniversityId());
                        selecteduniversity = single;
                        universityList.setItemChecked(k + i, true);
                        lastKnownCheckedIndex = k + i;
                        break;
                    }
                }
                if (selecteduniversity.getuniversityId() == null) {
                    addUniversity(universitys);
                }
            }
        }
    }

    @Override
    public void onUniversityDownloadedFailure(String result) {
        // On FORCE_UPDATE saved data is cleared and registration restarts. Other failures are
        // shown and a failed page can be requested again.
        if (result.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            if (!Search) {
                // Stepping OFFSET back makes the next scroll retry the same page, and hit
                // re-enables that request.
                OFFSET = OFFSET - NUM_ITEMS_PAGE;
                hit = true;
            }
        }
    }

    private void addUniversity(String university) {
        DataManager.getInstance(this).addUniversity(university, this);
    }

    @Override
    public void onAddUniversityDownloaded(UniversitySingle name) {
        inputFieldAddUniversity.clear();
        // The new university goes to the top of the shown rows and the adapter is rebuilt around
        // the changed list.
        sort.add(0, name);
        mAdapter = new UniversityAdapter(SelectUniversityActivity.this, sort);
        universityList.setAdapter(mAdapter);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        // The position is taken from the new adapter so the check mark and scroll target match the
        // inserted row.
        final int index = mAdapter.getPosition(name);
        selecteduniversity = name;
        universityList.setItemChecked(index, true);
        // The 500 ms delay gives the list time to lay out the new adapter before the smooth scroll
        // starts.
        universityList.postDelayed(new Runnable() {
            @Override
            public void run() {
                universityList.smoothScrollToPosition(index);
            }
        }, 500);
    }

    @Override
    public void onAddUniversityDownloadedFailure(String result) {
        // Only FORCE_UPDATE is acted on; any other add failure shows nothing.
        if (result.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onLeftActionItemClick() {
        super.onLeftActionItemClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        inputFieldAddUniversity.clearFocus();
        KwadLog.log("Select University", "on Back Pressed");
        super.onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        super.onRightActionItemClick();
        // The value is null after the user unchecks the row, and then the button does nothing.
        if (selecteduniversity == null) {
            return;
        }
        if (isEditMode()) {
            Intent returnIntent = new Intent();
            // The chosen name is returned to the caller under "university".
            returnIntent.putExtra("university", selecteduniversity.getname());
            setResult(RESULT_OK, returnIntent);
            finish();

        } else {
            Bundle bundle = getIntent().getExtras();
            // With no account yet (the profile form's Next only checked the e-mail), a password or
            // a social network is chosen first; that screen goes on to SelectMajor.
            boolean signedUp = PrefsManager.getInstance(this).getString("token").length() > 0;
            Intent intent = new Intent(this, signedUp ? SelectMajor.class : CreateYourProfileWithSocialActivity.class);
            intent.putExtra("university", selecteduniversity.getname());
            // The incoming extras, such as the e-mail address and registration type, are passed on
            // to the next screen.
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ListView list = (ListView) adapterView;
        // Tapping the checked row again unchecks it and clears the choice, so the right action is
        // ignored until another row is picked.
        if (lastKnownCheckedIndex == i) {
            list.setItemChecked(i, false);
            lastKnownCheckedIndex = -1;
            selecteduniversity = null;
        } else {
            lastKnownCheckedIndex = i;
            selecteduniversity = mAdapter.getItem(i);
        }
    }

    /**
     * Both num and offset at zero select a keyword request with name; otherwise page size and
     * offset are sent as strings and no keyword is sent.
     */
    private void loadList(int num, int offset, int inc, String name, int scroll) {
        scrollPosition = scroll;
        if (num == 0 && offset == 0) {
            DataManager.getInstance(this).getUniversityList("", "", name, this);
        } else {
            DataManager.getInstance(this).getUniversityList("" + num, "" + offset, "", this);
        }
    }
}
