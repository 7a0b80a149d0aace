/*
 * Immutable record of one call event: its type code, the owner and remote parties, and the call
 * state.
 */
package com.velvano.mobile.model.bean;

public class CallEvent {
	public static final int CALL_EVENT_RING = 3;
	public static final int CALL_EVENT_RING_BACK = 4;
	public static final int CALL_EVENT_STATE_CHANGE = 5;
	public static final int CALL_EVENT_DROP = 6;
	public static final int CALL_EVENT_FAVORITE_STATE = 7;
	
	private int eventId;
	private CLID owner;
	private CLID remote;
	private CallState state;
	
	public CallEvent(int eventId, CLID owner, CLID remote, CallState state) {
		this.eventId = eventId;
		this.owner = owner;
		this.remote = remote;
		this.state = state;
	}
	
	public int getEventId() {
		return eventId;
	}
	
	public CLID getOwner() {
		return owner;
	}
	
	public CLID getRemote() {
		return remote;
	}
	
	public CallState getState() {
		return state;
	}
	
	public boolean isRemoveCallEvent() {
		// True for a drop event, or for a state change whose state is the DISCONNECT instance,
		// compared by reference.
		return eventId == CALL_EVENT_DROP? true:eventId == CALL_EVENT_STATE_CHANGE && state == CallState.DISCONNECT;
	}
}
