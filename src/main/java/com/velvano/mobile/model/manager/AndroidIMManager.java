/*
 * Shows and clears one status-bar notice for unread instant messages. addIMNotification builds a
 * notice whose tap opens InstantMessageView, fills in the number of groups with new messages, and
 * posts it under a fixed id. removeIMNotification cancels that same id, so at most one such notice
 * is shown at a time.
 */
package com.velvano.mobile.model.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.InstantMessageView;

public class AndroidIMManager extends IMManager {

	public AndroidIMManager(MobileApp app) {
		super(app);
	
	}

	@Override
	public AndroidApp app(){
		return (AndroidApp)super.app();
	}

	/**
	 * Shared by add and remove, so a new post replaces the old notice and a cancel removes it.
	 */
	private static final int IM_NOTIFICATION = 3;

	public void removeIMNotification() {
		NotificationManager notificationManager = (NotificationManager) app().context()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(IM_NOTIFICATION);
	}
	public void addIMNotification(boolean hasRing) {
		Context context = app().context();
		String ns = Context.NOTIFICATION_SERVICE;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, InstantMessageView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ExtraDataType", 21);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code 0 before
		// creating this one, so the tap always carries the current intent and extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		CharSequence tickerText = context.getString(R.string.im_notify_title);
		CharSequence contentTitle = context.getString(R.string.im_notify_title);
 		String contentText = context.getString(R.string.im_notify_context);
 		
 		// The count comes from the app's IM manager list, read at post time.
 		int groupCnt = app().getIMManager().mNewIMGroupList.size();
 		
 		// Example: with 2 groups the "*" in the string becomes "2" and an "s" is added; with 1
 		// group (or 0) nothing is added.
 		contentText = contentText.replace("*", Integer.toString(groupCnt));
 		if(groupCnt > 1){
 			contentText+= "s";
 		}
 		
		Notification notification = new Notification(
				R.drawable.icon_im_notify, tickerText,
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// DEFAULT_ALL applies the default sound, vibration and lights; without a ring the notice
		// posts silently.
		if (hasRing) {
			notification.defaults = Notification.DEFAULT_ALL;
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(ns);
		notificationManager.notify(IM_NOTIFICATION, notification);
	}
}
