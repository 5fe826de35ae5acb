package com.mingle.global.utils.date;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * DateFormat for ISO 8601 server times such as "2024-05-01T10:15:30.123Z" or with a "+07:00"
 * offset; formats in UTC with milliseconds.
 */
public class ISO8601DateFormat extends DateFormat {

    public ISO8601DateFormat() {
        // DateFormat's clone, equals and hashCode expect both to be set.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        numberFormat = NumberFormat.getIntegerInstance();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        return toAppendTo.append(ISO8601Utils.format(date, true));
    }

    /**
     * On failure the position's error index is set and null returned, so parse(String) throws
     * ParseException.
     */
    @Override
    public Date parse(String source, ParsePosition pos) {
        try {
            return ISO8601Utils.parse(source, pos);
        } catch (ParseException e) {
            pos.setErrorIndex(Math.max(e.getErrorOffset(), 0));
            return null;
        }
    }
}
