/*
 * Describes a command reply: result and command codes, success flag, message, and measured
 * send-to-reply wait.
 */
package com.velvano.mobile.persistent;

public interface IMaxResponse extends IoBean {
	public int  getResponseCode();
	public int  getCommandCode();
	public boolean isResponseOK ();	
	public String getResponseMessage();
	public void   setTimeSend();
	public void   setTimeWait();
	public long   getTimeWait();
}
