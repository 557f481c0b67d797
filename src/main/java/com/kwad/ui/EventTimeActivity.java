/*
 * Lets the user pick a start and an end date-time on two sets of wheels (day, hour, minute, am/pm)
 * and returns both to the caller. onCreate builds the list of selectable days, binds each wheel to
 * an adapter shared between the start and end sets, and seeds the wheels with the current time and
 * an end one hour later. It then attaches listeners that push an end wheel forward when its start
 * wheel catches up. On Done, both selections become Dates built from the same day list and are
 * returned only if the end is strictly after the start.
 */
package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;

import com.kwad.adapters.DayWheelAdapter;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class EventTimeActivity extends KwadActivity {

    String numberFormat = "%02d";
    /**
     * Index 0 is am and index 1 is pm, matching Calendar.AM and Calendar.PM, so Calendar.AM_PM
     * values are used directly as wheel indices.
     */
    String[] ampmArray = new String[] {"am", "pm"};

    private WheelView dayStart, hourStart, minuteStart, ampmStart, dayEnd, hourEnd, minuteEnd, ampmEnd;

    /**
     * Day wheel indices point into this list; index 0 is the moment the list was built and index 1
     * is always the next calendar day.
     */
    List<Date> days; // dates available to select

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_time);

        setTitle(getString(R.string.title_event_time));
        setActionItemLeft("Cancel");
        setActionItemRight("Done");

        // days must be filled before setUpWheelViews, which hands it to the day adapter.
        days = initializeDates();
        // The listeners below are added only after this call, so the default selections made here
        // do not pass through them.
        setUpWheelViews();


        // function to change end time when start time changes
        dayStart.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Acts only when the end wheel sat at or behind the start's previous position,
                // then puts it one past the start's new position: start at 3 and end at 3, moving
                // start to 4 puts end at 5; with end at 6 nothing changes.
                if(dayEnd.getCurrentItem() <= oldValue) {
                    int cur = dayStart.getCurrentItem();
                    if(cur < dayEnd.getViewAdapter().getItemsCount()) {
                        dayEnd.setCurrentItem(cur+1);
                    }
                }
            }
        });

        hourStart.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Same rule on hour indices alone; the am/pm and day wheels are not consulted, and
                // the Done check decides whether the full combination is valid.
                if(hourEnd.getCurrentItem() <= oldValue) {
                    int cur = hourStart.getCurrentItem();
                    if(cur < hourEnd.getViewAdapter().getItemsCount()) {
                        hourEnd.setCurrentItem(cur + 1);
                    }
                }
            }
        });

        minuteStart.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Minute indices equal the minute values 0 to 59.
                if(minuteEnd.getCurrentItem() <= oldValue) {
                    int cur = minuteStart.getCurrentItem();
                    if(cur < minuteEnd.getViewAdapter().getItemsCount()) {
                        minuteEnd.setCurrentItem(cur + 1);
                    }
                }
            }
        });

        //TODO change end time on ampm change too

    }


    @Override
    public void onLeftActionItemClick()  {
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        // Both Dates are built from the same days list, so their order reflects only the wheel
        // choices.
        Date start = getSelectedDateTime(dayStart, hourStart, minuteStart, ampmStart);
        Date end = getSelectedDateTime(dayEnd, hourEnd, minuteEnd, ampmEnd);

        if (areValidDates(start, end)) {
            Intent result = new Intent();
            // Date is Serializable, so it travels as a Serializable extra under these keys.
            result.putExtra("time_start", start);
            result.putExtra("time_end", end);
            setResult(RESULT_OK, result);
            finish();
        } else {
            // The activity stays open so the user can adjust the wheels.
            showMessage("Invalid time");
        }
    }


    /* returns the current date, the remaining days of the current month,
       and the 366 days that follow from the start of the next month */
    private List<Date> initializeDates() {
        List<Date> dates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();

        // add current date
        Date current = cal.getTime();
        // Keeps the current time of day, and every later entry inherits the same hours, minutes
        // and milliseconds from cal.
        dates.add(current);

        // add dates for rest of the days of the current month
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        int maxDaysMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Runs max minus curDay times: on the 28th of a 30-day month it adds the 29th and 30th,
        // and on the last day it adds none.
        for(int i=curDay; i<maxDaysMonth; ++i) {
            cal.set(Calendar.DAY_OF_MONTH, (i+1));
            dates.add(cal.getTime());
        }

        // dates of the next month
        int nextDay = 1;
        cal.add(Calendar.MONTH, 1);
        // Setting day 1 right after the month add puts cal on the first of the next month wherever
        // the add clamped the day.
        cal.set(Calendar.DAY_OF_MONTH, nextDay);

        // add dates from the second month unto the next year
        for(int i=0; i<366; ++i) {
            // nextDay is the day about to be set; once it passes the month's length, cal moves to
            // day 1 of the following month. The first pass sets day 1, so 366 consecutive days
            // follow from the first of next month.
            if(nextDay > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DAY_OF_MONTH, 1);

                nextDay = 1;
            } else {
                cal.set(Calendar.DAY_OF_MONTH, nextDay);
            }

            ++nextDay;
            Date next = cal.getTime();
            dates.add(next);
        }

        // Size is 1 plus the days left in the current month plus 366.
        return dates;
    }


    // called in onCreate() to set up wheels for UI
    private void setUpWheelViews()  {
        // The start and end wheels of each kind share one adapter, so their indices mean the same
        // values.
        DayWheelAdapter dAdapter = new DayWheelAdapter(this, days);
        dayStart = (WheelView) findViewById(R.id.day);
        dayStart.setViewAdapter(dAdapter);

        // Hours show 1 to 12, so a wheel index is the hour minus 1.
        NumericWheelAdapter hAdapter = new NumericWheelAdapter(this, 1, 12);
        hAdapter.setItemResource(R.layout.wheel_item_time);
        hAdapter.setItemTextResource(R.id.time_item);
        hourStart = (WheelView) findViewById(R.id.hour);
        hourStart.setViewAdapter(hAdapter);

        NumericWheelAdapter mAdapter = new NumericWheelAdapter(this, 0, 59);
        mAdapter.setItemResource(R.layout.wheel_item_time);
        mAdapter.setItemTextResource(R.id.time_item);
        minuteStart = (WheelView) findViewById(R.id.minute);
        minuteStart.setViewAdapter(mAdapter);

        ArrayWheelAdapter<String> aAdapter = new ArrayWheelAdapter<String>(this, ampmArray);
        aAdapter.setItemResource(R.layout.wheel_item_time);
        aAdapter.setItemTextResource(R.id.time_item);
        ampmStart = (WheelView) findViewById(R.id.ampm);
        ampmStart.setViewAdapter(aAdapter);


        dayEnd = (WheelView) findViewById(R.id.dayEnd);
        hourEnd = (WheelView) findViewById(R.id.hourEnd);
        minuteEnd = (WheelView) findViewById(R.id.minuteEnd);
        ampmEnd = (WheelView) findViewById(R.id.ampmEnd);

        dayEnd.setViewAdapter(dAdapter);
        hourEnd.setViewAdapter(hAdapter);
        minuteEnd.setViewAdapter(mAdapter);
        ampmEnd.setViewAdapter(aAdapter);


        // set current time and default end time to something valid
        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11 with 0 for twelve o'clock; mapping 0 to 12 gives start index
        // 11.
        int curHour = cal.get(Calendar.HOUR);
        if (curHour == 0) {
            curHour = 12;
        }
        hourStart.setCurrentItem(curHour-1);
        // The end defaults to one hour later: at 3 the start index is 2 and the end index is 3
        // (shown as 4); at 12 the end wraps to index 0 (shown as 1).
        int hourEndVal = (curHour == 12) ? 0 : curHour;
        hourEnd.setCurrentItem(hourEndVal);

        int curMin = cal.get(Calendar.MINUTE);
        minuteStart.setCurrentItem(curMin);
        minuteEnd.setCurrentItem(curMin);

        int curAMPM = cal.get(Calendar.AM_PM);
        ampmStart.setCurrentItem(curAMPM);
        // Only 11 crosses the am/pm boundary: 11 am gives a 12 pm end, and 11 pm gives a 12 am
        // end.
        int endAMPM = (curHour == 11) ? ((curAMPM+1)%2) : curAMPM;
        ampmEnd.setCurrentItem(endAMPM);

        // end time is 1 or 12 AM, so move the end day to the next day
        if ((hourEnd.getCurrentItem() == 0 || hourEnd.getCurrentItem() == 11) && ampmEnd.getCurrentItem() == 0) {
            dayEnd.setCurrentItem(1);
        }
    }


    private Date getSelectedDateTime(WheelView day, WheelView hour, WheelView minute, WheelView ampm) {
        // The chosen date still carries the list's time of day; hour, minute and second are
        // overwritten below, but milliseconds are not.
        Date date = days.get(day.getCurrentItem());
        int iHour = hour.getCurrentItem() + 1;
        int iMin = minute.getCurrentItem();
        int iAmPm = ampm.getCurrentItem();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR, iHour % 12);   // Calendar.HOUR runs 0..11: 12 o'clock is 0
        cal.set(Calendar.MINUTE, iMin);
        cal.set(Calendar.SECOND, 0);

        // With HOUR set to 0 for index 11, AM gives midnight at the start of that day and PM gives
        // noon.
        int amPm = (iAmPm == 0) ? Calendar.AM : Calendar.PM;
        cal.set(Calendar.AM_PM, amPm);

        return cal.getTime();
    }


    private boolean areValidDates(Date start, Date end) {
        // Strictly after, so an end equal to the start is rejected.
        return end.after(start);
    }
}
