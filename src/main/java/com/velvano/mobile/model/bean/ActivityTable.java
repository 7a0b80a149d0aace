/*
 * Holds one static array of Activity objects indexed by id and shared by every caller.
 * setActivityCount replaces any earlier table; until it runs, the getters give an empty string and
 * setActivity does nothing. Out-of-range ids also give an empty string.
 */
package com.velvano.mobile.model.bean;

public class ActivityTable {
	private static Activity[] activityTable;

	public ActivityTable() {
	}
	
	public static void setActivityCount(int count) {
		activityTable = new Activity[count];
	}
	
	public static Object getActivity(int activityId) {
		if (activityTable != null && activityId >= 0 && activityId < activityTable.length) {
			return activityTable[activityId];
		}
		return "";
	}
	
	public static String getActivityName(int activityId, boolean fullName) {
		if (activityTable != null && activityId >= 0 && activityId < activityTable.length) {
			// An in-range slot must already have been filled by setActivity, because the entry is
			// dereferenced here.
			return activityTable[activityId].getName(fullName);
		}
		return "";
	}
	
	public static void setActivity(int activityId, Activity activity) {
		if (activityTable != null && activityId >= 0 && activityId < activityTable.length && activity != null) {
			activityTable[activityId] = activity;
		}
	}
	
	public static Activity[] getActivityTable() {
		return activityTable;
	}
	
	public static interface Activity {
		String getName(boolean fullName);
	}
	
	public static class BaseActivity implements Activity{
		String name;
		public BaseActivity(String actname) {
			name = actname;
		}
		
		public String getName(boolean fullName) {
			// A null name always gives ""; "Default" or "Personal", in any case, give "" unless
			// fullName is true.
			return name == null || (name.equalsIgnoreCase("Default") || name.equalsIgnoreCase("Personal")) && !fullName? "":name;
		}

		public String toString() {
			return getName(true);
		}
	}

}
