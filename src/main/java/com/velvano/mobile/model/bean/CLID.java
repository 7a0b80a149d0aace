/*
 * Identifies a call party by a user id, an address and a display name, and holds a presence string
 * alongside them. toString joins the parts that are set. Equality prefers the user id and falls
 * back to the address.
 */
package com.velvano.mobile.model.bean;

public class CLID {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_Display = "Display";
	public static final String COLUMN_Address = "Address";
	
	protected Object userId = null;
	protected String address = "";
	protected String display = "";
	protected String presence = ""; //UserPresence
	public CLID() {
		userId = null;
	}
	
	public CLID(Object userId) {
		this.userId = userId;
	}
	
	public CLID(Object userId, String address, String display) {
		this.userId = userId;
		this.address = address;
		this.display = display;
	}
	
	public String toString(){
		// Display "Desk", userId 7 and address "100" produce 'Desk'<7>;100; empty parts are
		// skipped.
		String s = "";
		if (display.length() > 0) {
			s += "'" + display + "'";
		}
		if (userId != null) {
			s += "<" + userId + ">";
		}
		if (address.length() > 0) {
			s += ";" + address;
		}
		return s;
	}
	
	public Object getUserId() {
		return userId;
	}

	public void setUserId(Object userId) {
		this.userId = userId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CLID? equals((CLID)obj):false;
	}
	
	/**
	 * Ids are compared as strings when both are non-null and this one is not "". Otherwise a
	 * non-empty address decides, ignoring case. With neither, the result is false, even against
	 * the same object.
	 */
	public boolean equals(CLID other) {
		return userId != null && other.userId != null && !userId.equals("")? userId.toString().equals(other.userId.toString()):
				!address.equals("")? address.equalsIgnoreCase(other.address):
				false;
	}
}
