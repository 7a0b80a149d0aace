/*
 * Chat message built on NumberInfo and keyed by uid. It holds a receive time in whole Unix
 * seconds, a flag for whether the local user wrote it, a delivery flag and a status code. The two
 * formatting methods turn the stored seconds back into a local Calendar. For a message from today
 * they print only the clock time; for an older one they print a month/day/year date, and the
 * longer form adds the clock time as well.
 */
package com.velvano.mobile.model.bean;

import com.velvano.mobile.util.DecimalFormat;

import java.util.Calendar;
import java.util.Date;

public class InstantMessage extends NumberInfo {
    
    /**
     * Seconds since the epoch held as an int, so the millisecond part of the clock is dropped.
     */
    private int receiveTime;
    private boolean sendByMe;
    private boolean isSent;
    
    private int status;
    public int getStatus()
    {
    	return this.status;
    }
    public void setStatus(int status)
    {
    	this.status = status;
    }
    public InstantMessage(String uid)
    {
        super(uid);
        // Defaults to the moment of construction; for example, 1,700,000,000,500 ms becomes
        // 1,700,000,000 s.
        receiveTime = (int) (Calendar.getInstance().getTime().getTime() / 1000);
        isSent = false;
    }
    /**
     * @param receiveTime the receiveTime to set
     */
    public void setReceiveTime(int receiveTime) {
        this.receiveTime = receiveTime;
    }
    /**
     * @return the receiveTime
     */
    public int getReceiveTime() {
        return receiveTime;
    }
    /**
     * @return the sendByMe
     */
    public boolean getSendByMe() {
        return sendByMe;
    }
    public void SetSendByMe(boolean sendbyme) {
        this.sendByMe = sendbyme;
    }
    /**
     * @return the isSent
     */
    public boolean isSent() {
        return isSent;
    }
    /**
     * @param isSent the isSent to set
     */
    public void setIsSent(boolean isSent) {
        this.isSent = isSent;
    }
    public String getTimeString() {
        String str = "";
        // Held as a long, so multiplying by 1000 is done in long arithmetic and does not overflow
        // int.
        long seconds = receiveTime;
        final Calendar date = Calendar.getInstance();
        date.setTime(new Date(seconds * 1000));
        int y = date.get(Calendar.YEAR);
        // Calendar months are zero-based; the date label adds one before printing, in
        // month/day/year order.
        int m = date.get(Calendar.MONTH);
        int d = date.get(Calendar.DATE);
        final Calendar now = Calendar.getInstance();
        DecimalFormat df2 = new DecimalFormat("00");
        // "Today" is decided by matching year, month and day in the default time zone, not by a
        // 24-hour window.
        if (y == now.get(Calendar.YEAR) &&
            m == now.get(Calendar.MONTH) &&
            d == now.get(Calendar.DATE))
        {
            int h = date.get(Calendar.HOUR);
            // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12; for example, 00:05 becomes
            // 12:05 AM.
            if (h == 0) h = 12;
            int min = date.get(Calendar.MINUTE);
            int ampm = date.get(Calendar.AM_PM);
            str = df2.format(h)+":"+df2.format(min)+" "+
                ((ampm==Calendar.AM)?"AM":"PM");
        }
        else
            str = df2.format(date.get(Calendar.MONTH)+1)+"/"+df2.format(date.get(Calendar.DATE))+"/"+df2.format(date.get(Calendar.YEAR)); 

        return str;
    }
    public String getTimeAndDateString() {
        String str = "";
        long seconds = receiveTime;
        final Calendar date = Calendar.getInstance();
        date.setTime(new Date(seconds * 1000));
        int y = date.get(Calendar.YEAR);
        int m = date.get(Calendar.MONTH);
        int d = date.get(Calendar.DATE);
        
        final Calendar now = Calendar.getInstance();
        DecimalFormat df2 = new DecimalFormat("00");
        
        // The clock part is worked out up front because both branches print it.
        int h = date.get(Calendar.HOUR);
        if (h == 0) h = 12;
        int min = date.get(Calendar.MINUTE);
        int ampm = date.get(Calendar.AM_PM);
        
        if (y == now.get(Calendar.YEAR) && m == now.get(Calendar.MONTH) && d == now.get(Calendar.DATE))
            str = df2.format(h)+":"+df2.format(min)+" "+
                ((ampm==Calendar.AM)?"AM":"PM");
        else
            str = df2.format(date.get(Calendar.MONTH)+1)+"/"+df2.format(date.get(Calendar.DATE))+"/"+df2.format(date.get(Calendar.YEAR))+" "+
                df2.format(h)+":"+df2.format(min)+" "+((ampm==Calendar.AM)?"AM":"PM");
        
        return str;
    }
}
