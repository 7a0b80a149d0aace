/*
 * Decodes a line state change and routes it by owner. The body is read as line pad, state, other
 * pad and caller id. The owner CLID comes from the line pad, and the other CLID comes from the
 * other pad plus the caller id. When the owner is the user's own extension, the event goes to the
 * call manager. Otherwise the favorite manager gets it, and a favorite state event is sent only if
 * that manager returns true and the screen is on.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class LineStChgEvent extends AmpEventListener{

	public final static int SEARCH_BY_CALLERID 	= -111;
	public final static int SEARCH_BY_ADDRESS 	= -112;

	private int		linePad;
	private int		lineState;
	private int		otherPad;
	private CLID	owner;
	private CLID	other;
	private String	callerId;
	private String  callId;

	public void handleBody(DataInputStream dis) throws IOException {
		// The four reads must stay in this order to match the stream layout.
		linePad = dis.readInt();
		lineState = dis.readInt();
		otherPad = dis.readInt();
		callerId  = EntryHelper.readString(dis);
		owner = new CLID(new Integer(linePad));
		// The other party's CLID carries the caller id as its second value and an empty string as
		// its third.
		other = new CLID(new Integer(otherPad), callerId,"");
		if(MobileApp.instance().myExt().getCLID().equals(owner)){
			LogEvent("Event: My line state change");
			MobileApp.instance().getCallManager().onEventStateChange(this);
		}
		else{
			if(MobileApp.instance().getFavoriteManager().onEventStateChange(this)){
				// This check is skipped while the screen is off, so no favorite state event is
				// sent then.
				if(!MobileApp.instance().device().isScreenOff()){
					MobileApp.instance().getMsgMonitor().sendFavoriteStateEvent(owner,lineState);
				}
			}
		}
		
	}
	
	protected void LogEvent(String prefix) {
		String  trace = prefix + ", ";

		trace += "Pad="+linePad;
		trace += ";State="+lineState;
		trace += ";OtherPad="+otherPad;
		trace += ";CallerId="+callerId;
		Utils.i(trace);
	}
	public CLID getOwner() {
		return owner;
	}
	public void setOwner(CLID line) {
		this.owner = line;
	}
	public int getLineState() {
		return lineState;
	}
	public void setLineState(int lineState) {
		this.lineState = lineState;
	}
	public CLID getOther(){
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
