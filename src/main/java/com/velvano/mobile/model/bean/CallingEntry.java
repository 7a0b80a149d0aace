/*
 * Holds one call's record: the number inherited from NumberInfo, start and end times, direction,
 * current CallState, the other party's CLID, extension type and contact id. The field initialisers
 * set the defaults, so a new entry starts IDLE with direction 4, extension type 1 and contact id
 * 0.
 */
package com.velvano.mobile.model.bean;

import com.velvano.mobile.util.DecimalFormat;

import java.util.Date;

public class CallingEntry extends NumberInfo {
    private  Date startTime;
    private  Date endTime;
    private  int direction     = 4;
    private  CallState state   = CallState.IDLE;
    private  CLID other        = null;
    private int extType        = 1; //assume regular extension
    private int contactId        = 0; //contact db Id


    //special flag to indicate it is cell VM
    private boolean bCellVM        = false;

    public static final String COLUMN_STATE = "State";
    public static final String COLUMN_DURATION = "Duration";

    /**
     * Only the start time is set; endTime stays null until setEndTime, so calling
     * getEndTimeInSeconds first throws NullPointerException.
     */
    public CallingEntry(int other, Date start) {
        super(other);
        startTime  = start;
    }


    public CallingEntry(String number, Date start) {
        super(number);
        startTime  = start;
    }

    /**
     * Renders the CLID, which gives the text "null" when none has been set.
     */
    public String toString() {
        return String.valueOf(other);
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Epoch milliseconds divided by 1000 and cast to int.
     */
    public int getStartTimeInSeconds(){
    	return (int)(startTime.getTime()/1000);
    }

    public int getEndTimeInSeconds(){
    	return(int) (endTime.getTime()/1000);
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date startTime) {
        this.endTime = startTime;
    }

    /**
     * Measures from startTime to the current clock, not to endTime. Example: 3725 seconds elapsed
     * gives hours 1, minutes (3725 % 3600) / 60 = 2 and seconds 5. Each part goes through the "00"
     * pattern.
     */
    public String getDurationString() {
        int duration = (int) ((System.currentTimeMillis() - startTime.getTime()) / 1000);
        DecimalFormat df2 = new DecimalFormat("00");

        String durationText = df2.format(duration / 3600) + ":" +
                df2.format((duration % 3600) / 60) + ":" +
                df2.format(duration % 60);

        return durationText;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public CallState getStatus() {
        return state;
    }

    public void setStatus(CallState status) {
        this.state = status;
    }

    public CLID getOther() {
        return other;
    }

    public void setOther(CLID other) {
        this.other = other;
    }

    public int getExtType() {
        return extType;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public boolean isCellVM() {
        return bCellVM;
    }

    public void setCellVM(boolean bCellVM) {
        this.bCellVM = bCellVM;
    }
}
