package com.velvano.mobile.model.manager;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.widget.SimpleCursorAdapter;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.util.Collections;

public class DirectoryManager extends AndroidDirectoryManager {
	/**
	 * cursor to android contact 
	 */
	private Cursor mCursor;
	/**
	 * override content observer so that we can get a chance to turn contact list
	 * changed to store side.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {		
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			if((mCursor != null) && !mCursor.isClosed()) {				
				contactChanged();
			}
		}
	};

	/**
	 * true if mObserver has been registered.
	 */
	private boolean mObserverRegistered;

	public DirectoryManager(AndroidApp app) {
		super(app);
	}

	@Override
	public Contact getContactByNumber(String number) {
		if((number == null) || (number.length() < 5)) {
			return null;
		}

		/*
		 * strip '-' from the specified number.  
		 */
		String orgNumber = number.replaceAll("-", "");
        if (orgNumber.length() < 5) {
            return  null;
        }

		/*
		 * reverse orgNumber to match the reversed number key of the contacts provider.
		 */
        StringBuffer reverseBuf = new StringBuffer(orgNumber);
        reverseBuf.reverse();
        String sackRevBuf = reverseBuf.toString();
        String selection = "number_key like ?";
        String[] selectionArgs = new String[] { sackRevBuf.substring(0, 5) + "%" };

        ContentResolver cr = app().context().getContentResolver();
		Cursor c = cr.query(Contacts.Phones.CONTENT_URI,
        		new String[] { "person", "display_name", "number_key", "type", "number" },
        		selection, selectionArgs, null);
		Contact contact = null;
		if(c.getCount() > 0) {
			int bestMatch = 0;
			while(c.moveToNext()) {
				/*
				 * valid if:
				 * 1. this is the very first item, or 
				 * 2. it has longer matched string. (It is possible for
				 *    same record to return multiple times because the
				 *    record is joined from different table.
				 */
				reverseBuf = new StringBuffer(c.getString(2));
				int newMatch = compareNumber(reverseBuf.toString(), sackRevBuf);
				if(bestMatch < newMatch) {
					bestMatch = newMatch;
					if(contact == null) {
						contact = new Contact(0);
					}

					reverseBuf.reverse();
					contact.setId(c.getInt(0));
					contact.setFirstName(c.getString(1));
					contact.setNumber(PhoneNumberUtils.stripSeparators(c.getString(4)));
					contact.setNumberType(c.getInt(3));
					if(bestMatch == sackRevBuf.length()) {
						break;
					}
				}
			}
		}
		
    	c.close();

    	return contact;
	}

	@Override
	public boolean setContactAdapter(long libraryId,
			SimpleCursorAdapter adapter, int[] labels) {
		String QUERY_PERSON =
            "person = " + String.valueOf(libraryId);

		ContentResolver cr = app().context().getContentResolver();
		Cursor cursor = cr.query(Contacts.Phones.CONTENT_URI,
        		new String[] {"type",
        					  "number_key",
        					  "number",
        					  "_id",
        					  "name"},
        		QUERY_PERSON, null, null);
		adapter.changeCursorAndColumns(cursor,
				new String[] {"type", "type", "number"}, labels);
		return true;
	}

	@Override
	public synchronized int loadContactList() {
		if((mCursor == null) || mCursor.isClosed()) {
			/*
			 * no open cursor yet: load the native contact list. 
			 */
			nativeList.clear();
			final String selection = "primary_phone IS NOT NULL";
	        ContentResolver cr = app().context().getContentResolver();
	        mCursor = cr.query(Contacts.People.CONTENT_URI,
	        		new String[] {
	        				"_id",
	        				"display_name",
	        				"number_key",
	        				"type",
	        				"number" },
	        		selection,
	        		null,
	        		"name ASC");
			while(mCursor.moveToNext()) {
				Contact contact = new Contact(
					mCursor.getInt(0),
					mCursor.getString(1),
					PhoneNumberUtils.stripSeparators(mCursor.getString(4)),
					mCursor.getInt(3));
				nativeList.add(contact);
			}
			mObserverRegistered = true;
			mCursor.registerContentObserver(mObserver);
		} else if((mCursor != null) && !mObserverRegistered) {
			/*
			 * register the content observer so that we can be notified
			 * when native contact list is changed.
			 */
			mObserverRegistered = true;
			mCursor.registerContentObserver(mObserver);
		}

    	return nativeList.size();
	}

	private synchronized void contactChanged() {
		/*
		 * skip if the cursor is gone or closed.
		 */
		if(mCursor == null || mCursor.isClosed()) {
			return;
		}
		
		nativeList.clear();
		mCursor.requery();
		while(mCursor.moveToNext()) {
			Contact contact=new Contact(
				mCursor.getInt(0),
				mCursor.getString(1),				
				PhoneNumberUtils.stripSeparators(mCursor.getString(4)),
				mCursor.getInt(3));
			nativeList.add(contact);
		}
		Collections.sort(nativeList);
		resetDirectorys();
	}

	public synchronized void closeContentObserver() {
		if(mCursor != null) {
			if(mObserverRegistered) {
				mObserverRegistered = false;
				mCursor.unregisterContentObserver(mObserver);
			}
			mCursor.close();
			mCursor = null;
		}
	}

	@Override
	public void UpdatePortalContact(boolean add, NumberInfo portal) {
	}

}
