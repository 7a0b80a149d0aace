/*
 * A call-history entry that extends NumberInfo with times in epoch seconds, duration, direction,
 * count, contact id and an ext type. getDBFields appends these seven field names to the parent's
 * list. The string methods render startTime, endTime and duration in the default zone.
 */
package com.velvano.mobile.model.bean;

import com.velvano.mobile.util.DecimalFormat;

import java.util.Calendar;
import java.util.Date;

public class CallHistory extends NumberInfo{
	public static final String COLUMN_DIRECTION = "Direction";

	public String[] getDBFields(){
		String[] parent = super.getDBFields();
		String[] me = new String[parent.length + 7];
		System.arraycopy(parent, 0, me, 0, parent.length);
		int start = parent.length;
		me[start++] = "startTime";
		me[start++] = "endTime";
		me[start++] = "duration";
		me[start++] = "callDirection";
		me[start++] = "callCount";
		me[start++] = "contactId";
		me[start++] = "extType";
		return me;
	}

	private int startTime;
	private int endTime;
	private int duration;
	private int callDirection;
    private int callCount;
	private int contactId;
	private int extType;
	
	protected CallHistory() {
	}
	
	public CallHistory(int id) {
		super(id);
		// A new entry defaults to an outgoing call with ext type 1, no end time and no duration.
		callDirection = CallDirection.OUT;
		extType = 1;
		endTime = 0;
		duration = 0;
	}
	
	public int getStartTime() {
		return startTime;
	}
	
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	
	public int getEndTime() {
		return endTime;
	}
	
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getCallDirection() {
		return callDirection;
	}
	
	public void setCallDirection(int callDirection) {
		this.callDirection = callDirection;
	}
	
	public int getContactId() {
		return contactId;
	}
	
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	
	public int getExtType() {
		return extType;
	}
	
	public void setExtType(int extType) {
		this.extType = extType;
	}

	public String getTimeString() {
		long seconds = startTime;
		Calendar date = Calendar.getInstance(); 
		// seconds is a long, so multiplying by 1000 cannot overflow an int.
		date.setTime(new Date(seconds * 1000));
		DecimalFormat df2 = new DecimalFormat("00");
		int hour = date.get(Calendar.HOUR);
		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12; 13:05 gives hour 1, minute 5 and PM.
		if (hour == 0) {
			hour = 12;
		}
		return df2.format(hour) + ":" + df2.format(date.get(Calendar.MINUTE)) + " " + (date.get(Calendar.AM_PM) == 0? "AM" : "PM");
	}
	
	public String getDateString() {
		long seconds = startTime;
		Calendar date = Calendar.getInstance(); 
		date.setTime(new Date(seconds * 1000));
		String df = "";
		int dateYear = date.get(Calendar.YEAR);
		int dateMonth = date.get(Calendar.MONTH);
		int dateDay = date.get(Calendar.DAY_OF_MONTH);
		Calendar now = Calendar.getInstance();
		// Entries from today return an empty date. Other days give month/day/year, with the
		// 0-based month raised by one.
		if (dateYear != now.get(Calendar.YEAR) || dateMonth != now.get(Calendar.MONTH) || dateDay != now.get(Calendar.DAY_OF_MONTH)) {
			DecimalFormat df2 = new DecimalFormat("00");
			df = df2.format(date.get(Calendar.MONTH)+1) + "/" + df2.format(date.get(Calendar.DAY_OF_MONTH)) + "/" + df2.format(date.get(Calendar.YEAR));
		}
		return df;
	}
	
	public String getDurationString() {
		int dura = 0;
		// A stored duration wins; otherwise endTime minus startTime is used if an end was set, and
		// a non-positive result gives "". 125 seconds splits into 2 and 5, and 3725 into 62 and 5,
		// because hours are not split out.
		if (duration != 0) {
			dura = duration;
		} else if (endTime != 0) {
			dura = endTime - startTime;
		}
		
		if (dura > 0) {
			DecimalFormat df2 = new DecimalFormat("00");
			return df2.format(dura/60) + ":" + df2.format(dura%60);
		} else {
			return "";
		}
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}
}
