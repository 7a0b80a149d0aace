/*
 * Opens or creates a private SQLite database, makes sure its four tables exist, and gives the DAO
 * classes thin wrappers for raw queries, statements, inserts and updates. It also holds a proxy
 * address and extension number in memory only. HistoryDAO and VoicemailDAO read these on every
 * call to tag and filter their rows, so changing them switches which account's rows are seen.
 * execSQL catches SQLException and prints it, while query, update and save let database errors
 * reach the caller.
 */
package com.velvano.mobile.persistent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the application database and creates its tables
 * (Settings, VoiceMail, CallHistory, Favorites).
 */
public class DBHelper {

    /** 本地APP版本号 */
    public static final String APP_VERSION = "1.0.0.0";
    /**
     * Name handed to openOrCreateDatabase; a different name opens a separate, empty database file.
     */
    public static final String DB_NAME = "VelvaNoDB1";
    /**
     * Not passed to openOrCreateDatabase here; SettingDAO.get uses it as the default database
     * version before reading stored rows.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_SETTINGS = "Settings";
    /**
     * Key/value store: CfgID takes one of SettingDAO's CFG_ ids, and as the primary key it allows
     * one row per setting.
     */
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE IF NOT EXISTS Settings ("
            + "CfgID integer primary key, "
            + "CfgValue varchar(64))";
    public static final String TABLE_VOICEMAIL = "VoiceMail";
    /**
     * VoicemailDAO filters these rows on GPhoneProxy and ExtNumber and reads vmTime as seconds.
     */
    private static final String CREATE_TABLE_VOICEMAIL = "CREATE TABLE IF NOT EXISTS VoiceMail (_id integer primary key autoincrement, "
            + "GPhoneProxy varchar(32), "
            + "ExtNumber integer, "
            + "vmFileName varchar(256), "	// file path
            + "vmFileSize integer, " // file size
            + "vmType integer, "
            + "vmRate integer, "
            + "vmDuration integer, "// duration
            + "vmTime integer, " // vm time
            + "CallerNumber varchar(64), "	// caller number
            + "Readed boolean, "             // read state
            + "Downloaded boolean, "			// downloaded
            + "Memo varchar(32))";

    public static final String TABLE_CALLHISTORY = "CallHistory";
    /**
     * Rows are scoped per account the same way; HistoryDAO.save writes StartTime and EndTime in
     * seconds.
     */
    private static final String CREATE_TABLE_CALLHISTORY = "CREATE TABLE IF NOT EXISTS CallHistory (_id integer primary key autoincrement, "
            + " GPhoneProxy varchar(32), "
            + "ExtNumber integer, "
            + "CallerNum varchar(32), "
            + "CallerName varchar(64), "
            + "StartTime integer, "
            + "EndTime integer, "
            + "Direction integer, "
            + "ExitState integer, "
            + "ExtCall integer, "
            + "AddressBookID integer, "
            + "Memo varchar(32))";

    public static final String TABLE_FAVORITES = "Favorites";
    /**
     * type holds the boolean as 1 or 0, which FavoriteDAO compares against to tell extensions from
     * contacts.
     */
    private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE IF NOT EXISTS Favorites (_id integer primary key autoincrement,"
            + " number varchar(30),"
            + " type boolean,"
            + " directory_id integer,"
            + " contact_type integer)";

    private SQLiteDatabase db;
    private Context ctx;

    public static final String COLUMN_GPHONE_PROXY = "GPhoneProxy";
    public static final String COLUMN_EXT_NUMBER = "ExtNumber";

    /**
     * Defaults for each new instance until the setters run; nothing in this class stores them.
     */
    private String proxyAddr = "127.0.0.1";
    private int extNum = 0;

    public DBHelper(Context ctx) {
        this.ctx = ctx;
        // The database is opened here, so db is ready before any other method can be called.
        initDB();
    }

    private void initDB() {
        db = ctx.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

        // IF NOT EXISTS makes these safe to run on every start, but an existing table is left as
        // it is, so column changes to these strings do not reach a database that already exists.
        execSQL(CREATE_TABLE_SETTINGS);
        execSQL(CREATE_TABLE_VOICEMAIL);
        execSQL(CREATE_TABLE_CALLHISTORY);
        execSQL(CREATE_TABLE_FAVORITES);
    }

    /**
     * True when sqlite_master lists a table with this exact name, i.e. the cursor has a first row.
     */
    public boolean tableExist(String tableName) {
        String SQL = "select name from sqlite_master where type='table' and name=?";
        Cursor cursor = db.rawQuery(SQL, new String[] {tableName});
        return cursor.moveToFirst();
    }

    /**
     * Failures are only printed, so callers cannot tell whether the statement ran.
     */
    public void execSQL(String SQL) {
        try {
            db.execSQL(SQL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void execSQL(String SQL, Object[] bindArgs) {
        try {
            db.execSQL(SQL, bindArgs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        db.close();
    }

    /**
     * param may be null when SQL has no ? placeholders; the caller owns the returned cursor.
     */
    public Cursor query(String SQL, String[] param) {
        return db.rawQuery(SQL, param);
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long save(String tableName, String nullColumnHack, ContentValues values) {
        return db.insert(tableName, nullColumnHack, values);
    }

    public String getProxyAddr() {
        return proxyAddr;
    }

    public void setProxyAddr(String proxyAddr) {
        this.proxyAddr = proxyAddr;
    }

    public int getExtNum() {
        return extNum;
    }
    /**
     * Selection arguments for rawQuery are strings, so the DAOs bind the extension in this form.
     */
    public String getExtNumString() {
        return String.valueOf(extNum);
    }
    public void setExtNum(int extNum) {
        this.extNum = extNum;
    }
}
