/*
 * Stores NumberInfo entries in a per-user SQLite database, with one table per entry class named by
 * the class's simple name, a ME table for the user's own extension, and a Cookie table keyed by
 * table name. Loading reads every row, rebuilds it as an object through reflection in loadObject,
 * and hands it to the IDBManager that the app returns for that table, after restoring that table's
 * cookie. Writing turns an entry into ContentValues through getDBFields and reflection, then
 * inserts or replaces it; deletes and cookie saves run as SQL strings through execSQL. Each public
 * operation is synchronized, and it opens and closes the database itself.
 */
package com.velvano.mobile.model.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.CallHistory;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Favorite;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.bean.NumberInfoHelper;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.model.manager.IDBManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * 使用sqLite存储NumberInfo，每登录用户生成一数据库。
 * 不同类有不同的table，每个Table以entry(即NumberInfo)为记录单位。
 */
public class DatabaseHelper extends SQLiteOpenHelper implements IDatabaseHelper
{ 
	/**
	 * Source of the user settings, the per-table DB managers, the user's own extension and the
	 * call manager.
	 */
	AndroidApp _app;
	/**
	 * User ID, which is also the prefix of the database file name.
	 */
	String _owner;	
	/**
	 * Cleared in onCreate and set in onOpen; both load methods return false without reading when
	 * it is false.
	 */
	boolean _existed = true;
	
	/**
	 * The file name is the user ID followed by DB_NAME, e.g. user "1001" opens "1001MM.db";
	 * because the version is DB_VERSION, an older version-1 file goes through onUpgrade.
	 */
	public DatabaseHelper(AndroidApp self)
	{
		super(self.context(),
				self.getSettings().getUserID() + DB_NAME,
				null, DB_VERSION);
		_app = self;
		_owner = self.getSettings().getUserID();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Each statement joins the shared column prefix, which leaves the parenthesis open and
		// ends in a comma, with a class-specific suffix that closes it; ME uses Extension's
		// columns because it holds an Extension.
		db.execSQL("CREATE TABLE ME " + SQL_CREATE_NUMBER_INFO + SQL_CREATE_EXTENSION);
		db.execSQL("CREATE TABLE Extension " + SQL_CREATE_NUMBER_INFO + SQL_CREATE_EXTENSION);
		db.execSQL("CREATE TABLE CallHistory " + SQL_CREATE_NUMBER_INFO + SQL_CREATE_CALLHISTORY) ;
		db.execSQL("CREATE TABLE VoiceMail " + SQL_CREATE_NUMBER_INFO + SQL_CREATE_VOICEMAIL) ;
		db.execSQL("CREATE TABLE Favorite " + SQL_CREATE_NUMBER_INFO + SQL_CREATE_FAVORITE) ;
		db.execSQL(SQL_CREATE_COOKIE );
		
		Utils.i("Created database and tables for " + _owner );
		_existed = false;
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		_existed = true;
		Utils.i("Opened exist database and tables for " + _owner );
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the version 1 to 2 step is handled, and it adds the ME table; any other pair of
		// versions leaves the schema as it is.
		if (oldVersion==1 && newVersion==2) 
		{
			db.execSQL("CREATE TABLE ME " + SQL_CREATE_NUMBER_INFO + SQL_CREATE_EXTENSION) ;
			Utils.i("Upgrade database v1-v2 and tables for " + _owner );
		}
	}
	
	public void closeDB()
	{
		// getWritableDatabase may open or create the file just so it can be closed.
		SQLiteDatabase db = getWritableDatabase();
		db.close() ;
	}

	@Override
	public String getDBOwner ()
	{
		return _owner;
	}
	/**
	 * 读取数据库中所有Entries（包括Me）到各自的DBManager中。
	 */
	@Override
	public synchronized boolean loadFromDB()  //持续锁，不进行其他操作
	{
		SQLiteDatabase db = null;
		try{
			db = getReadableDatabase();
		}catch (SQLiteException ex){
			Utils.e("Open Database failed! " + ex.getMessage(), ex);
		}
		// A database that could not be opened, or one flagged as not existing, yields false
		// without touching any manager.
		if(!_existed || db==null) 
		{
			if(db!=null)	db.close();
			return false;
		}
		boolean ret = false;
		try
		{
			// An exception in any table stops the loads after it and returns false, but entries
			// already added to managers stay there.
			loadMeFromDB(db);
			loadFromDB(db, Extension.class);
			loadFromDB(db, CallHistory.class);
			loadFromDB(db, VoiceMail.class);
			loadFromDB(db, Favorite.class);
			
			ret = true;
		}
		catch (Exception ex)
		{
			ret = false;
			Utils.e("Load from Database failed! " + ex.getMessage(), ex);
		}
		finally
		{
			if (db != null)	try
			{
				db.close();
			}
			catch (Exception eex)
			{
				Utils.e("Close Database failed! " + eex.getMessage(), eex);
			}
		}
		
		return ret;
	}
	
	@Override
	public synchronized boolean loadFromDB(Class clazz)  //持续锁，不进行其他操作
	{
		SQLiteDatabase db = null;
		try{
			db = getReadableDatabase();
		}catch (SQLiteException ex){
			Utils.e("Open Database failed! " + ex.getMessage(), ex);
		}
		if(!_existed || db==null) 
		{
			if(db!=null)	db.close();
			return false;
		}
		boolean ret = false;
		try
		{
			ret = loadFromDB(db, clazz);
			
		}
		catch (Exception ex)
		{
			ret = false;
			Utils.e("Load from Database failed! " + ex.getMessage(), ex);
		}
		finally
		{
			if (db != null)	try
			{
				db.close();
			}
			catch (Exception eex)
			{
				Utils.e("Close Database failed! " + eex.getMessage(), eex);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns false when no manager is registered under the table name or the table has no rows;
	 * any row makes it true, even if that row could not be built and was skipped.
	 */
	boolean loadFromDB(SQLiteDatabase db, Class clazz) 
	{	
		if (db == null) return false;
		boolean ret = false;
		Utils.i("Load DB Objects for "+ clazz);
		// e.g. com.velvano.mobile.model.bean.CallHistory maps to table "CallHistory", which is
		// also the manager key and the cookie catalog.
		String table = getTableName(clazz);
		IDBManager dbmanager = _app.getDBManager(table);
		if (dbmanager == null)
			return ret;
		//get and restore cookie
		Cursor cursor = db.query("Cookie", new String[]{"cookie"}, "catalog==?", new String[]{table}, null, null, null);
		if (cursor.moveToNext())
		{
			String cookie = cursor.getString(0);
			// The cookie is restored before the entries are added.
			dbmanager.setCookie(cookie, false);
			Utils.i("Load Cookie of "+table+" as " + cookie );
		}
		//get and restore entry list
		cursor = db.query(table, null, null, null, null, null, null);
		while(cursor.moveToNext())
		{
			ret = true;
			NumberInfo entry = loadObject(clazz, cursor);
			if (entry==null)	continue;
			dbmanager.addEntry(entry);
			Utils.i("Load DB Object " + entry.getClass() + "@_id="+entry.getId() );
		}
		return ret;
	}
	
	/**
	 * Reads only the first ME row as an Extension, resets its id to 0, copies it into the app's
	 * own extension, and sets the call manager's line to that extension's CLID; it returns true
	 * once a row exists, even if the object could not be built.
	 */
	boolean loadMeFromDB(SQLiteDatabase db)
	{
		if (db == null)	return false;
		boolean ret = false;
		Utils.i("Load DB Objects for Me!");
		Cursor cursor = db.query("ME", null, null, null, null, null, null);
		if (cursor.moveToNext())
		{
			ret = true;
			NumberInfo entry = loadObject(Extension.class, cursor);
			if(entry==null)	return ret;
			entry.setId(0);
			_app.myExt().updateFrom((Extension)entry, false);
			_app.getCallManager().setMyLine(_app.myExt().getCLID());
			Utils.i("Load DB Object ME@_id="+entry.getId() );
		}
		return ret;
	}
	
	/**
	 * Returns null only when the no-argument constructor is missing or throws; a private
	 * constructor also works because it is made accessible.
	 */
	@SuppressWarnings("unchecked")
	private NumberInfo loadObject(Class clazz, Cursor cursor)
	{
		NumberInfo ni = null;
		try{
			Constructor cons = clazz.getDeclaredConstructor();
			cons.setAccessible(true);
			ni = (NumberInfo)cons.newInstance();
		}catch (Exception e)
		{
			Utils.e("Load "+clazz.getName()+" Failed! " + e.getMessage(), e);
			return ni;
		}
		// get and restore entry
		int ci;	
		// The base NumberInfo columns are copied through setters, and only when the cursor has a
		// column of that name.
		ci = cursor.getColumnIndex("_id");
		if (ci!=-1)
			ni.setId(cursor.getInt(ci));
		ci = cursor.getColumnIndex("uid");
		if (ci!=-1)
			ni.setUID(cursor.getString(ci));
		ci = cursor.getColumnIndex("addrType");
		if (ci!=-1)
			ni.setNumberType(cursor.getInt(ci));
		ci = cursor.getColumnIndex("address");
		if (ci!=-1)
			ni.setAddress(cursor.getString(ci));
		ci = cursor.getColumnIndex("firstName");
		if (ci!=-1)
			ni.setFirstName(cursor.getString(ci));
		ci = cursor.getColumnIndex("lastName");
		if (ci!=-1)
			ni.setLastName(cursor.getString(ci));
		ci = cursor.getColumnIndex("fmtname");
		if (ci!=-1)
			ni.setFormattedName(cursor.getString(ci));
		ci = cursor.getColumnIndex("memo");
		if (ci!=-1)
			ni.setMemo(cursor.getString(ci));
		
		// getDeclaredFields returns only the fields declared on clazz itself, so a column fills a
		// field only if one of the same name is declared there; static and final fields are
		// skipped.
		Field fields[] = clazz.getDeclaredFields();
		Field.setAccessible(fields, true);
		for (int i=0;i<fields.length;i++)
		{
			int modif = fields[i].getModifiers();	//Final, Static 
			if (Modifier.isFinal(modif) || Modifier.isStatic(modif)) continue;
			
			ci = cursor.getColumnIndex(fields[i].getName());
			if (ci==-1)	continue;
			
			try
			{
				// The checks run in order: an int column that is non-zero becomes true; a field
				// whose type is a supertype of String, such as Object, takes the String branch; a
				// Hashtable field is parsed with String2HT; other types are left unset.
				if (fields[i].getType().isAssignableFrom(boolean.class))	
				{
					boolean z = cursor.getInt(ci)==0? false:true;
					fields[i].setBoolean(ni, z);
				} 
				else if (fields[i].getType().isAssignableFrom(int.class))	
				{
					fields[i].setInt(ni, cursor.getInt(ci));
				}
				else if (fields[i].getType().isAssignableFrom(String.class))
				{
					fields[i].set(ni, cursor.getString(ci));
				}
				else if (fields[i].getType().isAssignableFrom(Hashtable.class))
				{
					String vs = cursor.getString(ci);
					Hashtable values = NumberInfoHelper.String2HT(vs);
					fields[i].set(ni, values);
				}
			}
			catch (Exception ex)
			{
				// A failed field is logged and skipped, and the rest of the object is still
				// loaded.
				if (ni!=null)
					Utils.e("Load "+clazz.getName()+ni.getUID()+" Failed! " + ex.getMessage(), ex);
				else
					Utils.e("Load "+clazz.getName()+" Failed! " + ex.getMessage(), ex);
			}
		}
		return ni;
	}
	
	private String getTableName(NumberInfo ni)
	{
		// An Extension whose CLID equals the app's own CLID is written to ME, not to the Extension
		// table.
		if (ni instanceof Extension && ni.getCLID().equals(_app.myExt().getCLID()))
			return "ME";
		else return getTableName(ni.getClass());
	}
	
	private String getTableName(Class clazz)
	{
		String name = clazz.getName();
		// Keeps the text after the last dot, e.g. "...bean.Favorite" gives "Favorite"; a nested
		// class would keep its Outer$Inner form.
		String table = name.substring(name.lastIndexOf('.') + 1);
		return table;
	}
	
	private ContentValues getSQLValues(NumberInfo ni, boolean replace)
	{
		// Relies on getDBFields order: the first eight names take the id, UID, number type,
		// address, name, first name, last name and memo, and every later name must be a field
		// declared on the entry's class.
		String[] fields = ni.getDBFields();
		
		int i=0;
	     ContentValues values = new ContentValues(fields.length);
	     
	     try
	     {
	    	 // The id is written for every replace, for every VoiceMail, and for an Extension with
	    	 // a non-zero id; otherwise its slot is skipped so AUTOINCREMENT assigns one, e.g. a
	    	 // new CallHistory insert omits _id.
	    	 if (replace || ni instanceof VoiceMail || ni instanceof Extension && ni.getId() != 0)		values.put(fields[i++], Integer.toString(ni.getId()));
	    	 else i++;	// skip _id
	    	 values.put(fields[i++], ni.getUID()) ;
		     values.put(fields[i++], Integer.toString(ni.getNumberType()));
		     values.put(fields[i++], ni.getAddress());
		     values.put(fields[i++], ni.getName());
		     values.put(fields[i++], ni.getFirstName());
		     values.put(fields[i++], ni.getLastName());
		     values.put(fields[i++], ni.getMemo());
	     }
	     catch (Exception ex)
	     {
	    	 // i has already moved past the slot whose getter threw, so fields[i-1] names it, and
	    	 // the loop below resumes at the next name.
	    	 Utils.e("getSQLValues "+ni.getClass().getName()+"."+fields[i-1]+" Failed! " + ex.getMessage(), ex);
	     }
	     // A missing or inaccessible field is logged and its column omitted; a null value is
	     // stored as SQL NULL, and a boolean as "1" or "0" to match how loadObject reads it back.
	     for(;i<fields.length;i++)
	     {
	    	 try
			 {
				Field field = ni.getClass().getDeclaredField(fields[i]);
				int modif = field.getModifiers(); 
				if (Modifier.isFinal(modif) || Modifier.isStatic(modif)) continue;
				field.setAccessible(true);
	    		 Object value = field.get(ni);
	    		 String vs; 
	    		 if (value != null)	{
	    		 	if (field.getType().isAssignableFrom(Hashtable.class))
	    		 		vs = NumberInfoHelper.HT2String((Hashtable) value);
	    		 	else if (field.getType().isAssignableFrom(boolean.class))
	    		 	{	//sql boolean is stored as int
	    		 		vs = ((Boolean)value)? "1":"0";
	    		 	}
	    		 	else vs = value.toString();
	    		 	
	    		 	values.put(fields[i], vs);
	    		 }
	    		 else	
	    			 values.putNull(fields[i]);
	    	 }
	    	 catch (Exception ex)
		     {
	    		 Utils.e("getSQLValues "+ni.getClass().getName()+"."+fields[i]+" Failed! " + ex.getMessage(), ex);
		     }
	     }
	         
	     return values;
	}
	
	@Override
	public synchronized void insertObject(NumberInfo ni)
	{
		ContentValues values = getSQLValues(ni, false);
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// SQLiteDatabase.insert returns -1 rather than throwing when the row is not added, and
			// that value is then set as the entry's id.
			int row = (int) db.insert(getTableName(ni), null, values);
			Utils.i("Inserted DB object " + getTableName(ni) + "@_id="+ni.getId() + " at row " + row);
			ni.setId(row);
		}
		catch (SQLException ex)
		{
			Utils.e("Inserted " + getTableName(ni) + " failed! " + ex.getMessage(), ex);
		}
		finally
		{
			if (db != null)	try
			{
				db.close();
			}
			catch (Exception ex)
			{
				Utils.e("Close Database failed! " + ex.getMessage(), ex);
			}
		}
	}
	
	@Override
	public synchronized void updateObject(NumberInfo ni)
	{
		ContentValues values = getSQLValues(ni, true);
		SQLiteDatabase db = null;
		try	{
			db = getWritableDatabase();
			// replace acts as INSERT OR REPLACE; because _id is always included, it overwrites the
			// row with that id or adds one with that id, and the entry's id is left unchanged.
			int row = (int) db.replace(getTableName(ni), null, values);
			Utils.i("Replaced DB object " + getTableName(ni) + "@_id="+ni.getId() + " at row " + row);
		} catch (SQLException  ex) {
			Utils.e("Replaced "+ getTableName(ni) +" failed! " + ex.getMessage(), ex);
		} finally {
			if (db != null)	try {
				db.close();
			} catch (Exception ex)
			{
				Utils.e("Close Database failed! " + ex.getMessage(), ex);
			}
		}
	}
	
	@Override
	public synchronized void removeObject(NumberInfo ni)
	{
		// The table is chosen as in getTableName(NumberInfo), so the user's own extension is
		// deleted from ME.
		String sql = "DELETE FROM " + getTableName(ni) + " WHERE _id ==" + ni.getId();
		execSQL(sql);
		Utils.i("Deleted DB object " + ni.getClass() + "@_id=" + ni.getId());
	}
	
	@Override
	public synchronized void removeObject(Class clazz, int id)
	{
		String sql = "DELETE FROM " + getTableName(clazz) + " WHERE _id ==" +id;
		execSQL(sql);
		Utils.i("Deleted DB object " + clazz + "@_id=" + id);
	}
	
	@Override
	public synchronized void removeObject(Class clazz, String uid)
	{
		// The uid is put inside a quoted literal after escaping.
		String sql = "DELETE FROM " + getTableName(clazz) + " WHERE uid =='" + escapeSQL(uid) + "'";
		execSQL(sql);
		Utils.i("Deleted DB object " + clazz + "@uid=" + uid);
	}
	
	@Override
	public synchronized void saveCookie(Class clazz, String cookie)
	{
		// The catalog is the table name, the same key loadFromDB queries when restoring cookies.
		saveCookie(getTableName(clazz), cookie);
	}
	
	public synchronized void saveCookie(String catalog, String cookie)
	{
		// catalog is the Cookie primary key, so REPLACE keeps one cookie per catalog.
		String sql = "REPLACE INTO Cookie (catalog, cookie) VALUES ('" + escapeSQL(catalog) + "', '" + escapeSQL(cookie) + "' )";
		execSQL(sql);
		Utils.i("Replaced Cookie of " + catalog + " to " + cookie);
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSQL(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * SQL errors are logged and not rethrown, so callers cannot tell whether the statement took
	 * effect.
	 */
	protected void execSQL(String sql)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			db.execSQL(sql);
		}
		catch (SQLException ex)
		{
			Utils.e("ExecSQL failed! " + sql + " : " + ex.getMessage(), ex);
		}
		finally
		{
			if (db != null)	try
			{
				db.close();
			}
			catch (Exception ex)
			{
				Utils.e("Close Database failed! " + ex.getMessage(), ex);
			}
		}
	}
}
