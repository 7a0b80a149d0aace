/*
 * Android directory manager that lets the base class change its extension state first and then
 * writes the same insert, update or remove to the app's database helper. Cookies are kept in
 * memory and saved to the database only on request.
 */
package com.velvano.mobile.model.manager;

import android.widget.SimpleCursorAdapter;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;

public abstract class AndroidDirectoryManager extends ADirectoryManager {
	public AndroidDirectoryManager(AndroidApp app) {
		super(app);
	}
	
	@Override
	public AndroidApp app() {
		return (AndroidApp)super.app();
	}
	
	public abstract boolean setContactAdapter(long grpId, SimpleCursorAdapter adapter, int ids[]);
	
	@Override
	public void addExtension(Extension ext) {
		super.addExtension(ext);
		((AndroidApp)app()).getDatabaseHelper().insertObject(ext);
	}
	
	@Override
	public void updateExtension(Extension ext) {
		super.updateExtension(ext);
		((AndroidApp)app()).getDatabaseHelper().updateObject(ext);
	}
	
	@Override
	public void removeExtension(String id) {
		super.removeExtension(id);
		((AndroidApp)app()).getDatabaseHelper().removeObject(Extension.class, id);
	}
	
	@Override
	public void addEntry(NumberInfo entry) {
		if(entry instanceof Extension) {
			// Calls the base addExtension directly, bypassing the override above, so entries added
			// this way are not written to the database; anything other than an Extension is
			// ignored.
			super.addExtension((Extension)entry);
		}
	}
	
	@Override
	public void setCookie(String cookie, boolean toDB) {
		// Always kept in memory; written through the database helper only when toDB is true.
		this.cookie = cookie;
		if(toDB) {
			((AndroidApp)app()).getDatabaseHelper().saveCookie(Extension.class, cookie);
		}
	}
}
