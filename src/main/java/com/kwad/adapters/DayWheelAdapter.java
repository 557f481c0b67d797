package com.kwad.adapters;

import android.content.Context;

import com.kwad.whatsbumpin.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel of days. Entry 0 is the current moment and shows "Today"; the others show weekday, month
 * and day, e.g. "Fri Mar 20". The wheel index is the index into the list given.
 */
public class DayWheelAdapter extends AbstractWheelTextAdapter {

    private static final String TODAY = "Today";

    private final List<Date> days;
    private final SimpleDateFormat format = new SimpleDateFormat("EEE MMM d", Locale.US);

    /**
     * Constructor
     *
     * @param context the current context
     * @param days    the dates to show, in wheel order
     */
    public DayWheelAdapter(Context context, List<Date> days) {
        super(context);
        // Same item layout as the hour, minute and AM/PM wheels beside it
        setItemResource(R.layout.wheel_item_time);
        setItemTextResource(R.id.time_item);
        this.days = days;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the list gives null.
        if (index >= 0 && index < getItemsCount()) {
            return index == 0 ? TODAY : format.format(days.get(index));
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return days.size();
    }
}
