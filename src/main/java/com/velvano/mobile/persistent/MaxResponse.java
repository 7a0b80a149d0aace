/*
 * Base reply object holding a command code, a response code and a message, plus timing that
 * measures the wait since sending. Writing is disabled: both writeObject overloads are final and
 * return 0 without any output, so replies are only read. Subclasses supply the success test.
 */
package com.velvano.mobile.persistent;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.OutputConnection;

abstract public class MaxResponse implements IMaxResponse {
	protected String responseMessage;
	protected long timeWait = 0l;
	protected int  responseCode = 0;
	protected int commandCode;
	private long timeSend;
	public MaxResponse(int commandCode) {
		this.commandCode = commandCode;
	}
	
	public int    getResponseCode(){
		return this.responseCode;
	}

	public String getResponseMessage(){
		return this.responseMessage;
	}
	
	public int getCommandCode() {
		return this.commandCode;
	}
	
	public String toString() {
		return "cmd=" + this.getCommandCode() + " respCode=" + this.getResponseCode();
	}

	public void setTimeSend() {
		timeSend = System.currentTimeMillis();		
	}
	
	/**
	 * Meaningful only after setTimeSend; before that timeSend is 0 and the result is the full
	 * current epoch milliseconds.
	 */
	public void setTimeWait() {
		timeWait = System.currentTimeMillis() - timeSend;
	}
	
	public long getTimeWait() {
		return timeWait;
	}
	
	public final int writeObject (OutputStream dos) throws IOException {
		return 0;
	}
	public final int writeObject (OutputConnection oc) throws IOException {
		return 0;
	}
	public abstract boolean isResponseOK ();
}
