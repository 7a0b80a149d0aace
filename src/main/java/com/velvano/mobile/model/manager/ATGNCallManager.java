package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.bean.command.HoldCallCommand;
import com.velvano.mobile.persistent.net.bean.command.MakeCallCommand;
import com.velvano.mobile.persistent.net.bean.command.SimCharCommand;
import com.velvano.mobile.persistent.net.bean.command.TransferCommand;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;
import com.velvano.mobile.platform.MobileApp;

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

	// ---------------------------------------------------------------- button rules

	@Override
	public boolean canSelectButton(int id) {
		return id == 8 ? isRecording() : super.canSelectButton(id);
	}

	@Override
	public boolean canEnableButton(int id) {
		return id == 8 ? canRecord(getSelectedCall()) : super.canEnableButton(id);
	}

	/** a held MaxCS call is taken back with the hold button */
	@Override
	public boolean canRetrieve(CallingEntry call) {
		return false;
	}

	/** MaxCS has no conference command */
	@Override
	public boolean canConference(CallingEntry call) {
		return false;
	}

	// ---------------------------------------------------------------- call control

	@Override
	public void hangupCall(CallingEntry call) {
		if (call != null) {
			Utils.i("CallM: hangupCall " + call.getOther());
			sendDropCall(call);
		}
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

	/** MaxCS transfers blind only: the call goes to the destination line */
	@Override
	protected void sendTransfer(boolean blind, CallingEntry call, Object dest) {
		Utils.i("CallM: transfer " + call.getOther() + " to " + dest);
		app().processor().sendAsynCmd(new TransferCommand(myExt.getExtNumber(), ((CLID) dest).getAddress(), call.getStatus().getValue()));
	}

	@Override
	public void finishTransfer() {
		clearTransFlag();
	}

	@Override
	public void startConference() {
		startTrans(TRANS_CONFERENCE);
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

	// ---------------------------------------------------------------- events

	/** update the call with this other party, adding it when new */
	private CallingEntry putCall(CLID other, CallState state) {
		CallingEntry call = findCall(other);
		if (call == null) {
			call = updateCall(other, state);
			fillCallingEntry(call, other.getAddress(), other.getDisplay());
		} else {
			setCallState(call, state);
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
		CallingEntry call = findCall(event.getOther());
		removeCall(event.getOther());
		callDropped(event.getOther());
		ringDropped(call);
	}

	/** a conference member as the event names it: its line */
	@Override
	protected CallingEntry findMember(Object member) {
		return findCall((CLID) member);
	}
}
