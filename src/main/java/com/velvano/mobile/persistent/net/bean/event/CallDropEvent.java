/*
 * Decodes a call-drop event body as two 32-bit line identifiers, owner then other, wraps each in a
 * CLID, logs them and passes this event to the call manager's onEventCallDrop. Reading is done in
 * handleBody, and callId is only ever filled in through its setter.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class CallDropEvent extends AmpEventListener {

	private CLID	owner;
	private CLID	other;
	private String 	callId;

	public void handleBody(DataInputStream dis) throws IOException {
		// The owner int must be read before the other int, because that is the order they arrive
		// in the stream.
		owner = new CLID(new Integer(dis.readInt()));
		other = new CLID(new Integer(dis.readInt()));
		Utils.i("Event: CallDrop, myPad=" + owner+",otherPad="+other);
		MobileApp.instance().getCallManager().onEventCallDrop(this);
		
	}
	public CLID getOwner() {
		return owner;
	}
	public CLID getOther() {
		return other;
	}
	public void setOther(CLID other) {
		this.other = other;
	}
	public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	
}
