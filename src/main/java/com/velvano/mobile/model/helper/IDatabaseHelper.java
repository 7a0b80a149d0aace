/*
 * Declares the per-user database contract and its schema text: SQL_CREATE_NUMBER_INFO opens a
 * column list shared by every entry table and ends with a comma, and each class-specific string
 * supplies the remaining columns and the closing parenthesis, so they form valid SQL only when
 * joined after a "CREATE TABLE name " prefix.
 */
package com.velvano.mobile.model.helper;

import com.velvano.mobile.model.bean.NumberInfo;

public interface IDatabaseHelper
{
	String DB_NAME = "MM.db";
	int DB_VERSION = 2;
	/**
	 * Loading matches columns to declared field names by name, so a class-specific column is
	 * filled only if a field of the same name exists; AUTOINCREMENT gives rows inserted without
	 * _id increasing ids.
	 */
	final static String SQL_CREATE_NUMBER_INFO = "(_id INTEGER PRIMARY KEY ASC AUTOINCREMENT, uid TEXT, addrType INTEGER, address TEXT, "
			+ "fmtname TEXT, firstName TEXT, lastName TEXT, memo TEXT, ";
	final static String SQL_CREATE_EXTENSION = "type INTEGER, subType INTEGER, department TEXT, emailAddress TEXT, "
			+ "mobile TEXT, work TEXT, provArgs TEXT )";
	final static String SQL_CREATE_CALLHISTORY = "startTime INTEGER, endTime INTEGER, duration INTEGER, "
			+ "callDirection INTEGER, callCount INTEGER, contactId INTEGER, extType INTEGER " + ")";
	final static String SQL_CREATE_VOICEMAIL = "vmType INTEGER, vmDuration INTEGER, vmTime INTEGER, "
			+ "vmRate INTEGER, downloaded INTEGER, vmFileName TEXT, vmDurationSeconds INTEGER, isConfidential INTEGER)";
	final static String SQL_CREATE_FAVORITE = "contactId INTEGER, extNumber INTEGER, extType INTEGER)";
	final static String SQL_CREATE_COOKIE = "CREATE TABLE Cookie (catalog TEXT PRIMARY KEY ASC, cookie TEXT)";

	String getDBOwner();

	/**
	 * 读取数据库中所有Entries（包括Me）到各自的DBManager中。
	 */
	boolean loadFromDB();

	boolean loadFromDB(Class clazz);

	void insertObject(NumberInfo ni);

	void updateObject(NumberInfo ni);

	void removeObject(NumberInfo ni);

	void removeObject(Class clazz, int id);

	void removeObject(Class clazz, String uid);

	void saveCookie(Class clazz, String cookie);
}
