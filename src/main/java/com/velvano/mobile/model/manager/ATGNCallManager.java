package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallAction;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.bean.command.DropCallCommand;
import com.velvano.mobile.persistent.net.bean.command.HoldCallCommand;
import com.velvano.mobile.persistent.net.bean.command.MakeCallCommand;
import com.velvano.mobile.persistent.net.bean.command.SimCharCommand;
import com.velvano.mobile.persistent.net.bean.command.TransferCommand;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineConfStEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;
import com.velvano.mobile.platform.MobileApp;

import java.util.Date;
import java.util.Enumeration;

/**
 * MaxCS (ATGN) call control: a call is known by the PAD of its other party.
 */
public abstract class ATGNCallManager extends ACallManager {

	protected ATGNCallManager(MobileApp app) {
		super(app);
	}

	/**
	 * send the make call command and wait for the server.
	 * @return the server's response code, negative on a local failure
	 */
	protected int makeCall(MakeCallCommand command) {
		int respId = app().processor().send(command);
		if (respId < 0) {
			return SimpleResponse.FAIL_SEND_COMMAND;
		}
		SimpleResponse response = (SimpleResponse) app().processor().waitForResponse(respId, SimpleResponse.WAIT_RSP_TIMEOUT);
		return response == null ? SimpleResponse.FAIL_GET_RESPONSE : response.getResponseCode();
	}

	@Override
	public boolean isFeatureCode(String number) {
		return number != null && number.startsWith("#");
	}

	@Override
	public void startMakingPersonalCall(CLID clid) {
		Utils.i("CallM: startMakingPersonalCall " + clid.getAddress());
		GPhone.makeCellCall(clid.getAddress(), "");
		setRedialInfo(clid, false, clid.getDisplay().equals("%DialPad"));
	}

	@Override
	public int startMakingCallViaServer2(CLID clid) {
		startMakingCallViaServer(clid);
		return 0;
	}

	@Override
	public void endMakingCallViaServer(int respId) {
		endMakingCallViaServer2(respId);
	}

	// ---------------------------------------------------------------- button rules

	private boolean can(CallingEntry call, CallAction action) {
		return call != null && isDataConnected() && hasAction(call.getStatus().availableActions(), action);
	}

	@Override
	public boolean canSelectButton(int id) {
		return id == 8 ? isRecording() : id == 3 && GPhone.isCallSpeakerOn();
	}

	@Override
	public boolean canEnableButton(int id) {
		return id == 8 ? canRecord(getSelectedCall()) : id == 9 && canRedial(getSelectedCall());
	}

	@Override
	public boolean canMakeCall() {
		return isDataConnected() && !hasConnectingCall();
	}

	@Override
	public boolean canHold(CallingEntry call) {
		return can(call, CallAction.HOLD_UNHOLD);
	}

	/** a held MaxCS call is taken back with the hold button */
	@Override
	public boolean canRetrieve(CallingEntry call) {
		return false;
	}

	@Override
	public boolean canHangup(CallingEntry call) {
		return can(call, CallAction.HANGUP);
	}

	@Override
	public boolean canDecline(CallingEntry call) {
		return can(call, CallAction.ANSWER);
	}

	@Override
	public boolean canAnswer() {
		return isDataConnected() && findCall(CallState.RING) != null;
	}

	/** MaxCS has no conference command */
	@Override
	public boolean canConference(CallingEntry call) {
		return false;
	}

	@Override
	public boolean canTransfer(CallingEntry call) {
		return isTransferring() ? isDataConnected() : can(call, CallAction.TRANSFER);
	}

	@Override
	public int getDialMode() {
		if (isTransferring() || isConferring()) {
			return GET_DEST_NUMBER;
		}
		return isCallNeedDTMF() ? GET_DIAL_DTMF : GET_DIAL_NUMBER;
	}

	// ---------------------------------------------------------------- call control

	@Override
	public void hangupCall(CallingEntry call) {
		if (call != null) {
			Utils.i("CallM: hangupCall " + call.getOther());
			DropCallCommand command = (DropCallCommand) app().transport().newCommand(20);
			command.setData(call);
			app().processor().sendAsynCmd(command);
		}
	}

	@Override
	public void declineCall(CallingEntry call) {
		hangupCall(call);
	}

	/** hold a call, or take a held call back */
	@Override
	public void holdCall(CallingEntry call) {
		if (call != null) {
			CallState state = call.getStatus();
			Utils.i("CallM: holdCall " + call.getOther() + " under " + state);
			HoldCallCommand command = (HoldCallCommand) app().transport().newCommand(22);
			command.setData(call, state == CallState.HOLD || state == CallState.HOLD_CONFERENCE, false);
			app().processor().sendAsynCmd(command);
		}
	}

	@Override
	public void genDTMF(String digits) {
		CallingEntry call = getConnectingCall();
		SimCharCommand command = (SimCharCommand) app().transport().newCommand(23);
		command.setData(call == null ? "" : call.getUID(), digits);
		app().processor().sendAsynCmd(command);
	}

	@Override
	public void startTransfer() {
		transType = TRANS_TRANSFER;
		transStartTime = new Date();
		destLine = null;
	}

	/** blind transfer of the selected call to the destination line */
	@Override
	public void callTransferDest() {
		CallingEntry call = getSelectedCall();
		if (call != null && destLine != null) {
			Utils.i("CallM: transfer " + call.getOther() + " to " + destLine);
			app().processor().sendAsynCmd(new TransferCommand(myExt.getExtNumber(), destLine.getAddress(), call.getStatus().getValue()));
		}
		clearTransFlag();
	}

	@Override
	public void finishTransfer() {
		clearTransFlag();
	}

	@Override
	public void giveupTransfer() {
		clearTransFlag();
	}

	@Override
	public void startConference() {
		transType = TRANS_CONFERENCE;
		transStartTime = new Date();
		destLine = null;
	}

	@Override
	public void finishConference() {
		clearTransFlag();
	}

	@Override
	public void giveupConference(boolean doSend) {
		clearTransFlag();
	}

	@Override
	public void addConferenceMember() {
		clearTransFlag();
	}

	@Override
	public boolean holdConference() {
		return false;
	}

	@Override
	public boolean isConference() {
		return findCall(CallState.CONFERENCING) != null || findCall(CallState.HOLD_CONFERENCE) != null;
	}

	// ---------------------------------------------------------------- events

	/** update the call with this other party, adding it when new */
	private CallingEntry putCall(CLID other, CallState state) {
		CallingEntry call = findCall(other);
		if (call == null) {
			call = updateCall(other, state);
			fillCallingEntry(call, other.getAddress(), other.getDisplay());
		} else {
			if (state.isConnectedCall() && (call.getStatus() == CallState.RING || call.getStatus() == CallState.RINGBACK)) {
				call.setStartTime(new Date());
			}
			call.setStatus(state);
		}
		return call;
	}

	@Override
	public synchronized void onEventRing(RingEvent event) {
		CallingEntry call = putCall(event.getCaller(), CallState.RING);
		call.setUID(event.getCallId());
		call.setDirection(2);
		sendCallEvent(3, myLine, event.getCaller(), CallState.RING, true);
	}

	@Override
	public synchronized void onEventRingBack(RingEvent event) {
		CallingEntry call = putCall(event.getCallee(), CallState.RINGBACK);
		call.setUID(event.getCallId());
		call.setDirection(4);
		sendCallEvent(4, myLine, event.getCallee(), CallState.RINGBACK, true);
	}

	@Override
	public synchronized void onEventStateChange(LineStChgEvent event) {
		CallState state = CallState.getState(event.getLineState());
		CLID other = event.getOther();
		myExt.setState(event.getLineState());
		if (state == CallState.IDLE || state == CallState.DISCONNECT) {
			removeCall(other);
		} else if (findCall(other) != null || other.getAddress().length() > 0) {
			// line states without another party (off hook, dial tone) keep no call
			putCall(other, state);
		}
		sendCallEvent(5, myLine, other, state, false);
	}

	@Override
	public synchronized void onEventCallDrop(CallDropEvent event) {
		removeCall(event.getOther());
		if (callList.isEmpty()) {
			myExt.setState(CallState.IDLE.getValue());
			clearTransFlag();
		}
		sendCallEvent(6, myLine, event.getOther(), CallState.DISCONNECT, false);
	}

	@Override
	public synchronized void onEventConference(LineConfStEvent event) {
		CallState state = CallState.getState(event.getState());
		for (Enumeration e = event.getParticipants().elements(); e.hasMoreElements();) {
			CallingEntry call = findCall((CLID) e.nextElement());
			if (call != null) {
				call.setStatus(state != CallState.DISCONNECT ? state
						: call.getStatus() == CallState.HOLD_CONFERENCE ? CallState.HOLD : CallState.CONNECTED);
			}
		}
		sendCallEvent(5, myLine, null, state, false);
	}

	@Override
	public void onEventVoiceRecord(byte iaFlag, int lineId, byte listId) {
		setRecording(iaFlag != 0);
		app().getMsgMonitor().sendVoiceRecordEvent();
	}
}
