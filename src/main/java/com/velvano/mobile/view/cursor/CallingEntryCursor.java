package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.CallingEntry;

import java.util.List;

public class CallingEntryCursor extends BeanCursor<CallingEntry> {

	public static final String COLUMNS[] = { "Address", "Name", "State",
		"Duration", "_id" };

	public CallingEntryCursor(List<CallingEntry> list ){
		super(list, COLUMNS);
	}

	@Override
	public Object getObject(String columnName) {
		CallingEntry call = getBean();
		if(columnName.equals("_id"))
			return call.getId();
		if(columnName.equals("Address"))
			return call.getNumber();
		if(columnName.equals("Name"))
			return call.getName();
		if(columnName.equals("State"))
			return call.getStatus();
		if(columnName.equals("Duration"))
			return call.getDurationString();
		return null;
	}

}
