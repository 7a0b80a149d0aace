/*
 * Shows and clears the new-voicemail notification on Android and writes each voicemail list change
 * through to the app database after the parent class has applied it. Because every add, remove and
 * status change is stored at once, saveVMList only clears the modified flag.
 */
package com.velvano.mobile.model.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.view.AltiClient;

public class VoiceMailManager extends AVoiceMailManager {
	public VoiceMailManager(AndroidApp app) {
		super(app);
	}
	@Override
	public AndroidApp app(){
		return (AndroidApp)super.app();
	}
	
	@Override
	protected void sendNewVmNotify(int nNewCount, boolean bRing) {
		Context ctx = app().context();

		Intent it = new Intent(Intent.ACTION_MAIN);
		it.setClass(ctx, AltiClient.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("ExtraDataType", 21);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping the notification
		// carries the extras set here.
		PendingIntent pit = PendingIntent.getActivity(ctx, 0,
				it, PendingIntent.FLAG_CANCEL_CURRENT);

		String tickerText = ctx.getString(R.string.mwi_ticker_text);
		String contextTitle = ctx.getString(R.string.mwi_expanded_title);
		String contextText = ctx.getString(R.string.mwi_expanded_text1);
		// The count sits between two strings and the last one depends on the count: 3 gives text1,
		// " 3 ", text3, while 1 or 0 gives text2.
		contextText += " "+String.valueOf(nNewCount)+" ";
		if (nNewCount > 1) {
			contextText += ctx.getString(R.string.mwi_expanded_text3);
		} else {
			contextText += ctx.getString(R.string.mwi_expanded_text2);
		}

		Notification ntf = new Notification(R.drawable.icon_voicemail_notify, tickerText, System.currentTimeMillis());
		ntf.setLatestEventInfo(ctx, contextTitle, contextText, pit);
		
		if (bRing) {
			// All bits set turns on every default, so the system's default sound, vibration and
			// lights come with the notice.
			ntf.defaults = 0xFFFFFFFF;  
		}

		NotificationManager nm =  
			(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
		// Id 1 is shared with removeNewVmNotify, so a newer notice replaces the old one and cancel
		// removes it.
		nm.notify(1, ntf);
	}
	
	@Override
	public void removeNewVmNotify() {
		Context ctx = app().context();
		NotificationManager nm =  
			(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
		nm.cancel(1);
	}

	@Override
	public void saveVMList() {
		isModified = false;
	}

	@Override
	public boolean deleteVoiceMail(VoiceMail delVm) {
		boolean bRet = super.deleteVoiceMail(delVm);
		
		if (bRet) {
			// The database row is removed only when the parent reports that the delete succeeded.
			app().getDatabaseHelper().removeObject(delVm);
		}
		
		return bRet;
	}

	@Override
	protected void removeVM(int pos, VoiceMail vm) {
		super.removeVM(pos, vm);
		app().getDatabaseHelper().removeObject(vm);
	}

	@Override
	protected void addVM(VoiceMail vm) {
		super.addVM(vm);
		app().getDatabaseHelper().insertObject(vm);
	}

	@Override
	public void setHeard(VoiceMail vm) {
		super.setHeard(vm);
		app().getDatabaseHelper().updateObject(vm);
	}

	@Override
	public void setDownloaded(VoiceMail vm) {
		super.setDownloaded(vm);
		app().getDatabaseHelper().updateObject(vm);
	}
}
