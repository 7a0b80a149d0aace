/*
 * Settings bean for message notification. It covers how and where an outcall is placed, the time
 * window it may run in, and the answer detection applied to it. Besides the plain accessors, clone
 * copies every setting from another instance into this one. It turns a null or empty phone number
 * or trunk access code into "", so right after clone those two strings are not null.
 */
package com.velvano.mobile.model.bean;

public class MsgNotification {
    /**
     * Notification levels; in this class no field is tied to these constants.
     */
    public static final int MSG_NOTIFY_NONE = 0;
    public static final int MSG_NOTIFY_ALL = 1;
    public static final int MSG_NOTIFY_URGENT = 2;
    
    /**
     * Byte-typed settings hold values from -128 to 127, and their setters take a byte, so callers
     * with wider ints must cast.
     */
    private byte answerDetectionDelay;
    private int answerDetectionPagerToneDelay;
    private int answerDetectionPagerToneDuration;
    private byte answerDetectionType;
    private int outcallMethod;
    private String outcallPhoneNumber;
    private String outcallTrunkAccessCode;
    private byte outcallType;
    private byte outcallWindow;
    /**
     * Each window edge is stored as separate hour and minute bytes.
     */
    private byte outcallWindowBeginHr;
    private byte outcallWindowBeginMin;
    private byte outcallWindowEndHr;
    private byte outcallWindowEndMin;
    
    /**
     * Overwrites this object's fields instead of returning a new object, and does not override
     * Object.clone. src must not be null, or the first getter call throws NullPointerException.
     */
    public void clone (MsgNotification src) {
        outcallMethod = src.getOutcallMethod();
        outcallType = src.getOutcallType();
        String strValue =  src.getOutcallTrunkAccessCode();
        // A null code and an empty code both become "", so code reading the copy can call length()
        // without a null check.
        if (strValue != null && strValue.length() > 0)
            outcallTrunkAccessCode = strValue;
        else
            outcallTrunkAccessCode = "";
        
        // The window flag and its four edge values are copied together so the copied window stays
        // consistent.
        outcallWindow = src.getOutcallWindow();
        outcallWindowBeginHr = src.getOutcallWindowBeginHr();
        outcallWindowEndHr = src.getOutcallWindowEndHr();
        outcallWindowBeginMin = src.getOutcallWindowBeginMin();
        outcallWindowEndMin = src.getOutcallWindowEndMin();

        // Copies the answer-detection type, delay, pager-tone duration and pager-tone delay.
        answerDetectionType = src.getAnswerDetectionType();
        answerDetectionDelay = src.getAnswerDetectionDelay();
        answerDetectionPagerToneDuration = src.getAnswerDetectionPagerToneDuration();
        answerDetectionPagerToneDelay = src.getAnswerDetectionPagerToneDelay();
        // The phone number gets the same null-or-empty handling as the trunk access code.
        strValue = src.getOutcallPhoneNumber();
        if (strValue != null && strValue.length() > 0)
            outcallPhoneNumber = strValue;
        else
            outcallPhoneNumber = "";
    }
    
    public byte getAnswerDetectionDelay() {
        return answerDetectionDelay;
    }
    public void setAnswerDetectionDelay(byte answerDetectionDelay) {
        this.answerDetectionDelay = answerDetectionDelay;
    }
    public int getAnswerDetectionPagerToneDelay() {
        return answerDetectionPagerToneDelay;
    }
    public void setAnswerDetectionPagerToneDelay(int answerDetectionPagerToneDelay) {
        this.answerDetectionPagerToneDelay = answerDetectionPagerToneDelay;
    }
    public int getAnswerDetectionPagerToneDuration() {
        return answerDetectionPagerToneDuration;
    }
    public void setAnswerDetectionPagerToneDuration(
            int answerDetectionPagerToneDuration) {
        this.answerDetectionPagerToneDuration = answerDetectionPagerToneDuration;
    }
    public byte getAnswerDetectionType() {
        return answerDetectionType;
    }
    public void setAnswerDetectionType(byte answerDetectionType) {
        this.answerDetectionType = answerDetectionType;
    }
    public int getOutcallMethod() {
        return outcallMethod;
    }
    public void setOutcallMethod(int outcallMethod) {
        this.outcallMethod = outcallMethod;
    }
    public String getOutcallPhoneNumber() {
        return outcallPhoneNumber;
    }
    public void setOutcallPhoneNumber(String outcallPhoneNumber) {
        this.outcallPhoneNumber = outcallPhoneNumber;
    }
    public String getOutcallTrunkAccessCode() {
        return outcallTrunkAccessCode;
    }
    public void setOutcallTrunkAccessCode(String outcallTrunkAccessCode) {
        this.outcallTrunkAccessCode = outcallTrunkAccessCode;
    }
    public byte getOutcallType() {
        return outcallType;
    }
    public void setOutcallType(byte outcallType) {
        this.outcallType = outcallType;
    }
    public byte getOutcallWindow() {
        return outcallWindow;
    }
    public void setOutcallWindow(byte outcallWindow) {
        this.outcallWindow = outcallWindow;
    }
    public byte getOutcallWindowBeginHr() {
        return outcallWindowBeginHr;
    }
    public void setOutcallWindowBeginHr(byte outcallWindowBeginHr) {
        this.outcallWindowBeginHr = outcallWindowBeginHr;
    }
    public byte getOutcallWindowBeginMin() {
        return outcallWindowBeginMin;
    }
    public void setOutcallWindowBeginMin(byte outcallWindowBeginMin) {
        this.outcallWindowBeginMin = outcallWindowBeginMin;
    }
    public byte getOutcallWindowEndHr() {
        return outcallWindowEndHr;
    }
    public void setOutcallWindowEndHr(byte outcallWindowEndHr) {
        this.outcallWindowEndHr = outcallWindowEndHr;
    }
    public byte getOutcallWindowEndMin() {
        return outcallWindowEndMin;
    }
    public void setOutcallWindowEndMin(byte outcallWindowEndMin) {
        this.outcallWindowEndMin = outcallWindowEndMin;
    }
}
