package com.velvano.mobile.view;

import android.app.Activity;

// the presence menu that ATGNListActivity builds: its rows are given to the listener by menu id
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		public void onClick(int menuId);
	}

	private Activity parentActivity;
	private int dialogId;
	private int listHeight;
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		parentActivity = parent;
		dialogId = id;
	}

	public void setListHeight(int height) {
		listHeight = height;
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}
}
