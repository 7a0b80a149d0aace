/*
 * Parses and formats dates through one cached SimpleDateFormat in the US locale. The formatter is
 * rebuilt only when a call asks for a different pattern.
 */
package com.velvano.mobile.android.util;

import com.velvano.mobile.util.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ADateFormat extends DateFormat{
    SimpleDateFormat df;
    private SimpleDateFormat getDF(String pattern){
        if (df == null || !df.toPattern().equals(pattern))
            df = new SimpleDateFormat(pattern, Locale.US);
        return df;
    }

    @Override
    public Date parseDateTime(String pattern, TimeZone tz, String string)
            throws Exception {
        SimpleDateFormat df = getDF(pattern);
        // The zone is set on every call because the cached formatter is shared and keeps whatever
        // zone was set last.
        df.setTimeZone(tz);
        return df.parse(string);
    }

    @Override
    public String formatDateTime(String pattern, TimeZone tz, Date dt)
            throws Exception {
        SimpleDateFormat df = getDF(pattern);
        df.setTimeZone(tz);
        return df.format(dt);
    }

}
