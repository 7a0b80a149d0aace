/*
 * Carries a voice recording's file name and a long duration value on top of NumberInfo, through
 * plain getters and setters.
 */
package com.velvano.mobile.model.bean;

public class VoiceRecordEntry extends NumberInfo {

	private long duringTime;
	private String vrNameFile;
	
	public VoiceRecordEntry(int iExtIndex) {
		super(iExtIndex);
	}
	

	public String getVrNameFile() {
		return vrNameFile;
	}

	public void setVrNameFile(String vrNameFile) {
		this.vrNameFile = vrNameFile;
	}

	public long getDuringTime() {
		return duringTime;
	}

	public void setDuringTime(long duringTime) {
		this.duringTime = duringTime;
	}

}
