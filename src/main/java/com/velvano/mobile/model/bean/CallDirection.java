/*
 * Codes for call direction; each non-zero value is a distinct single bit.
 */
package com.velvano.mobile.model.bean;

public class CallDirection {
	public static final int NONE = 0;
	public static final int IN = 2;
	public static final int OUT = 4;
	public static final int MISSED = 8;
	
}
