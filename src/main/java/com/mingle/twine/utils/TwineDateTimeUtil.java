/*
 * Parses and formats timestamps: UTC strings ending in a literal Z to and from Date, and a
 * relative "time ago" label for display. Parse failures are caught, so the UTC parser returns null
 * and the label returns an empty string.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.global.utils.date.ISO8601DateFormat;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TwineDateTimeUtil extends DateTimeUtil {
    public static Date parseUtcTimestamp(String dateString) {
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        // The pattern expects a literal Z, so the text is read as UTC only because of setTimeZone;
        // a string with an offset such as +01:00 fails to parse and gives null.
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        utcFormat.setTimeZone(utcZone);
        try {
            return utcFormat.parse(dateString);
        } catch (Exception e) {
            Log.debugThrowable(e);
        }
        return null;
    }

    /**
     * Strings containing Z go to ISO8601DateFormat, and others are parsed with displayFormat in
     * the device time zone. Dates older than a day show as a date, otherwise as hours and minutes,
     * minutes, or just now; empty input or any exception gives "".
     */
    public static String formatTimeAgo(Context context, String rawJsonDate, String displayFormat) {
        try {
            if (!TextUtils.isEmpty(rawJsonDate)) {
                Date string2Date;
                if (rawJsonDate.contains("Z")) {
                    string2Date = new ISO8601DateFormat().parse(rawJsonDate);
                } else {
                    SimpleDateFormat FORMAT = new SimpleDateFormat(displayFormat, Locale.getDefault());
                    TimeZone timeZone = TimeZone.getTimeZone(Time.getCurrentTimezone());
                    FORMAT.setTimeZone(timeZone);
                    string2Date = FORMAT.parse(rawJsonDate);
                }
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(string2Date);

                Calendar cal = Calendar.getInstance();

                Date dateNow = new Date();
                dateNow.setTime(cal.getTime().getTime());
                long diff = dateNow.getTime() - string2Date.getTime();
                long diffHours = (int) (diff / (60 * 60 * 1000));
                // Example: a diff of 9,000,000 ms is 2 hours (7,200,000 ms) with 1,800,000 ms
                // left, giving 30 minutes, so the label reads "2h 30m" followed by the ago string.
                long diffMinutes = (diff - diffHours * 60 * 60 * 1000) / (60 * 1000);

                // Future dates give a negative diff, which fails all three checks and shows as
                // just now.
                if (diff >= 24 * 60 * 60 * 1000)
                    return (String) android.text.format.DateFormat.format("MMM dd, hh:mm a", string2Date);
                if (diffHours > 0)
                    return diffHours + "h " + diffMinutes + "m " + context.getString(R.string.global_ago);
                if (diffMinutes > 0)
                    return diffMinutes + "m " + context.getString(R.string.global_ago);

                return context.getString(R.string.global_just_now);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Formats in UTC with a literal Z and Locale.US, the same pattern parseUtcTimestamp reads.
     */
    public static String formatUtc(Date date) {
        try {
            TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            simpleDateFormat.setTimeZone(timeZoneUTC);
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while formatting gives null instead of a string.
            return null;
        }
    }
}
