/*
 * Keeps two parallel lists of numeric ids and display labels, filled by add and emptied by reset.
 */
package com.velvano.mobile.model.bean;

import java.util.Vector;

public class AATable {
	private Vector mIdList = new Vector();
	private Vector mNameList = new Vector();
	
	public AATable() {
	}
	
	public void reset() {
		mIdList.removeAllElements();
		mNameList.removeAllElements();
	}
	
	public void add(int aaId, String aaName) {
		// The label shows the id plus one, then the name if one is given; add(0, "Main") stores id
		// 0 with label "1 Main".
		String aaString = String.valueOf(aaId+1);
		if (aaName != null && aaName.length() > 0) {
			aaString += " " + aaName;
		}
		mIdList.addElement(new Integer(aaId));
		mNameList.addElement(aaString);
	}
	
	public int getCount() {
		return mIdList.size();
	}
	
	public int getAAId(int pos) {
		if (pos >= 0 && pos < mIdList.size()) {
			Integer id = (Integer)mIdList.elementAt(pos);
			return id.intValue();
		} else {
			// Out-of-range positions give 0, the same result as a stored id of 0.
			return 0;
		}
	}
	
	public String[] getAANames() {
		String[] nameArray = new String[mNameList.size()];
		mNameList.copyInto(nameArray);
		return nameArray;
	}
}
