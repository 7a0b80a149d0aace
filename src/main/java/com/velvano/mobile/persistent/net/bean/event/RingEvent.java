/*
 * Decodes an incoming ring event body into caller, callee, DNIS and ANI details, then calls
 * handleEvent, which logs the call and passes this event to the call manager's onEventRing.
 * Subclasses change the dispatch by overriding handleEvent, because handleBody always calls it
 * last.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class RingEvent extends AmpEventListener{

	private String 		callId;
	private int			callerPad;
	private CLID		caller;
	private int			calleePad;
	private CLID		callee;
	/**
	 * Not read from the stream; only set through setSessionId.
	 */
	private int			sessionId;
	
	private String		callerNum;
	private String		callerName;
	private String		calleeNum;
	private String		calleeName;

	private String		dnisNum;
	private String		dnisName;
	private String		aniNum;
	private String		aniName;

	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		// The call id arrives as an int and is kept as its decimal string; for example, 42 becomes
		// "42".
		callId  = Integer.toString(dis.readInt()); // Ring CallID
		callerPad = dis.readInt(); // caller PAD
		callerNum = EntryHelper.readString(dis);
		callerName = EntryHelper.readString(dis);
		caller = new CLID(new Integer(callerPad), callerNum, callerName);
		calleePad = dis.readInt(); // callee PAD
		calleeNum = EntryHelper.readString(dis);
		calleeName = EntryHelper.readString(dis);
		callee = new CLID(new Integer(calleePad), calleeNum, calleeName);

		// DNIS and ANI are read name first, then number, unlike caller and callee, which are
		// number first; the reads must keep this order to stay aligned with the stream.
		dnisName = EntryHelper.readString(dis);
		dnisNum = EntryHelper.readString(dis);
		aniName = EntryHelper.readString(dis);
		aniNum = EntryHelper.readString(dis);
		// Called only after every field is read, so an override sees a fully filled event.
		handleEvent();
	}

	protected void LogEvent(){
		String  trace = "";
		trace += " CallID = " + callId;
		trace += " caller = " + caller;
		trace += " callee = " + callee;
		Utils.i(trace);
	}

	public void handleEvent() {
		Utils.i("*** Ring Event:");
		LogEvent();
		MobileApp.instance().getCallManager().onEventRing(this);
		Utils.i("Finish handle Ring Event:");
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}
	
	public void setCaller(CLID caller) {
		this.caller = caller;
	}
	public CLID getCaller() {
		return caller;
	}
	public void setCallee(CLID callee) {
		this.callee = callee;
	}
	public CLID getCallee() {
		return callee;
	}

}
