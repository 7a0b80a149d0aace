/*
 * Manages voicemail rows for the account currently set on DBHelper, together with the audio files
 * the rows point to. fetchAll and getLastRecordTime filter by the helper's proxy address and
 * extension number. delete finds a row by id, removes it, then removes the file named in its
 * vmFileName. save1 writes a VoiceMail as an update when its id matches an existing row, and as an
 * insert otherwise.
 */
package com.velvano.mobile.persistent.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvano.mobile.model.bean.VoiceMail;

import java.io.File;
import java.util.Date;
import java.util.List;

public class VoicemailDAO {
	/** 数据表主键 */
	public static final String COLUNM_VMID = "_id";
	public static final String COLUMN_FILE_NAME = "vmFileName";
	public static final String COLUMN_VM_TYPE = "vmType";
	public static final String COLUMN_VM_RATE = "vmRate";
	public static final String COLUMN_VM_DURATION = "vmDuration";
	public static final String COLUMN_VM_TIME = "vmTime";
	public static final String COLUMN_CALLER_NUMBER = "CallerNumber";
	public static final String COLUMN_DOWNLOADED = "Downloaded";
	public static final String COLUMN_MEMO = "Memo";
	
	/** 读取状态 */
	public static final String COLUMN_READED = "Readed";

	private DBHelper dbHelper;
	
	public VoicemailDAO(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public Cursor fetchAll() {
		String SQL = "SELECT * FROM " + DBHelper.TABLE_VOICEMAIL + " WHERE " 
				+ DBHelper.COLUMN_GPHONE_PROXY + "=? AND " 
				+ DBHelper.COLUMN_EXT_NUMBER + "=?;";
		return dbHelper.query(SQL, 
				new String[]{dbHelper.getProxyAddr(), dbHelper.getExtNumString()});
	}
	
	public Date getLastRecordTime() {
		String SQL = "SELECT MAX(" + COLUMN_VM_TIME + ") FROM " + DBHelper.TABLE_VOICEMAIL + " WHERE "
				+ DBHelper.COLUMN_GPHONE_PROXY + "=? AND "
				+ DBHelper.COLUMN_EXT_NUMBER + "=?;";
		// MAX returns one row even when no rows match, holding NULL, which getInt reads as 0.
		Cursor cursor = dbHelper.query(SQL, new String[]{dbHelper.getProxyAddr(), dbHelper.getExtNumString()});
		// With no records this stays 0, giving the epoch Date. The 1000L below makes the product a
		// long, so e.g. 1,700,000,000 seconds converts to milliseconds without int overflow.
		int vmTime = 0;
		if (cursor.moveToNext()) {
			vmTime = cursor.getInt(0);
		}
		// vmTime is stored in seconds
		Date date = new Date(vmTime * 1000L);
		return date;
	}
	
	public void delete(int vmID) {
		// The file path is read before the row is deleted, because it cannot be read afterwards;
		// this lookup is by id only, not by account.
		String SQL = "SELECT " + COLUMN_FILE_NAME + " FROM " + DBHelper.TABLE_VOICEMAIL + " WHERE " + COLUNM_VMID + "=?;";
		Cursor cursor = dbHelper.query(SQL, new String[]{String.valueOf(vmID)});
		String fileName = null;
		if (cursor.moveToNext()) {
			fileName = cursor.getString(0);
			
			SQL = "DELETE FROM " + DBHelper.TABLE_VOICEMAIL + " WHERE " + COLUNM_VMID + "="+String.valueOf(vmID) + ";";
			// The row is deleted only when the lookup found it.
			dbHelper.execSQL(SQL);
		}
		
		// The file goes after its row. A missing file is skipped, and the result of File.delete is
		// not checked.
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	public void setVMList(List<VoiceMail> vmList) {
	}
	
	public void save(VoiceMail vm) {
	}
	
	public void save1(VoiceMail vm) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_GPHONE_PROXY, dbHelper.getProxyAddr());
		values.put(DBHelper.COLUMN_EXT_NUMBER, dbHelper.getExtNumString());
		values.put(COLUMN_FILE_NAME, vm.getFileName());
		values.put(COLUMN_VM_TYPE, vm.getVmType());
		values.put(COLUMN_VM_RATE, vm.getRate());
		values.put(COLUMN_VM_DURATION, vm.getDuration());
		values.put(COLUMN_VM_TIME, vm.getTime());
		values.put(COLUMN_CALLER_NUMBER, vm.getNumber());
		// Stored as 1 or 0. Readed is not in values, so it is NULL on insert and left as it was on
		// update.
		values.put(COLUMN_DOWNLOADED, vm.isDownloaded());
		values.put(COLUMN_MEMO, "");
		
		// A negative id always inserts. A non-negative id updates the matching row if there is
		// one. Otherwise it inserts, and the new row gets an autoincrement _id rather than
		// vm.getId(), because _id is not in values.
		if (vm.getId() >= 0) {
			String SQL = "SELECT * FROM " + DBHelper.TABLE_VOICEMAIL + " WHERE " + COLUNM_VMID + "=?;";
			String[] idArgs = new String[]{String.valueOf(vm.getId())};
			Cursor cur = dbHelper.query(SQL, idArgs);
			if (cur.moveToFirst()) {
	        	dbHelper.update(DBHelper.TABLE_VOICEMAIL, values, COLUNM_VMID + "=?", idArgs);
	        } else {
	        	dbHelper.save(DBHelper.TABLE_VOICEMAIL, null, values);
	        }
		} else {
			dbHelper.save(DBHelper.TABLE_VOICEMAIL, null, values);
		}
	}
}
