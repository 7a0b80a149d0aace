/*
 * Static format and parse calls forward to the abstract formatDateTime and parseDateTime of the
 * last constructed subclass. When the caller leaves out the pattern or time zone, that instance's
 * defaults are used. The time zone starts as the system default, and the pattern stays null until
 * setPattern is called. getTimeString shows an epoch-seconds value as a 12-hour time for today, or
 * as a date otherwise.
 */
package com.velvano.mobile.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateFormat {
    static protected DateFormat _instance;
    static protected DateFormat instance() {
        return _instance;
    }
    
    protected String _pattern;
    protected TimeZone _timezone;
    
    protected DateFormat() {
        _instance = this;
        _timezone = TimeZone.getDefault();
    }
    
    public DateFormat setPattern(String pattern) {
        _pattern = pattern;
        return this;
    }
    public DateFormat setTimeZone(TimeZone tz) {
        _timezone = tz;
        return this;
    }
    
    static public String format(Date dt) throws Exception {
        return format(instance()._pattern, dt);
    }
    
    static public String format(String pattern, Date dt) throws Exception {
        return format(pattern, instance()._timezone, dt);
    }
    static public String format(String pattern, TimeZone tz, Date dt) throws Exception {
        return instance().formatDateTime(pattern, tz, dt);
    }
    public abstract String formatDateTime(String pattern, TimeZone tz, Date dt) throws Exception;
    
    static public Date parse(String string) throws Exception {
        return parse(instance()._pattern, string);
    }
    static public Date parse(String pattern, String string) throws Exception {
        return parse(pattern, instance()._timezone, string);
    }
    static public Date parse(String pattern, TimeZone tz, String string) throws Exception {
        return instance().parseDateTime(pattern, tz, string);
    }
    public abstract Date parseDateTime(String pattern, TimeZone tz, String string) throws Exception;
	
    @SuppressWarnings("deprecation")
	static public String getTimeString(long time) {
		long _Seconds = time;
		Calendar _Date = Calendar.getInstance();
		// The argument is in seconds, so it is scaled to milliseconds.
		_Date.setTime(new Date((long)_Seconds * 1000));
        int year = _Date.get(Calendar.YEAR);
        int month= _Date.get(Calendar.MONTH);
        int day = _Date.get(Calendar.DATE);
        String strDate= "";
        
        Calendar now = Calendar.getInstance();
        DecimalFormat df2 = new DecimalFormat("00");
        
        // Same calendar day in the default time zone, so only the time is shown.
        if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) && day == now.get(Calendar.DATE)) {
	        // HOUR runs from 0 to 11, so 0 shows as 12. For example, 00:05 gives "12:05 AM" and
	        // 13:07 gives "01:07 PM".
	        strDate = df2.format(_Date.get(Calendar.HOUR)==0 ? 12 : _Date.get(Calendar.HOUR)) + ":" + df2.format(_Date.get(Calendar.MINUTE)) + " " + (_Date.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        }
        else {
        	// MONTH is zero-based, hence the +1. The two-digit formatter keeps only the year's
        	// last two digits, so 2024-03-09 gives "03/09/24".
        	strDate = df2.format(_Date.get(Calendar.MONTH)+1) + "/" + df2.format(_Date.get(Calendar.DATE)) + "/" + df2.format(_Date.get(Calendar.YEAR));
        }
        return strDate;
	}
}
