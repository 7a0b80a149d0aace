package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.Favorite;

import java.util.List;

public class FavoriteCursor extends BeanCursor<Favorite> {

	public static final String COLUMNS[] = { "Memo", "Name", "Activity",
		"State", "_id" };

	public FavoriteCursor(List<Favorite> list ){
		super(list, COLUMNS);
	}

	@Override
	public Object getObject(String columnName) {
		Favorite fav = getBean();
		if(columnName.equals("_id"))
			return fav.getId();
		if(columnName.equals("Memo"))
			return fav.getMemo();
		if(columnName.equals("Name"))
			return fav.getName();
		if(columnName.equals("Activity"))
			return fav.getActivity();
		if(columnName.equals("State"))
			return fav.getState();
		return null;
	}

}
