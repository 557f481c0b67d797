package com.kwad.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as the server sends and takes them, and as the screens show them.
 *
 * Server times are ISO 8601: formatDate writes UTC with milliseconds, e.g.
 * "2015-03-20T18:30:00.000Z". parseDateString also takes an offset ("+0100", "+01:00"), no
 * seconds or milliseconds, a space instead of 'T', and no zone at all (read as UTC).
 * Shown times use the device's time zone.
 */
public class DateTimeUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // e.g. "Mar 20, 2015"
    private static final String MONTH_DAY_OF_MONTH_YEAR_FORMAT = "MMM d, yyyy";

    // e.g. "6:30 PM"
    private static final String HOUR_MINUTES_PERIOD_FORMAT = "h:mm a";

    private static final Pattern SERVER_TIME = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?"
                    + "\\s*(Z|z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * The Date of a server time, or null when the text is null or not a server time.
     */
    public static Date parseDateString(String serverTime) {
        if (serverTime == null) {
            return null;
        }
        Matcher m = SERVER_TIME.matcher(serverTime.trim());
        if (!m.matches()) {
            KwadLog.log("DateTimeUtils", "not a server time: " + serverTime);
            return null;
        }

        Calendar cal = Calendar.getInstance(zoneOf(m.group(8)));
        cal.clear();
        cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        // Only the first three digits of a fraction are milliseconds: ".5" is 500 ms, ".123456" 123 ms.
        String fraction = m.group(7);
        if (fraction != null) {
            cal.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        return cal.getTime();
    }

    /**
     * The server form of a date, in UTC. Inverse of parseDateString.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * e.g. "Mar 20, 2015" for a server time; "" when it cannot be read.
     */
    public static String getMonthDayOfMonthYear(String serverTime) {
        Date date = parseDateString(serverTime);
        return date == null ? "" : formatDateToMonthDayOfMonthYear(date);
    }

    /**
     * e.g. "6:30 PM" for a server time; "" when it cannot be read.
     */
    public static String getHourMinutesPeriod(String serverTime) {
        Date date = parseDateString(serverTime);
        return date == null ? "" : getHour(date);
    }

    /**
     * e.g. "Mar 20, 2015".
     */
    public static String formatDateToMonthDayOfMonthYear(Date date) {
        return new SimpleDateFormat(MONTH_DAY_OF_MONTH_YEAR_FORMAT, Locale.US).format(date);
    }

    /**
     * The time of day, e.g. "6:30 PM".
     */
    public static String getHour(Date date) {
        return new SimpleDateFormat(HOUR_MINUTES_PERIOD_FORMAT, Locale.US).format(date);
    }

    /**
     * True when end falls on a later calendar day than start (an event over midnight), false on
     * the same day or an earlier one.
     */
    public static boolean isDayOfMonthLater(Date start, Date end) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        return dayNumber(endCal) > dayNumber(startCal);
    }

    /**
     * How long ago a server time was, e.g. "5 minutes ago" or "Mar 20, 2015" for older ones;
     * "" when it cannot be read.
     */
    public static CharSequence getRelativeTime(String timestamp) {
        Date date = parseDateString(timestamp);
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    private static int dayNumber(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    private static int number(String digits) {
        return digits == null ? 0 : Integer.parseInt(digits);
    }

    /**
     * "Z" or no zone is UTC; "+01", "+0100" and "+01:00" are offsets.
     */
    private static TimeZone zoneOf(String zone) {
        if (zone == null || zone.equalsIgnoreCase("Z")) {
            return TimeZone.getTimeZone("UTC");
        }
        String digits = zone.replace(":", "");
        if (digits.length() == 3) {
            digits = digits + "00";
        }
        return TimeZone.getTimeZone("GMT" + digits.substring(0, 3) + ":" + digits.substring(3));
    }
}
