package com.kwad.adapters;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel of numbers from minValue to maxValue inclusive, shown as at least two digits.
 */
public class HoursWheelAdapter extends AbstractWheelTextAdapter {

    // Default max value
    public static final int DEFAULT_MAX_VALUE = 9;

    // Default min value
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public HoursWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param context  the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public HoursWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param context  the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public HoursWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the range 0 to getItemsCount() - 1 gives null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // Values below 10 get a leading zero: with minValue 0, index 7 shows "07". The format
            // string is used only for the value 0.
            if (value < 10) {
                return value == 0 ? (format != null ? String.format(format, value) :
                        "0" + Integer.toString(value))
                        : "0" + Integer.toString(value);
            } else {
                return value == 0 ? (format != null ? String.format(format, value) :
                        Integer.toString(value))
                        : Integer.toString(value);
            }
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so the defaults 0 to 9 give 10 items.
        return maxValue - minValue + 1;
    }

}
