/*
 * Implemented by HistoryManager: a table name, entry intake and cookie storage.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.NumberInfo;

public interface IDBManager {

	String getTableName();

	void addEntry(NumberInfo ei);

	void setCookie(String cookie, boolean commit2DB);

}
