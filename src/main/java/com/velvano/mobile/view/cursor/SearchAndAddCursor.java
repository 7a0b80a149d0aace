/*
 * Presents CLID beans as cursor rows, mapping _id to the user id and Address and Display to their
 * own getters.
 */
package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.CLID;

import java.util.List;

public class SearchAndAddCursor extends BeanCursor<CLID> {
	

	public static final String COLUMNS[] = { "_id", "Address", "Display"};
	
	public SearchAndAddCursor(List<CLID> list ){
		super(list, COLUMNS);
	}

	@Override
	public Object getObject(String columnName) {
		CLID mUsers = getBean();
		if(columnName.equals("_id"))
			return mUsers.getUserId();
		if(columnName.equals("Address"))
			return mUsers.getAddress();
		if(columnName.equals("Display"))
			return mUsers.getDisplay();
		// Unknown column names yield an empty string rather than null.
		return "";
	}
}
