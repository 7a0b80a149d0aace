/*
 * Presents Presence beans as cursor rows whose icon and text columns are read from each bean in
 * getObject.
 */
package com.velvano.mobile.view.cursor;

import com.velvano.mobile.persistent.mobility.bean.Presence;

import java.util.List;

public class PresenceCursor extends BeanCursor<Presence> {

	public static final String ICON = "presenceIcon";
	public static final String PRESENCETEXT = "presenceText";

	public static final String COLUMNS[] = {ICON, PRESENCETEXT ,"_id"};
	
	public PresenceCursor(List<Presence> list ){
		super(list, COLUMNS);
	}
	@Override
	public void setList(List<Presence> list) {
		super.setList(list);
	}

	@Override
	public Object getObject(String columnName) {
		Presence presence = getBean();
		if(columnName.equals(ICON))
			return presence.getIcon();
		// getName is called with true for the text column; the _id column is listed in COLUMNS but
		// not matched here, so it yields null.
		if(columnName.equals(PRESENCETEXT))
			return presence.getName(true);
		return null;
	}

}
