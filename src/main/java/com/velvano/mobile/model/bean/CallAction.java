/*
 * A type-safe set of nine call actions. The private constructor makes these constants the only
 * instances, so they are compared by reference.
 */
package com.velvano.mobile.model.bean;

public class CallAction {
	public static final CallAction ANSWER = new CallAction((0));
	/**
	 * Each constant takes the previous value plus one, numbering them 0 to 8, so the declaration
	 * order must stay as it is for static initialisation.
	 */
	public static final CallAction HANGUP = new CallAction(ANSWER.value()+1);
	public static final CallAction HOLD_UNHOLD = new CallAction(HANGUP.value()+1);
	public static final CallAction RECORD = new CallAction(HOLD_UNHOLD.value()+1);
	public static final CallAction XFERTOVM = new CallAction(RECORD.value()+1);
	public static final CallAction TRANSFER = new CallAction(XFERTOVM.value()+1);
	public static final CallAction CONFERENCE = new CallAction(TRANSFER.value()+1);
	public static final CallAction CONFERENCE_JOIN = new CallAction(CONFERENCE.value()+1);
	public static final CallAction CONFERENCE_DROP = new CallAction(CONFERENCE_JOIN.value()+1);

	private int _value;
	
	private CallAction(int value) {
		_value = value;
	}

	private int value() {
		return _value;
	}
}
