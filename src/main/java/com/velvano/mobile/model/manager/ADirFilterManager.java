/*
 * Holds the list of directory filters, seeded with three that accept every NumberInfo and every
 * Extension, and leaves each filter's icon, shortcut keys, menu name and menu items to subclasses,
 * looked up by an index. getFilterList returns the live Vector, so changes a caller makes to it
 * show up here.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.platform.MobileApp;

import java.util.Vector;

public abstract class ADirFilterManager {
	private MobileApp _app;
	protected Vector _filterList;

	public ADirFilterManager(MobileApp app) {
		_app = app;
		_filterList = new Vector();
		// The All, native and system filters take positions 0, 1 and 2 in that order.
		_filterList.addElement(new AllFilter());
		_filterList.addElement(new NativeFilter());
		_filterList.addElement(new SystemFilter());
	}

	public MobileApp app() {
		return _app;
	}

	public Vector getFilterList() {
		return _filterList;
	}

	/**
	 * Does nothing in this class.
	 */
	public void clear() {
	}

	public abstract int getFilterIconRes(int index);

	public abstract char getShortCutAlphaChar(int index);

	public abstract char getShortCutNumericChar(int index);

	public abstract String getFilterMenuName(int index);
	
	public abstract Vector getMenuFilterItems(int index);
	
	public abstract void onAddNewSystemUser(Extension user);

	public class AllFilter implements IFilter {
		/**
		 * Fixed name with no setter, unlike the other two filters.
		 */
		String _name = "All";

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public String toString() {
			return getName();
		}

		@Override
		public boolean filter(NumberInfo ni) {
			return true;
		}

		@Override
		public boolean filter(Extension nt) {
			return true;
		}

		@Override
		public boolean isStatic() {
			return true;
		}
	}

	public class NativeFilter implements IFilter {
		String _name = "Contact";

		@Override
		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return getName();
		}

		@Override
		public boolean filter(NumberInfo ni) {
			return true;
		}

		@Override
		public boolean filter(Extension nt) {
			return true;
		}

		@Override
		public boolean isStatic() {
			return true;
		}
	}

	public class SystemFilter implements IFilter {
		/**
		 * Null until setName runs, so getName and toString return null before then.
		 */
		String _name;

		@Override
		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return getName();
		}

		@Override
		public boolean filter(NumberInfo ni) {
			return true;
		}

		@Override
		public boolean filter(Extension nt) {
			return true;
		}

		@Override
		public boolean isStatic() {
			return true;
		}
	}

}
