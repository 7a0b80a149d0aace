/*
 * Stores favorites in the Favorites table through a shared DBHelper, without filtering by proxy or
 * extension. An extension favorite keeps its directory id both as number text and as directory_id,
 * with type true. A contact keeps its number, directory id and contact type, with type false. add
 * does no duplicate check, and the table has no unique constraint, so existExtension and
 * existContact are how a caller finds an existing entry.
 */
package com.velvano.mobile.persistent.db;

import android.content.ContentValues;
import android.database.Cursor;

public class FavoriteDAO {

	/** 数据表主键 */
	public static final String COLUMN_ID = "_id";
	/** 号码 */
	public static final String COLUMN_NUMBER = "number";
	/** 0：CONTACT, 1:EXTENSION */
	public static final String COLUMN_TYPE = "type";
	/** 分机号或联系人id */
	public static final String COLUMN_DIRECTORY_ID = "directory_id";
	/** 联系人类型 */
	public static final String COLUMN_CONTACT_TYPE = "contact_type";
	
	private static final String FETCH_ALL = "select * from " + DBHelper.TABLE_FAVORITES;
    private DBHelper helper;
    
    public FavoriteDAO(DBHelper helper) {
    	this.helper = helper;
    }
    
    /**
     * Returns every favorite; the caller must close the cursor.
     */
    public Cursor fetchAll() {
    	StringBuffer sb = new StringBuffer(FETCH_ALL);
    	Cursor cursor = helper.query(sb.toString(), null);
		return cursor;
    }
    
    public void addExtension(int dirId) {
    	// addExtension(204) inserts number "204", type true, directory_id 204, contact_type 0.
    	add(String.valueOf(dirId), true, dirId, 0);
    }
    
    public void addContact(String number, int dirId, int contactType) {
    	add(number, false, dirId, contactType);
    }
    
    public void add(String number, boolean isExtension, int dirId, int contactType) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NUMBER, number);
        // Stored as 1 or 0, the values the exist queries compare type with.
        values.put(COLUMN_TYPE, isExtension);
        values.put(COLUMN_DIRECTORY_ID, dirId);
        values.put(COLUMN_CONTACT_TYPE, contactType);
        helper.save(DBHelper.TABLE_FAVORITES, null, values);
    }
    
    public boolean existExtension(int dir_id) {
    	StringBuffer sb = new StringBuffer(FETCH_ALL);
    	sb.append(" where "+ COLUMN_DIRECTORY_ID + "=? and " 
    			+ COLUMN_TYPE + "=1");
    	
    	String[] selectionArgs = new String[]{String.valueOf(dir_id)};
    	Cursor c = helper.query(sb.toString(), selectionArgs);
    	// True when at least one row matches, so duplicate rows still give true.
    	if (c.moveToNext()) {
    		return true;
    	}
    	return false;
    }
    
    public boolean existContact(int dir_id, String number) {
    	StringBuffer sb = new StringBuffer("select " + COLUMN_ID);
    	sb.append(" from " + DBHelper.TABLE_FAVORITES);
    	sb.append(" where " + COLUMN_DIRECTORY_ID + "=? and "
    			+ COLUMN_TYPE + "=0 and " 
    			+ COLUMN_NUMBER + "=?");
    	
    	// Both values are bound as text, as rawQuery requires.
    	String[] selectionArgs = new String[]{String.valueOf(dir_id), number};
    	Cursor c = helper.query(sb.toString(), selectionArgs);
    	if (c.moveToNext()) {
    		return true;
    	}
    	return false;
    }
    
    public void delete(int fav_id) {
    	StringBuffer sb = new StringBuffer("delete from ").append(DBHelper.TABLE_FAVORITES);
    	// fav_id is an int, so it is appended into the statement as a number.
    	sb.append(" where " + COLUMN_ID + "=").append(fav_id);
    	helper.execSQL(sb.toString());
    }
    
    /**
     * _id is the primary key, so the cursor holds at most one row.
     */
    public Cursor get(long id) {
    	String SQL = "select * from " + DBHelper.TABLE_FAVORITES + " where " + COLUMN_ID + "=" + id;
    	return helper.query(SQL, null);
    }
}
