/*
 * Keeps call history in step with the device database: each add, update and delete runs the base
 * manager's step first, then writes the same change through the app's database helper.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.CallHistory;

public class AndroidHistoryManager extends HistoryManager {

	public AndroidHistoryManager(AndroidApp app) {
		super(app);
	}

	public AndroidApp app() {
		return (AndroidApp) super.app();
	}

	@Override
	public void setCookie(String cookie, boolean db) {
		this.cookie = cookie;
		// The cookie field is always set; it is saved under the CallHistory type only when db is
		// true.
		if (db) {
			app().getDatabaseHelper().saveCookie(CallHistory.class, cookie);
		}
	}

	protected void addHistory(CallHistory call) {
		super.addHistory(call);
        app().getDatabaseHelper().insertObject(call);
	}

	protected void updateHistory(CallHistory callHistory) {
		super.updateCallHistory();
		app().getDatabaseHelper().updateObject(callHistory);
	}

	public void delete(int id) {
		super.delete(id);
		app().getDatabaseHelper().removeObject(CallHistory.class, id);
	}

}
