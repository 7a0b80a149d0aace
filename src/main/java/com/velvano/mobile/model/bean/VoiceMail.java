/*
 * Holds one voicemail's metadata on top of NumberInfo: its status code, raw duration and rate,
 * epoch timestamp, file name, confidentiality and download state. Duration seconds are derived
 * from the raw duration and the rate, then cached as an "mm:ss" string. The timestamp is rendered
 * either as a date or as a time of day. Identity rests on a case-insensitive prefix of the file
 * name, and getDBFields extends the parent's column list.
 */
package com.velvano.mobile.model.bean;

import com.velvano.mobile.util.DecimalFormat;

import java.util.Calendar;
import java.util.Date;

public class VoiceMail extends NumberInfo {
	public static final int VM_NONE = 0;
	public static final int VM_URGENT = 1;
	public static final int VM_NORMAL = 2;
	public static final int VM_SAVED = 3;
	public static final int VM_PRIVATE = 4;
	public static final int VM_RETREIVED = 5;
	public static final int VM_DELWARN = 6;
	public static final int VM_ERROR = 7;
	public static final int VM_HEARD = 8;
	public static final int VM_REMINDER = 9;
	public static final int VM_INUSED = 10;
	public static final int VM_SKIPPED = 11;
	public static final int VM_DELETED = 12;
	private int vmType;
	public static final String COLUMN_VM_TYPE = "vmType";
	
	/**
	 * Cached "mm:ss" form of vmDurationSeconds; setDurationSeconds rebuilds it, and
	 * getDurationString builds it lazily when it is null or empty.
	 */
	private String strDuration;
	private int vmDuration;
	public static final String COLUMN_VM_DURATION = "vmDuration";
	
	private int vmDurationSeconds;
	public static final String COLUMN_VM_DURATION_SECOND = "vmDurationSec";
	private int vmTime;
	public static final String COLUMN_VM_TIME = "vmTime";
	private int vmRate;
	public static final String COLUMN_VM_RATE = "vmRate";
    private String vmFileName;
	public static final String COLUMN_FILE_NAME = "vmFileName";

	public static final String COLUMN_CONFIDENTIAL = "confidential";
	public static final String COLUMN_DOWNLOADED = "Downloaded";
	private boolean isConfidential = false;
	private boolean downloaded ;
	/**
	 * Counts download attempts; isDownloadTooManyTimes turns true once this exceeds 3, that is on
	 * the fourth addDownloadCount since the last reset.
	 */
	private int downloadCount;

	protected VoiceMail() {
	}
	
	public VoiceMail(int iExtIndex) {
		super(iExtIndex);
		this.downloaded = false;
		this.downloadCount = 0;
	}

	/**
	 * Appends this class's eight column names after the parent's, so the array size must grow with
	 * any name added here.
	 */
	public String[] getDBFields() {
		String[] mediaFields = super.getDBFields();
		String[] arrFields = new String[mediaFields.length + 8];
		System.arraycopy(mediaFields, 0, arrFields, 0, mediaFields.length);
		int idx = mediaFields.length;
		arrFields[idx++] = COLUMN_VM_TYPE;
		arrFields[idx++] = COLUMN_VM_DURATION;
		arrFields[idx++] = COLUMN_VM_TIME;
		arrFields[idx++] = COLUMN_VM_RATE;
		arrFields[idx++] = COLUMN_FILE_NAME;
		arrFields[idx++] = "vmDurationSeconds";
		arrFields[idx++] = "downloaded";
		arrFields[idx++] = "isConfidential";
		return arrFields;
	}
	public void setFileName(String name)
	{
		vmFileName = name;
	}
	public String getFileName()
	{
		return vmFileName;
	}

	public String getFileId()
	{
		// A null name gives "", and a longer name is cut to its first 40 characters.
		return vmFileName != null ? (vmFileName.length() < 40? vmFileName : vmFileName.substring(0, 40)) : "";
	}
	@Override
	public boolean equals(Object obj)
	{
		// Compares file ids ignoring case, so two voicemails whose names share their first 40
		// characters, or which both lack a name, are equal; hashCode lowercases the same id to
		// stay consistent with this.
		return !(obj instanceof VoiceMail) ? false : getFileId().toLowerCase().equals(((VoiceMail)obj).getFileId().toLowerCase());
	}
	@Override
	public int hashCode()
	{
		return getFileId().toLowerCase().hashCode();
	}
	public void setVmType(int type) {
		vmType = type;
	}

	public int getVmType() {
		return vmType;
	}
	
	public void setVMConfidential(boolean bIsConfidential) {
		isConfidential=bIsConfidential;
	}
	
	public boolean getVMConfidential(){
		return isConfidential;
	}
	
	public void setDuration(int duration) {
		vmDuration = duration;
		// Rounds vmDuration / divider to the nearest whole number: with rate 64, 64 >> 5 = 2 gives
		// divider 8192, and duration 20000 gives (4096 + 20000) / 8192 = 2 seconds. A rate below
		// 32 makes the divider 0, so the stored seconds stay as they were.
		int divider = (vmRate >> 5) * 0x1000;
		if (divider > 0) {
			int seconds = (divider / 2 + vmDuration) / divider;
			setDurationSeconds(seconds);
		}
	}

	public int getDuration() {
		return vmDuration;
	}

	public String getDurationString() {
		if (strDuration == null || strDuration.length() == 0) {
			setDurationString(vmDurationSeconds);
		}
		return strDuration;
	}

	public int getDurationSeconds() {
		return vmDurationSeconds;
	}

	public void setDurationSeconds(int seconds) {
		// Keeps the cached string in step with the seconds: 125 seconds gives minutes 125 / 60 = 2
		// and seconds 125 % 60 = 5, each formatted with the "00" pattern.
		setDurationString(seconds);
		vmDurationSeconds = seconds;
	}
	
	public void setTime(int time){
		vmTime = time;
	}

	public int getTime(){
		return vmTime;
	}

	public String getTimeString(){
		// Declare variables.
		long vmSeconds = vmTime;
		DecimalFormat df2;
		String strDate = "";
		Calendar calVM;
		Calendar calNow;
		int year, month, day, hour;
		
		// Extract VM time.
		calVM = Calendar.getInstance();
		// vmTime holds epoch seconds; widening it to long before multiplying by 1000 keeps large
		// values from overflowing int.
		calVM.setTime(new Date(vmSeconds * 1000L));
		year = calVM.get(Calendar.YEAR);
		month = calVM.get(Calendar.MONTH);
		day = calVM.get(Calendar.DAY_OF_MONTH);
		
		// Extract current time.
		calNow = Calendar.getInstance();
		
		// Display time and date if different than today.
		df2 = new DecimalFormat("00");
		// Compares calendar days in the default time zone. Any other day shows month/day/year,
		// with the zero-based MONTH shifted up by one, while the same day shows a 12-hour time.
		if ((year != calNow.get(Calendar.YEAR)) || 
				(month != calNow.get(Calendar.MONTH)) ||
				(day != calNow.get(Calendar.DAY_OF_MONTH))) {

			strDate = df2.format(calVM.get(Calendar.MONTH) + 1);
			strDate += '/';
			strDate += df2.format(calVM.get(Calendar.DAY_OF_MONTH));
			strDate += '/';
			strDate += df2.format(calVM.get(Calendar.YEAR));			
	    }
		else {
			// Format time
			hour = calVM.get(Calendar.HOUR);
			// Calendar.HOUR reports noon and midnight as 0, which is shown as 12.
			if (hour == 0)
				hour = 12;
			strDate = df2.format(hour);
			strDate += ':';
			strDate += df2.format(calVM.get(Calendar.MINUTE));
			strDate += ' ';
			strDate += (calVM.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
		}

		return strDate;
	}
	
	public void setRate(int rate) {
		vmRate = rate;
	}
	
	public int getRate() {
		return vmRate;
	}

	public void setDownloaded(boolean download){
		downloaded = download;
	}

	public boolean isDownloaded(){
		return downloaded;
	}

	public void addDownloadCount(){
		downloadCount++;
	}

	public void resetDownloadCount(){
		downloadCount=0;
	}

	public boolean isDownloadTooManyTimes(){
		return downloadCount>3;
	}

	public boolean IsUrgentVM()
	{
		return vmType == VoiceMail.VM_URGENT;
	}

	public boolean IsNewVM()
	{
		// Only urgent and normal count as new; saved, heard and the other codes do not.
		return vmType == VoiceMail.VM_URGENT || vmType == VoiceMail.VM_NORMAL;
	}
	private void setDurationString(int seconds) {
		DecimalFormat df = new DecimalFormat("00");
		strDuration = df.format(seconds / 60);
		strDuration += ':';
		strDuration += df.format(seconds % 60);
	}
}
