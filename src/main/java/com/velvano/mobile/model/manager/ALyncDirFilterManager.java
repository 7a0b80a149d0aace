/*
 * Extends the directory filter manager with one filter per distinct group named in extensions'
 * provisioning arguments. The constructor renames the parent's system filter to "Lync". Each
 * onAddNewSystemUser call adds filters for group names not seen before, skipping "All". clear
 * empties only the group list.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.platform.MobileApp;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ALyncDirFilterManager extends ADirFilterManager {

	MobileApp _app;
	protected Vector _groupFilterList;
	
	public ALyncDirFilterManager(MobileApp app) {
		super(app);
		_app = app;
		_groupFilterList = new Vector();
		//use parents _filterList
		for (Enumeration e =_filterList.elements(); e.hasMoreElements(); ){
			IFilter filter = (IFilter)e.nextElement();
			if(filter.getClass().getName().endsWith("SystemFilter"))
				((SystemFilter)filter).setName("Lync");
		}
	}
	
	@Override
	public void clear(){
		_groupFilterList.removeAllElements();
	}
	
	@Override
	public void onAddNewSystemUser(Extension ext) {
		// Duplicate checks compare group names case-sensitively, while "All" is skipped in any
		// letter case.
		Vector groups = ext.getProvArgsStartsWith("group");
		for (Enumeration e = groups.elements(); e.hasMoreElements();){
			String group = (String)e.nextElement();
			if ( !containsGroupFilter(group) 
					&& !"All".equalsIgnoreCase(group))
				_groupFilterList.addElement(new GroupFilter(group));
		}
	}
	
	/**
	 * True only for a GroupFilter with exactly this name. Any exception during the scan, such as
	 * from a null name, ends it with false.
	 */
	private boolean containsGroupFilter(String groupName){
		 for (Enumeration e = _groupFilterList.elements(); e.hasMoreElements(); ){
			 try {
			 	IFilter filter = (IFilter)e.nextElement();
			 	if ( !((((IFilter)filter).getName()).equals(groupName)) )
					continue;
				if( !filter.getClass().getName().endsWith("GroupFilter"))
					continue;
				return true;
			 } catch (Exception e1) { return false; }
		 }
		return false;
	}

	/**
	 * Accepts an extension when isProvArgsByValue matches the group name; any other NumberInfo is
	 * rejected.
	 */
	protected class GroupFilter implements IFilter{

		public GroupFilter(String name){
			_name = name;
		}
		
		public void setName(String name){ _name = name;}
		@Override
		public String getName() {
			return _name;
		}
		
		@Override
		public String toString(){ return getName(); }
		
		String _name;

		@Override
		public boolean filter(NumberInfo ni) {
			if (ni instanceof Extension) return filter((Extension) ni);
			else return false;
		}

		@Override
		public boolean filter(Extension ext) {
			return ext.isProvArgsByValue(_name);
		}
		
		@Override
		public boolean isStatic(){ return false; }
	}
}
