package com.velvano.mobile.view.cursor;

import com.velvano.mobile.model.bean.NumberInfo;

import java.util.List;
import java.util.Vector;

public class DirectorySearchCursor extends DirectoryCursor {

	private List<NumberInfo> directoryList;
	private List<NumberInfo> searchList;
	private String filterText = "";

	public DirectorySearchCursor(List<NumberInfo> list ){
		super(list);
		directoryList = list;
		searchList = list;
	}

	public void setDirectoryList(List<NumberInfo> list) {
		directoryList = list;
		updateFilterText(filterText);
	}

	// keeps the names or numbers that contain the typed text, ignoring case
	public void updateFilterText(String text) {
		filterText = text.toLowerCase();
		searchList = new Vector<NumberInfo>();
		if (directoryList != null) {
			for (NumberInfo dir : directoryList) {
				String name = dir.getName() != null ? dir.getName().toLowerCase() : "";
				if (name.indexOf(filterText) >= 0 || dir.getNumber().toLowerCase().indexOf(filterText) >= 0) {
					searchList.add(dir);
				}
			}
		}
		setList(searchList);
		moveToPosition(-1);
	}

	public int findFirst(char letter) {
		for (int i = 0; i < getCount(); i++) {
			String name = searchList.get(i).getName();
			if (name != null && name.length() > 0
					&& Character.toLowerCase(name.charAt(0)) == Character.toLowerCase(letter)) {
				return i;
			}
		}
		return -1;
	}

}
