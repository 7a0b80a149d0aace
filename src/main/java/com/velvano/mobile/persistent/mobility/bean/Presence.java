/*
 * Describes one presence state by code, display name and icon. A shared static table of such
 * states is exposed through getPresenceTable.
 */
package com.velvano.mobile.persistent.mobility.bean;

import com.velvano.mobile.model.bean.ActivityTable;

public class Presence implements ActivityTable.Activity
{
	private String _presenceCode;

	private String _presenceName;
	
	private int _presenceIcon;
	
	/**
	 * Public and null until some code assigns it; getPresenceTable returns this same array, not a
	 * copy.
	 */
	public static Presence[] presences = null;
	public static Presence[] getPresenceTable()
	{
		return presences;
	}

	/**
	 * Leaves the icon at 0 until setIcon is called.
	 */
	public Presence(String presenceCode, String presenceName)
	{
		_presenceCode = presenceCode;
		_presenceName = presenceName;
	}

	public Presence(String presenceCode, String presenceName, int presenceIcon)
	{
		_presenceCode = presenceCode;
		_presenceName = presenceName;
		_presenceIcon = presenceIcon;
	}
	
	/**
	 * Returns the display name when full is true and the short code otherwise.
	 */
	@Override
	public String getName(boolean full)
	{
		return full ? _presenceName : _presenceCode;
	}
	
	public int getIcon()
	{
		return _presenceIcon;
	}
	
	public void setIcon(int icon)
	{
		_presenceIcon = icon;
	}
}
