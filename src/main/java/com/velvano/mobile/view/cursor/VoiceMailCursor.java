/*
 * Presents VoiceMail beans as cursor rows for the three columns in COLUMNS and lets callers fetch
 * the current bean typed as VoiceMail.
 */
package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.VoiceMail;

import java.util.List;

public class VoiceMailCursor extends BeanCursor<VoiceMail> {

	public static final String COLUMNS[] = { "Name", "Date", "_id" };


	public VoiceMailCursor(List<VoiceMail> list ){
		super(list, COLUMNS);
	}

	@Override
	public void setList(List<VoiceMail> list) {
		super.setList(list);
	}
	
	public VoiceMail  getCurrentVM() {
		// Casts what getCurrentBean returns to VoiceMail.
		return  (VoiceMail) super.getCurrentBean();
	}

	@Override
	public Object getObject(String columnName) {
		VoiceMail mVoiceMail = getBean();
		if(columnName.equals("_id"))
			return mVoiceMail.getId();
		if(columnName.equals("Name"))
			return mVoiceMail.getName();
		// Date takes getTimeString.
		if(columnName.equals("Date"))
			return mVoiceMail.getTimeString();
		return null;
	}

}
