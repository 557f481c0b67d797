/*
 * Offers four recurrence rows, each inflated from one row layout and holding a label, a count
 * container and a count field. Clicking a row records the chosen option, shows only that row's
 * count container and passes the matching label resource to the AddEventActivity.
 * getSelectedRecurrence reads the count from the chosen row, and getRecurrenceEndDate adds that
 * many days, weeks or months to an event date and formats the result. NEVER is selected until a
 * row is clicked.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.ui.AddEventActivity;
import com.kwad.utils.DateTimeUtils;
import com.kwad.whatsbumpin.R;

import java.util.Calendar;
import java.util.Date;

public class SelectRecurrence extends RelativeLayout implements View.OnClickListener {

    private View dailyView;
    private View weeklyView;
    private View monthlyView;
    private View neverView;
    private EditText noOfDaysEditText;
    private EditText noOfWeeksEditText;
    private EditText noOfMonthsEditText;
    private RelativeLayout dailyRelativeLayout;
    private RelativeLayout weeklyRelativeLayout;
    private RelativeLayout monthlyRelativeLayout;
    private RecurrenceOptions selectedOption = RecurrenceOptions.NEVER;

    private AddEventActivity addEventActivity;

    /**
     * initViews must run before setValues, because setValues looks up its children inside the row
     * views that initViews finds.
     */
    public SelectRecurrence(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.widget_select_recurrence, this, true);
        initViews();
        setValues();
    }

    /**
     * All rows share child ids, so each lookup is scoped to one row view to reach that row's
     * label, unit text or count field.
     */
    private void setValues() {
        TextView tv = (TextView) dailyView.findViewById(R.id.tv_recurrence);
        tv.setText(R.string.label_daily);

        tv = (TextView) weeklyView.findViewById(R.id.tv_recurrence);
        tv.setText(R.string.label_weekly);

        tv = (TextView) monthlyView.findViewById(R.id.tv_recurrence);
        tv.setText(R.string.label_monthly);

        tv = (TextView) neverView.findViewById(R.id.tv_recurrence);
        tv.setText(R.string.label_never);

        tv = (TextView) dailyView.findViewById(R.id.tv_for_what);
        tv.setText(R.string.label_days);

        tv = (TextView) weeklyView.findViewById(R.id.tv_for_what);
        tv.setText(R.string.label_weeks);

        tv = (TextView) monthlyView.findViewById(R.id.tv_for_what);
        tv.setText(R.string.label_months);

        noOfDaysEditText = (EditText) dailyView.findViewById(R.id.et_for_what);
        noOfWeeksEditText = (EditText) weeklyView.findViewById(R.id.et_for_what);
        noOfMonthsEditText = (EditText) monthlyView.findViewById(R.id.et_for_what);

        dailyView.setOnClickListener(this);
        weeklyView.setOnClickListener(this);
        monthlyView.setOnClickListener(this);
        neverView.setOnClickListener(this);

        // The never row has no count, so its count container is hidden for good.
        neverView.findViewById(R.id.rel_for).setVisibility(View.GONE);
    }

    /**
     * Must be called before any row is clicked, since onClick calls into the activity without a
     * null check.
     */
    public void setAddEventActivity(AddEventActivity addEventActivity) {
        this.addEventActivity = addEventActivity;
    }

    private void initViews() {
        dailyView = findViewById(R.id.view_row_daily);
        weeklyView = findViewById(R.id.view_row_weekly);
        monthlyView = findViewById(R.id.view_row_monthly);
        neverView = findViewById(R.id.view_row_never);
        dailyRelativeLayout = (RelativeLayout)dailyView.findViewById(R.id.rel_for);
        weeklyRelativeLayout = (RelativeLayout)weeklyView.findViewById(R.id.rel_for);
        monthlyRelativeLayout = (RelativeLayout)monthlyView.findViewById(R.id.rel_for);
    }

    /**
     * Only the four row ids are handled; any other view id leaves the state unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_row_daily:
                selectedOption = RecurrenceOptions.DAILY;
                selectCheckBox(selectedOption);
                addEventActivity.setRecurrence(R.string.label_daily);

                break;
            case R.id.view_row_weekly:
                selectedOption = RecurrenceOptions.WEEKLY;
                selectCheckBox(selectedOption);
                addEventActivity.setRecurrence(R.string.label_weekly);

                break;
            case R.id.view_row_monthly:
                selectedOption = RecurrenceOptions.MONTHLY;
                selectCheckBox(selectedOption);
                addEventActivity.setRecurrence(R.string.label_monthly);

                break;
            case R.id.view_row_never:
                selectedOption = RecurrenceOptions.NEVER;

                selectCheckBox(selectedOption);
                addEventActivity.setRecurrence(R.string.label_never);
                break;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden count containers keep their space and the rows do
     * not shift. The never row's container stays gone from setValues.
     */
    private void selectCheckBox(RecurrenceOptions recurrenceOption) {
        switch (recurrenceOption) {
            case MONTHLY:
                selectedOption = RecurrenceOptions.MONTHLY;
                dailyRelativeLayout.setVisibility(View.INVISIBLE);
                weeklyRelativeLayout.setVisibility(View.INVISIBLE);
                monthlyRelativeLayout.setVisibility(View.VISIBLE);
                break;

            case WEEKLY:
                selectedOption = RecurrenceOptions.WEEKLY;
                dailyRelativeLayout.setVisibility(View.INVISIBLE);
                weeklyRelativeLayout.setVisibility(View.VISIBLE);
                monthlyRelativeLayout.setVisibility(View.INVISIBLE);
                break;

            case DAILY:
                selectedOption = RecurrenceOptions.DAILY;
                dailyRelativeLayout.setVisibility(View.VISIBLE);
                weeklyRelativeLayout.setVisibility(View.INVISIBLE);
                monthlyRelativeLayout.setVisibility(View.INVISIBLE);
                break;

            case NEVER:
                selectedOption = RecurrenceOptions.NEVER;
                dailyRelativeLayout.setVisibility(View.INVISIBLE);
                weeklyRelativeLayout.setVisibility(View.INVISIBLE);
                monthlyRelativeLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public RecurrenceOptions getSelectedOption() {
        return selectedOption;
    }

    /**
     * Returns 0 for NEVER, and 0 when the chosen row's count field is empty or not a whole number,
     * since any parse exception is swallowed. For example, WEEKLY with "3" typed gives 3.
     */
    public int getSelectedRecurrence() {
        int noOfReccurence = 0;
        try {
            switch (selectedOption) {
                case DAILY:
                    noOfReccurence = Integer.parseInt(noOfDaysEditText.getText().toString());
                    break;

                case MONTHLY:
                    noOfReccurence = Integer.parseInt(noOfMonthsEditText.getText().toString());
                    break;

                case WEEKLY:
                    noOfReccurence = Integer.parseInt(noOfWeeksEditText.getText().toString());
                    break;
            }
        } catch (Exception e) {
        }
        return noOfReccurence;
    }

    /**
     * Adds the count to a copy of the event date in units of the chosen option. DAILY with "10"
     * moves it forward 10 days, and an unparsable count adds 0, giving the event date itself.
     * NEVER returns "" without formatting.
     */
    public String getRecurrenceEndDate(Date eventDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(eventDate);

        int selectedNo = getSelectedRecurrence();
        switch (selectedOption) {
            case DAILY:
                calendar.add(Calendar.DAY_OF_MONTH, selectedNo);
                break;

            case MONTHLY:
                // Calendar.add clamps the day of month, so adding one month to the 31st lands on
                // the last day of a shorter month.
                calendar.add(Calendar.MONTH, selectedNo);
                break;

            case WEEKLY:
                calendar.add(Calendar.WEEK_OF_YEAR, selectedNo);
                break;

            case NEVER:
                return "";
        }

        String recurrenceEndDate = DateTimeUtils.formatDate(calendar.getTime());
        return recurrenceEndDate;
    }

    public static enum RecurrenceOptions {
        DAILY,
        WEEKLY,
        MONTHLY,
        NEVER
    }
}
