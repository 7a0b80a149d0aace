/*
 * Presents InstantMessageGroup beans as cursor rows with the four columns in COLUMNS. getObject
 * reads each column from a getter of the bean returned by getBean.
 */
package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.InstantMessageGroup;

import java.util.List;

public class InstanceMessageCursor extends BeanCursor<InstantMessageGroup> {

	public static final String COLUMNS[] = { "Name", "Date", "Memo", "_id" };


	public InstanceMessageCursor(List<InstantMessageGroup> list ){
		super(list, COLUMNS);
	}

	@Override
	public void setList(List<InstantMessageGroup> list) {
		super.setList(list);
	}

	@Override
	public Object getObject(String columnName) {
		InstantMessageGroup imgroup = getBean();
		if(columnName.equals("_id"))
			return imgroup.getId();
		if(columnName.equals("Name"))
			return imgroup.getName();
		// The Date column is filled from getTimeString, not from a date getter.
		if(columnName.equals("Date"))
			return imgroup.getTimeString();
		if(columnName.equals("Memo"))
			return imgroup.getMemo();
		return null;
	}

}
