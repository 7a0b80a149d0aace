package com.velvano.mobile.view.cursor;

import android.database.AbstractCursor;

import java.util.List;

public abstract class BeanCursor<T> extends AbstractCursor {

	private List<T> list;
	private String columns[];
	private int currentLocation = -1;

	protected BeanCursor(List<T> list, String columns[]) {
		this.list = list;
		this.columns = columns;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public abstract Object getObject(String columnName);

	public T getBean() {
		return getBeanAt(getPosition());
	}

	public T getCurrentBean() {
		return getBeanAt(currentLocation);
	}

	private T getBeanAt(int location) {
		return (location >= 0 && location < getCount()) ? list.get(location) : null;
	}

	public int getCurrentLocation() {
		return currentLocation;
	}

	// keeps the selected row inside the list and moves the cursor onto it
	public int setCurrentLocation(int location) {
		currentLocation = getCount() == 0 ? -1 : Math.max(0, Math.min(location, getCount() - 1));
		moveToPosition(currentLocation);
		return currentLocation;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String[] getColumnNames() {
		return columns;
	}

	@Override
	public String getString(int column) {
		Object value = getObject(columns[column]);
		return value == null ? null : String.valueOf(value);
	}

	@Override
	public long getLong(int column) {
		Object value = getObject(columns[column]);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			return getPosition();
		}
	}

	@Override
	public int getInt(int column) {
		return (int) getLong(column);
	}

	@Override
	public short getShort(int column) {
		return (short) getLong(column);
	}

	@Override
	public float getFloat(int column) {
		return getLong(column);
	}

	@Override
	public double getDouble(int column) {
		return getLong(column);
	}

	@Override
	public boolean isNull(int column) {
		return getObject(columns[column]) == null;
	}
}
