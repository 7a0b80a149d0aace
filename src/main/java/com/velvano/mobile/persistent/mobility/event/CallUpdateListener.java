package com.velvano.mobile.persistent.mobility.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.persistent.mobility.AMPCallState;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineConfStEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;
import com.velvano.mobile.platform.MobileApp;

/**
 * CallUpdate: one of my calls changed state. &lt;CallID&gt;, &lt;State&gt; (an AMPCallState value) and
 * &lt;Remote&gt;&lt;ID/&gt;&lt;Address/&gt;&lt;Display/&gt;&lt;/Remote&gt;, the other party, and &lt;ConfID&gt; while
 * the call is in a conference.
 */
public class CallUpdateListener extends AMPEventListener {
	// the CallState for each AMPCallState value
	private static final CallState[] STATES = {
		CallState.UNKNOWN, CallState.IDLE, CallState.OFFHOOK, CallState.PROCEEDING, CallState.RING,
		CallState.RINGBACK, CallState.CONNECTED, CallState.HOLD, CallState.DISCONNECT,
		CallState.MUSICONHOLD, CallState.XFER_WAITFORONHOOK
	};

	public void dispatchEvent() {
		ICallManager callManager = MobileApp.instance().getCallManager();
		CLID me = MobileApp.instance().myExt().getCLID();
		CLID remote = new CLID(get("ID"), get("Address"), get("Display"));
		String callId = get("CallID");
		String state = get("State");

		if (AMPCallState.RINGING.equals(state) || AMPCallState.RINGBACK.equals(state)) {
			RingEvent event = new RingEvent();
			event.setCallId(callId);
			if (AMPCallState.RINGING.equals(state)) {
				event.setCaller(remote);
				event.setCallee(me);
				callManager.onEventRing(event);
			}
			else {
				event.setCaller(me);
				event.setCallee(remote);
				callManager.onEventRingBack(event);
			}
			return;
		}

		LineStChgEvent event = new LineStChgEvent();
		event.setOwner(me);
		event.setCallId(callId);
		event.setLineState(STATES[Integer.parseInt(state)].getValue());
		event.setOther(remote);
		callManager.onEventStateChange(event);

		String confId = get("ConfID");
		if (confId.length() > 0 && (AMPCallState.CONNECTED.equals(state) || AMPCallState.HELD.equals(state))) {
			LineConfStEvent conf = new LineConfStEvent();
			conf.setCallId(confId);
			conf.setState(AMPCallState.HELD.equals(state) ? CallState.HOLD_CONFERENCE.getValue() : CallState.CONFERENCING.getValue());
			conf.addParticipant(callId);
			callManager.onEventConference(conf);
		}

		if (AMPCallState.RELEASED.equals(state)) {
			CallDropEvent drop = new CallDropEvent();
			drop.setCallId(callId);
			drop.setOther(remote);
			callManager.onEventCallDrop(drop);
		}
	}
}
