/*
 * A string-only bean for one call-log row, with COLUMN_ constants naming the matching columns and
 * a getter and setter for each field.
 */
package com.velvano.mobile.model.bean;

public class CallLog {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CallID = "CallID";
	public static final String COLUMN_Name = "Name";
	public static final String COLUMN_Dept = "Dept";
	public static final String COLUMN_Direction = "Direction";
	public static final String COLUMN_OwnerAddress = "OwnerAddress";
	public static final String COLUMN_RemoteAddress = "RemoteAddress";
	/**
	 * Date-times are kept as strings and are never parsed in this class.
	 */
	public static final String COLUMN_StartDateTime = "StartDateTime";
	public static final String COLUMN_EndDateTime = "EndDateTime";
	
	/**
	 * Every field starts as "", and the setters store values as given, so a null passed in
	 * replaces that default.
	 */
	private String _CallId = "";
	private String _Name = "";
	private String _Direction = "";
	private String _OwnerAddress = "";
	private String _RemoteAddress = "";
	private String _StartDateTime = "";
	private String _EndDateTime = "";
	private String _Dept = "";
	
	public String getCallID() {
		return _CallId;
	}
	
	public String getName() {
		return _Name;
	}
	
	public String getDept() {
		return _Dept;
	}
	
	public String getDirection() {
		return _Direction;
	}
	
	public String getOwnerAddress() {
		return _OwnerAddress;
	}
	
	public String getRemoteAddress() {
		return _RemoteAddress;
	}
	
	public String getStartDateTime() {
		return _StartDateTime;
	}
	
	public String getEndDateTime() {
		return _EndDateTime;
	}

	public void setCallID(String callId) {
		_CallId = callId;
	}

	public void setName(String name) {
		_Name = name;
	}
	
	public void setDept(String dept) {
		_Dept = dept;
	}

	public void setDirection(String direction) {
		_Direction = direction;
	}

	public void setOwnerAddress(String ownerAddr) {
		_OwnerAddress = ownerAddr;
	}
	
	public void setRemoteAddress(String remoteAddr) {
		_RemoteAddress = remoteAddr;
	}
	
	public void setStartDateTime(String startDT){
		_StartDateTime = startDT;
	}
	
	public void setEndDateTime(String endDT){
		_EndDateTime = endDT;
	}
	
	public CLID getCLID() {
		// Builds a party with no user id, using the remote address and the name as display, so
		// CLID equality for it falls back to the address, ignoring case.
		return new CLID(null, _RemoteAddress, _Name);
	}
}
