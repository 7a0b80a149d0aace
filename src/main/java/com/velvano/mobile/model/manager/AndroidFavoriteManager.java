/*
 * Android favorites manager that stores each favorite the base class has just created in the
 * database helper. Every add override inserts newFav if set and then nulls it, so the same object
 * is never inserted twice. Deletes remove the matching row after the base delete.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Favorite;

public class AndroidFavoriteManager extends FavoriteManager {
	public AndroidFavoriteManager(AndroidApp app) {
		super(app);
	}
	
	@Override
	public AndroidApp app() {
		return (AndroidApp)super.app();
	}
	
	@Override
	public boolean addContact(String number, String displayName) {
		boolean result = super.addContact(number, displayName);
		if(newFav != null) {
			((AndroidApp)app()).getDatabaseHelper().insertObject(newFav);
			newFav = null;
		}
		
		return result;
	}
	
	@Override
	public boolean addContact(int contactId, int numberType, String displayName, String number) {
		boolean result = super.addContact(contactId, numberType, displayName, number);
		if(newFav != null) {
			((AndroidApp)app()).getDatabaseHelper().insertObject(newFav);
			newFav = null;
		}
		
		return result;
	}
	
	@Override
	public boolean addExtension(Extension extension) {
		boolean result = super.addExtension(extension);
		if(newFav != null) {
			((AndroidApp)app()).getDatabaseHelper().insertObject(newFav);
			newFav = null;
		}
		
		return result;
	}
	
	@Override
	public void deleteExtension(String uid) {
		super.deleteExtension(uid);
		((AndroidApp)app()).getDatabaseHelper().removeObject(Favorite.class, uid);
	}
	
	@Override
	public void delete(int id) {
		super.delete(id);
		((AndroidApp)app()).getDatabaseHelper().removeObject(Favorite.class, id);
	}
	
	@Override
	protected void saveFavorites() {
		// Only clears the flag, since additions and deletions are written to the database as they
		// happen.
		if(isModified) {
			isModified = false;
		}
	}
}
