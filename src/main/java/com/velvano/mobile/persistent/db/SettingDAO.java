/*
 * Maps a Settings bean to the key/value Settings table, with one row per CFG_ id. get starts from
 * DBHelper's DB_VERSION and APP_VERSION as defaults, then overwrites fields from each stored row
 * and ignores ids it does not know. save writes all seven ids through setConfig. setConfig updates
 * a row that already exists or inserts one that does not.
 */
package com.velvano.mobile.persistent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velvano.mobile.model.bean.Settings;

public class SettingDAO {
	
	/** 所要配置的参数的标识符*/
	private static final String COLUMN_CFGID = "CfgID";
	/** 所要配置的参数的标识值 */
	private static final String COLUMN_CFGVALUE = "CfgValue";
	
	/** 数据库版本号 */
	private static final int CFG_DB_VERSION = 0;
	/** 程序版本号 */
	private static final int CFG_APP_VERSION = 1;
	/** 以IP地址或域名等形式表示的诸如账号的代理服务器地址 */
	private static final int CFG_SERVER_IPADDR = 2;
	/** 诸如账号的分机号码*/
	private static final int CFG_EXT_NUMBER = 3;
	/** 诸如账号的分机密码*/
	private static final int CFG_EXT_PASSWORD = 4;
	/** 诸如来电时使用的手机号码*/
	private static final int CFG_PHONE_NUMBER = 5;
	/**
	 * The ids 0 to 6 are the stored CfgID keys; renumbering them would read existing rows into the
	 * wrong fields.
	 */
	private static final int CFG_TRUNK_NUMBER = 6;

	private DBHelper dbHelper;
	
	public SettingDAO(Context ctx, DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public void close() {
	}
	
	public Settings get() {
		Settings setting = new Settings();
		setting.setDbVersion(DBHelper.DB_VERSION);
		setting.setAppVersion(DBHelper.APP_VERSION);
		
		String SQL = "SELECT * FROM " + DBHelper.TABLE_SETTINGS + ";";
		Cursor cur = dbHelper.query(SQL, null);
		while (cur.moveToNext()) {
			// Column 0 is CfgID and column 1 is CfgValue, following the CREATE TABLE order that
			// SELECT * returns.
			int cfgID = cur.getInt(0);
			String cfgVale = cur.getString(1);
			switch (cfgID) {
				case CFG_DB_VERSION:
					// Integer.parseInt throws NumberFormatException if the stored text is null or
					// not a decimal integer; the extension number below is parsed the same way.
					setting.setDbVersion(Integer.parseInt(cfgVale));
					break;
				case CFG_APP_VERSION:
					setting.setAppVersion(cfgVale);
					break;
				case CFG_SERVER_IPADDR:
					setting.setServerAddress(cfgVale);
					break;
				case CFG_EXT_NUMBER:
					setting.setExtNum(Integer.parseInt(cfgVale));
					break;
				case CFG_EXT_PASSWORD:
					setting.setPassword(cfgVale);
					break;
		        case CFG_PHONE_NUMBER:
		        	setting.setCellNumber(cfgVale);
		        	break;
		        case CFG_TRUNK_NUMBER:
		        	setting.setPBXPortal(cfgVale);
					break;
				default:
					break;
			}
		}
		cur.close();
		
		return setting;
	}
	
	public void save(Settings setting) {
		// Numbers are stored as text, e.g. extension 204 becomes "204", which get parses back.
		setConfig(CFG_DB_VERSION, String.valueOf(setting.getDbVersion()));
		setConfig(CFG_APP_VERSION, setting.getAppVersion());
		setConfig(CFG_SERVER_IPADDR, setting.getServerAddress());
		setConfig(CFG_EXT_NUMBER, String.valueOf(setting.getExtNum()));
		setConfig(CFG_EXT_PASSWORD, setting.getPassword());
		setConfig(CFG_PHONE_NUMBER, setting.getCellNumber());
		setConfig(CFG_TRUNK_NUMBER, setting.getPBXPortal());
	}
	
	/**
	 * 执行插入或更新操作
	 */
	public long setConfig(int cfgId, String cfgValue) {
		// The return value depends on the branch. An update returns the rows changed, normally 1.
		// An insert returns the new rowid, which equals cfgId because CfgID is an integer primary
		// key, or -1 on failure. So setConfig(3, "204") returns 3 the first time and 1 afterwards.
		ContentValues values = new ContentValues();
        values.put(COLUMN_CFGID, cfgId);
        values.put(COLUMN_CFGVALUE, cfgValue);
        
        String SQL = "SELECT * FROM " + DBHelper.TABLE_SETTINGS + " WHERE " + COLUMN_CFGID + "=?;";
        String[] idArgs = new String[]{String.valueOf(cfgId)};
        Cursor cur = dbHelper.query(SQL, idArgs);
        if (cur.moveToFirst()) {
        	int count = dbHelper.update(DBHelper.TABLE_SETTINGS, values, COLUMN_CFGID + "=?", idArgs);
        	return count;
        } else {
        	long id = dbHelper.save(DBHelper.TABLE_SETTINGS, null, values);
        	return id;
        }
	}
}
