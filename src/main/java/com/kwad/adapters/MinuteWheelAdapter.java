/*
 * Wheel text adapter that lists minute values in steps of 15. The item count is (maxValue -
 * minValue + 1) / 15, and item i reads (minValue + i) * 15. With the default range of 0 to 59,
 * that gives 60 / 15 = 4 items: "00", "15", "30" and "45".
 */
package com.kwad.adapters;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class MinuteWheelAdapter extends AbstractWheelTextAdapter {
    public static final int DEFAULT_MAX_VALUE = 59;

    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;
    private int maxValue;
    private String format;

    public MinuteWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public MinuteWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public MinuteWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to count-1 return null.
        if (index >= 0 && index < getItemsCount()) {
            // The sum is multiplied by 15, not just the index; for example, with minValue 0, index
            // 3 gives 45.
            int value = (minValue + index) * 15;
            if (value < 10) {
                if (value == 0) {
                    // Zero uses the format string when one is given; otherwise the leading "0"
                    // makes it "00".
                    return format != null ? String.format(format, value) : "0" + Integer.toString(value);
                } else {
                    return "0" + Integer.toString(value);
                }
            } else {
                if (value == 0) {
                    return format != null ? String.format(format, value) : Integer.toString(value);
                } else {
                    return Integer.toString(value);
                }
            }

        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Integer division drops any partial step; for example, a range of 0 to 29 gives 30 / 15 =
        // 2 items.
        return (maxValue - minValue + 1) / 15;
    }
}
