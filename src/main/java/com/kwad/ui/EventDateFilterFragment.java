/*
 * Shows a calendar for choosing an event date filter, along with back and clear-filter buttons,
 * and passes every choice to a FilterFragmentCallbacks set by the host through
 * setFilterFragmentCallback. onCreateView finds the views and wires the buttons, and
 * onActivityCreated then attaches the date listener. Button clicks are dropped until a callback is
 * set, but the date listener calls it without a check, so the host must set it before a date can
 * be picked.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.whatsbumpin.R;

import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 */
public class EventDateFilterFragment extends Fragment implements View.OnClickListener {

    private TextView filterHeaderLabel;
    private ImageButton backButton;
    private ImageButton clearFilterButton;

    private CalendarView eventPlaceCalendarView;

    private FilterFragmentCallbacks callbacks;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public EventDateFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_date_filter, container, false);

        backButton = (ImageButton) view.findViewById(R.id.backButton);
        clearFilterButton = (ImageButton) view.findViewById(R.id.clearFilterButton);
        eventPlaceCalendarView = (CalendarView) view.findViewById(R.id.epDateView);

        backButton.setOnClickListener(this);
        clearFilterButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupCalendar();
    }

    private void setupCalendar(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH,Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));

        eventPlaceCalendarView.setShowWeekNumber(false);
        eventPlaceCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                Log.i("CALENDAR","Year "+year+"Month "+month+"Day "+dayOfMonth);
                Log.i("CALENDAR",year+" "+month+" "+dayOfMonth);
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year,month,dayOfMonth);
                // Only instants after now pass. selectedDate keeps the current time of day, so
                // picking today gives a moment slightly earlier than this new "now" and is
                // rejected, while tomorrow is accepted; month is zero-based as in Calendar.
                if(Calendar.getInstance().getTime().before(selectedDate.getTime())){
                    callbacks.onDateSelected(selectedDate.getTime());
                }else {
                    Toast.makeText(getActivity(),"Please select a date greater than today",Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    public void setFilterFragmentCallback(FilterFragmentCallbacks callback) {
        this.callbacks = callback;
    }


    @Override
    public void onClick(View v) {

        // Clicks do nothing until the host has set the callback.
        if (callbacks != null) {
            switch (v.getId()) {
                case R.id.backButton:
                    callbacks.onBackButtonPressed();
                    break;

                case R.id.clearFilterButton:
                    callbacks.onClearFilterPressed();
                    break;
            }
        }
    }

}
