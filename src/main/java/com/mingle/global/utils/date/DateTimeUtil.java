/*
 * Formats and parses dates, times and durations through static helpers that keep no state between
 * calls. The duration formatters use fixed US digits, while the date methods build a new
 * SimpleDateFormat with the default locale on each call. Parsing sends any string containing "Z"
 * to ISO8601DateFormat and every other string to the caller's pattern. On failure, the helpers
 * print the stack trace and return 0 or null instead of throwing.
 */
package com.mingle.global.utils.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Splits whole seconds into minutes and zero-padded seconds: 125 gives 125/60 = 2 and 125%60 =
     * 5, so "2:05". Minutes are not capped, so 3725 gives "62:05".
     */
    public static String formatMinutesSeconds(long seconds) {
        return String.format(Locale.US, "%d:%02d",
                seconds / 60,
                seconds % 60);
    }

    /**
     * Keeps whole seconds and one truncated tenth: 12345 ms gives 12345/1000 = 12 and (345)/100 =
     * 3, so "12.3"; 999 ms gives "0.9".
     */
    public static String formatSecondsTenths(long millis) {
        return String.format(Locale.US, "%d.%01d",
                millis / 1000,
                (millis % 1000) / 100);
    }

    public static String formatDate(Date date, String pattern) {
        try {
            // A fresh formatter per call means no formatter instance is shared across threads.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return sdf.format(date);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    public static long parseTimeMillis(String data, String pattern) {
        // Null or empty input yields 0, the same value returned when parsing fails.
        if (data == null || data.isEmpty()) return 0;
        try {
            Date date;
            // The pattern argument is ignored whenever the text contains a "Z" anywhere.
            if (data.contains("Z")) {
                date = new ISO8601DateFormat().parse(data);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                date = sdf.parse(data);
            }
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Date getCurrentDate() {
        final Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    public static Date parseDate(String data, String pattern) {
        // There is no null check here, so a null string throws inside the try and the method
        // returns null.
        try {
            Date date;
            if (data.contains("Z")) {
                date = new ISO8601DateFormat().parse(data);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                date = sdf.parse(data);
            }
            return date;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
