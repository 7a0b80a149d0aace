/*
 * Reads, deletes and inserts call-history rows for the account currently set on DBHelper. Each
 * query and the insert use the helper's proxy address and extension number at call time. Rows
 * saved under one account are not returned after the helper switches to another. save turns a
 * CallingEntry into a row with start and end times in seconds.
 */
package com.velvano.mobile.persistent.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvano.mobile.model.bean.CallingEntry;

public class HistoryDAO {
	
	/** 数据表主键 */
	public static final String COLUMN_ID = "_id";
	/** 呼叫的号码*/
	public static final String COLUMN_CALLER_NUM = "CallerNum";
	/** 通话的人名 */
	public static final String COLUMN_CALLER_NAME = "CallerName";
	/** 开始时秒数 */
	public static final String COLUMN_START_TIME = "StartTime";
	/** 通话结束时间 */
	public static final String COLUMN_END_TIME = "EndTime";
	/** 呼叫方向 */
	public static final String COLUMN_DIRECTION = "Direction";
	public static final String COLUMN_EXIT_STATE = "ExitState";
	public static final String COLUMN_EXT_CALL = "ExtCall";
	public static final String COLUMN_ADDRESS_BOOK_ID = "AddressBookID";
	public static final String COLUMN_MEMO = "Memo";

	private DBHelper dbHelper;
	
	public HistoryDAO(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public Cursor fetchAll() {
		String SQL = "SELECT * FROM " + DBHelper.TABLE_CALLHISTORY + " WHERE " 
				+ DBHelper.COLUMN_GPHONE_PROXY + "=? AND " 
				+ DBHelper.COLUMN_EXT_NUMBER + "=?;";
		// The extension is bound as its decimal string, since query arguments are strings.
		return dbHelper.query(SQL, 
				new String[]{dbHelper.getProxyAddr(), dbHelper.getExtNumString()});
	}
	
	public void deleteAll() {
		String SQL = "DELETE FROM " + DBHelper.TABLE_CALLHISTORY + " WHERE " 
				+ DBHelper.COLUMN_GPHONE_PROXY + "=? AND " 
				+ DBHelper.COLUMN_EXT_NUMBER + "=?;";
		// Removes only the current account's history; any SQL error is printed by execSQL and not
		// passed on.
		dbHelper.execSQL(SQL, 
				new Object[]{dbHelper.getProxyAddr(), dbHelper.getExtNumString()});
	}
	
	public Cursor get(int id) {
		String SQL = "SELECT * FROM " + DBHelper.TABLE_CALLHISTORY + " WHERE "
				+ DBHelper.COLUMN_GPHONE_PROXY + "=? AND " 
				+ DBHelper.COLUMN_EXT_NUMBER + "=? AND "
				+ COLUMN_ID + "=?;";
		// Gives an empty cursor when the id exists but belongs to another account.
		return dbHelper.query(SQL, 
				new String[]{dbHelper.getProxyAddr(), dbHelper.getExtNumString(), String.valueOf(id)});
	}
	
	public void save(CallingEntry vm) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_GPHONE_PROXY, dbHelper.getProxyAddr());
		values.put(DBHelper.COLUMN_EXT_NUMBER, dbHelper.getExtNumString());
		
		values.put(COLUMN_CALLER_NUM, vm.getNumber());
		values.put(COLUMN_CALLER_NAME, vm.getNumber());
		values.put(COLUMN_START_TIME, vm.getStartTimeInSeconds());
		values.put(COLUMN_END_TIME, vm.getEndTimeInSeconds());
		values.put(COLUMN_DIRECTION, vm.getDirection());
		// ExitState is fixed at 0 and Memo is empty; ExtCall and AddressBookID are not set and
		// stay NULL.
		values.put(COLUMN_EXIT_STATE, 0);
		values.put(COLUMN_MEMO, "");
		
		// The new row id returned by the insert is not used.
		dbHelper.save(DBHelper.TABLE_CALLHISTORY, null, values);
	}
}
