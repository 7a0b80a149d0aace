/*
 * Maps directory filter indexes 0 to 3 to an icon resource, a menu label, a letter shortcut, a
 * digit shortcut and the filter objects to apply. Any other index yields -1, an empty label,
 * character 0 or an empty vector.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.platform.MobileApp;

import java.util.Vector;

public class LyncDirFilterManager extends ALyncDirFilterManager
{
	
	public LyncDirFilterManager(MobileApp app)
	{
		super(app);
	}

	public int getFilterIconRes(int index)
	{
		int res = -1;
		switch (index)
		{
		case 0:
			res = R.drawable.ic_all;
			break;
		case 1:
			res = R.drawable.ic_contacts;
			break;
		case 2:
			res = R.drawable.ic_extensions;
			break;
		case 3:
			res = R.drawable.ic_filtergroup;
			break;
		}

		return res;
	}

	public String getFilterMenuName(int index)
	{
		String res = "";
		switch (index)
		{
		case 0:
			res = "All";
			break;
		case 1:
			res = "Contact";
			break;
		case 2:
			res = "Lync";
			break;
		case 3:
			res = AndroidApp.instance().context().getString(R.string.dir_menu_filtergroup);
			break;
		}
		return res;
	}

	public char getShortCutAlphaChar(int index)
	{
		char res = 0;
		switch (index)
		{
		case 0:
			res = 'a';
			break;
		case 1:
			res = 'c';
			break;
		case 2:
			res = 'e';
			break;
		case 3:
			res = 'f';
			break;
		}
		return res;
	}

	public char getShortCutNumericChar(int index)
	{
		char res = 0;
		switch (index)
		{
		case 0:
			res = '1';
			break;
		case 1:
			res = '2';
			break;
		case 2:
			res = '3';
			break;
		case 3:
			res = '4';
			break;
		}
		return res;
	}

	public Vector getMenuFilterItems(int index)
	{
		Vector filterItems = new Vector();
		switch (index)
		{
		case 0:
			filterItems.addElement(new AllFilter());
			break;
		case 1:
			filterItems.addElement(new NativeFilter());
			break;
		case 2:
			filterItems.addElement(new SystemFilter());
			break;
		case 3:
			// Index 3 returns the inherited _groupFilterList itself rather than a new vector, so
			// changes made by the caller reach the manager's list.
			filterItems = this._groupFilterList;
			break;
		}

		return filterItems;
	}
}
