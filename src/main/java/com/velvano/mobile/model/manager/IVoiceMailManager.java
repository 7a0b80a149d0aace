/*
 * Declares starting voicemail downloads, marking a voicemail downloaded, and updating voicemails
 * for implementing managers.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.VoiceMail;

public interface IVoiceMailManager
{
	public void startDownloadHelper(boolean isWifi);
	
	public void setDownloaded(VoiceMail voicemail);
	
	public boolean updateVoiceMail();
}
