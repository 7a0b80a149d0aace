/*
 * Plain holder for a line's conference state: call id, state, a member-line flag and a list of
 * participants. It reads nothing from a stream. State starts as the value of CallState.UNKNOWN.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;

import java.util.Vector;

public class LineConfStEvent {

	private String     cid;
	private int        state = CallState.UNKNOWN.getValue();
	private boolean    member;
	/**
	 * May hold a mix of String and CLID participants. getParticipants returns this live Vector,
	 * and setParticipants replaces it by reference.
	 */
	private Vector 	   members = new Vector();

	public void setCallId(String cid) {
		this.cid = cid;
	}
	public String getCallId() {
		return cid;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}
	public boolean isMemberLine() {
		return member;
	}
	public void setMemberLine(boolean b) {
		member = b;
	}
	public void addParticipant(String call) {
		members.addElement(call);
	}
	public void addParticipant(CLID line) {
		members.addElement(line);
	}
	public Vector getParticipants() {
		return members;
	}
	public void setParticipants(Vector m) {
		this.members = m;
	}
}
