package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;

import java.util.List;

public class DirectoryCursor extends BeanCursor<NumberInfo> {

	public static final String COLUMNS[] = { "Memo", "Name", "Activity",
		"Address", "_id" };

	public DirectoryCursor(List<NumberInfo> list ){
		super(list, COLUMNS);
	}

	@Override
	public Object getObject(String columnName) {
		NumberInfo dir = getBean();
		if(columnName.equals("_id"))
			return dir.getId();
		if(columnName.equals("Memo"))
			return dir.getMemo();
		if(columnName.equals("Name"))
			return dir.getName();
		if(columnName.equals("Activity"))
			return dir instanceof Extension ? ((Extension) dir).getActivity() : null;
		if(columnName.equals("Address"))
			return dir.getNumber();
		return null;
	}

}
