/*
 * Presents a list of CallHistory beans as cursor rows with the six columns in COLUMNS. getObject
 * resolves one column of the current row through the matching getter of the bean returned by
 * getBean.
 */
package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.CallHistory;

import java.util.List;

public class HistoryCursor extends BeanCursor<CallHistory> {
	
	public static final String COLUMNS[] = { "Direction", "Name", "Address",
		"Date", "TIME", "_id" };
	
	public HistoryCursor(List<CallHistory> list ){
		super(list, COLUMNS);
	}



	@Override
	public Object getObject(String columnName) {
		CallHistory mCallHistory = getBean();
		
		// Names are compared case-sensitively, so "TIME" must match the entry in COLUMNS exactly.
		if(columnName.equals("_id"))
			return mCallHistory.getId();
		if(columnName.equals("Address"))
			return mCallHistory.getNumber();
		if(columnName.equals("Name"))
			return mCallHistory.getName();
		if(columnName.equals("Date"))
			return mCallHistory.getDateString();
		if(columnName.equals("TIME"))
			return mCallHistory.getTimeString();
		if(columnName.equals("Direction"))
			return mCallHistory.getCallDirection();

		return null;
	}

}
