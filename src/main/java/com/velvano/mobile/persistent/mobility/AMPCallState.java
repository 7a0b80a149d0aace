/*
 * String codes for call states, "0" through "10", kept as constants so state values can be
 * compared and stored as plain strings.
 */
package com.velvano.mobile.persistent.mobility;

public class AMPCallState
{
	public static final String UNKNOWN = "0";
	public static final String IDLE = "1";
	public static final String INITIATED = "2";
	// PROCEEDING ======================================//
	public static final String PROCEEDING = "3";
	public static final String RINGING = "4";
	public static final String RINGBACK = "5";
	// CONNECTED ======================================//
	public static final String CONNECTED = "6";
	/**
	 * HELD ("7") and ONHOLD ("9") are distinct codes, so a check for one does not match the other.
	 */
	public static final String HELD = "7";
	// RELEASED ======================================//
	public static final String RELEASED = "8";
	// ONHOLD
	public static final String ONHOLD = "9";
	public static final String XFERING = "10";
}
