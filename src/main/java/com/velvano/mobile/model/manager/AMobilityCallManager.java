package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallAction;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.MaxResponse;
import com.velvano.mobile.persistent.mobility.ResponseCode;
import com.velvano.mobile.persistent.mobility.command.AddToConferenceCommand;
import com.velvano.mobile.persistent.mobility.command.ConferenceCommand;
import com.velvano.mobile.persistent.mobility.command.RejectCallCommand;
import com.velvano.mobile.persistent.mobility.command.RemoveFromConferenceCommand;
import com.velvano.mobile.persistent.mobility.command.TransferCommand;
import com.velvano.mobile.persistent.net.bean.command.DropCallCommand;
import com.velvano.mobile.persistent.net.bean.command.HoldCallCommand;
import com.velvano.mobile.persistent.net.bean.command.MakeCallCommand;
import com.velvano.mobile.persistent.net.bean.command.SimCharCommand;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineConfStEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;
import com.velvano.mobile.platform.MobileApp;

import java.util.Date;
import java.util.Enumeration;

/**
 * Lync mobility call control over AMP: a call is known by its CallID, a conference by its ConfID.
 */
public abstract class AMobilityCallManager extends ACallManager {

	protected String confId;

	protected AMobilityCallManager(MobileApp app) {
		super(app);
	}

	public abstract void makeVoIPCall(CLID clid);

	public abstract void answerVoIPCall(String number);

	public abstract void redial();

	public abstract void addMissCallNotification();

	private boolean inVoIP() {
		return app().IsIPtalkOnline() && !Settings.CALL_METHOD.CELL.equalsIgnoreCase(app().getSettings().getCallMethod());
	}

	@Override
	public boolean isFeatureCode(String number) {
		return false;
	}

	@Override
	public void startMakingPersonalCall(CLID clid) {
		Utils.i("CallM: startMakingPersonalCall " + clid.getAddress());
		if (inVoIP()) {
			makeVoIPCall(clid);
		} else {
			GPhone.makeCellCall(app().serviceProvider().getAddressDisplay(clid, 0), "");
		}
		setRedialInfo(clid, false, clid.getDisplay().equals("%DialPad"));
	}

	/** MakeCall rings my VoIP line; CallMake has the server call my phone back */
	private MakeCallCommand newMakeCall(CLID clid) {
		Utils.i("CallM: make call via server to " + clid);
		boolean manual = clid.getDisplay().equals("%DialPad");
		MakeCallCommand command = (MakeCallCommand) app().transport().newCommand(16);
		command.setData(1, clid, manual, !app().IsIPtalkOnline());
		setRedialInfo(clid, true, manual);
		return command;
	}

	@Override
	public void startMakingCallViaServer(CLID clid) {
		app().processor().sendAsynCmd(newMakeCall(clid));
	}

	/** @return the response id the server's answer comes back with */
	@Override
	public int startMakingCallViaServer2(CLID clid) {
		return app().processor().send(newMakeCall(clid));
	}

	@Override
	public void endMakingCallViaServer(int respId) {
		endMakingCallViaServer2(respId);
	}

	@Override
	public boolean endMakingCallViaServer2(int respId) {
		MaxResponse response = (MaxResponse) app().processor().waitForResponse(respId, SimpleResponse.WAIT_RSP_TIMEOUT);
		Utils.i("CallM: make call via server returns " + response);
		return response != null && (response.isResponseOK() || response.getResponseCode() == ResponseCode.CALL_BACK);
	}

	@Override
	public boolean clickButton(int id) {
		switch (id) {
		case 8: // to voicemail
			xferCallToVM(getSelectedCall());
			return true;
		case 9:
			redial();
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- button rules

	private boolean can(CallingEntry call, CallAction action) {
		return call != null && isDataConnected() && hasAction(call.getStatus().availableActions(), action);
	}

	@Override
	public boolean canSelectButton(int id) {
		return id == 3 && GPhone.isCallSpeakerOn();
	}

	@Override
	public boolean canEnableButton(int id) {
		return id == 8 ? canToVM(getSelectedCall()) : id == 9 && canRedial(getSelectedCall());
	}

	@Override
	public boolean canMakeCall() {
		return isDataConnected() && !hasConnectingCall();
	}

	@Override
	public boolean canHold(CallingEntry call) {
		return can(call, CallAction.HOLD_UNHOLD);
	}

	@Override
	public boolean canRetrieve(CallingEntry call) {
		return call != null && isDataConnected()
				&& (call.getStatus() == CallState.HOLD || call.getStatus() == CallState.HOLD_CONFERENCE);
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

	/** a connected call, or a held call that can join the connected one */
	@Override
	public boolean canConference(CallingEntry call) {
		if (isConferring()) {
			return isDataConnected();
		}
		return can(call, CallAction.CONFERENCE)
				|| (call != null && call.getStatus() == CallState.HOLD && can(findCall(CallState.CONNECTED), CallAction.CONFERENCE));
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

	/** releases a call; a conference member is taken out of the conference */
	@Override
	public void hangupCall(CallingEntry call) {
		if (call != null) {
			Utils.i("CallM: hangupCall " + call.getUID() + " under " + call.getStatus());
			if (call.getStatus() == CallState.CONFERENCING && confId != null) {
				RemoveFromConferenceCommand command = (RemoveFromConferenceCommand) app().transport().newCommand(202);
				command.setData(confId, call.getUID(), null);
				app().processor().sendAsynCmd(command);
			} else {
				DropCallCommand command = (DropCallCommand) app().transport().newCommand(20);
				command.setData(call);
				app().processor().sendAsynCmd(command);
			}
		}
	}

	@Override
	public void declineCall(CallingEntry call) {
		if (call != null) {
			Utils.i("CallM: declineCall " + call.getUID());
			RejectCallCommand command = (RejectCallCommand) app().transport().newCommand(69);
			command.setData(call);
			app().processor().sendAsynCmd(command);
		}
	}

	/** hold a call or the conference, or take it back */
	@Override
	public void holdCall(CallingEntry call) {
		if (call != null) {
			CallState state = call.getStatus();
			boolean conf = (state == CallState.CONFERENCING || state == CallState.HOLD_CONFERENCE) && confId != null;
			Utils.i("CallM: holdCall " + call.getUID() + " under " + state);
			HoldCallCommand command = (HoldCallCommand) app().transport().newCommand(22);
			command.setData(conf ? new CallingEntry(confId, call.getStartTime()) : call,
					state == CallState.HOLD || state == CallState.HOLD_CONFERENCE, conf);
			app().processor().sendAsynCmd(command);
		}
	}

	@Override
	public void retrieveCall(CallingEntry call) {
		if (canRetrieve(call)) {
			holdCall(call);
		}
	}

	@Override
	public void genDTMF(String digits) {
		CallingEntry call = getConnectingCall();
		if (call != null) {
			SimCharCommand command = (SimCharCommand) app().transport().newCommand(23);
			command.setData(call.getUID(), digits);
			app().processor().sendAsynCmd(command);
		}
	}

	private void sendTransfer(boolean blind, CallingEntry call, Object dest) {
		Utils.i("CallM: transfer " + call.getUID() + " to " + dest);
		TransferCommand command = (TransferCommand) app().transport().newCommand(17);
		command.setData(blind, call.getUID(), dest);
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
			sendTransfer(true, call, destLine);
		}
		clearTransFlag();
	}

	/** consult transfer: the held call goes to the connected one */
	@Override
	public void finishTransfer() {
		CallingEntry held = findCall(CallState.HOLD);
		CallingEntry other = findCall(CallState.CONNECTED);
		if (held != null && other != null) {
			sendTransfer(false, held, other.getUID());
		}
		clearTransFlag();
	}

	@Override
	public void giveupTransfer() {
		clearTransFlag();
	}

	/** joins a held call with the connected one, or starts asking for a member */
	@Override
	public void startConference() {
		if (findCall(CallState.HOLD) != null && findCall(CallState.CONNECTED) != null) {
			finishConference();
			return;
		}
		transType = TRANS_CONFERENCE;
		transStartTime = new Date();
		destLine = null;
	}

	/** the server calls the member into a conference; without one, the connected call is held and the member called */
	@Override
	public void addConferenceMember() {
		if (destLine == null) {
			return;
		}
		if (isConference() && confId != null) {
			AddToConferenceCommand command = (AddToConferenceCommand) app().transport().newCommand(201);
			command.setData(confId, null, destLine);
			app().processor().sendAsynCmd(command);
		} else {
			CallingEntry call = findCall(CallState.CONNECTED);
			if (call != null) {
				holdCall(call);
			}
			startMakingCallViaServer(destLine);
		}
	}

	@Override
	public void finishConference() {
		CallingEntry other = findCall(CallState.CONNECTED);
		CallingEntry held = findCall(CallState.HOLD);
		if (other != null && isConference() && confId != null) {
			AddToConferenceCommand command = (AddToConferenceCommand) app().transport().newCommand(201);
			command.setData(confId, other.getUID(), null);
			app().processor().sendAsynCmd(command);
		} else if (other != null && held != null) {
			ConferenceCommand command = (ConferenceCommand) app().transport().newCommand(43);
			command.setData(held.getUID(), other.getUID());
			app().processor().sendAsynCmd(command);
		}
		clearTransFlag();
	}

	/** drops the calls made for the conference */
	@Override
	public void giveupConference(boolean doSend) {
		if (doSend && transStartTime != null) {
			for (Enumeration e = getList().elements(); e.hasMoreElements();) {
				CallingEntry call = (CallingEntry) e.nextElement();
				if (call.getStartTime().after(transStartTime)) {
					hangupCall(call);
				}
			}
		}
		clearTransFlag();
	}

	@Override
	public boolean holdConference() {
		CallingEntry call = findCall(CallState.CONFERENCING);
		if (call != null) {
			holdCall(call);
		}
		return call != null;
	}

	@Override
	public boolean isConference() {
		return findCall(CallState.CONFERENCING) != null || findCall(CallState.HOLD_CONFERENCE) != null;
	}

	// ---------------------------------------------------------------- events

	/** update the call with this CallID, adding it when new */
	private CallingEntry putCall(String callId, CallState state, CLID other) {
		CallingEntry call = findCall(callId);
		if (call == null) {
			call = new CallingEntry(getNextCallId(), new Date());
			call.setUID(callId);
			call.setOther(other);
			call.setStatus(state);
			fillCallingEntry(call, other.getAddress(), other.getDisplay());
			addCall(call);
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
		putCall(event.getCallId(), CallState.RING, event.getCaller()).setDirection(2);
		sendCallEvent(3, myLine, event.getCaller(), CallState.RING, true);
	}

	@Override
	public synchronized void onEventRingBack(RingEvent event) {
		putCall(event.getCallId(), CallState.RINGBACK, event.getCallee()).setDirection(4);
		sendCallEvent(4, myLine, event.getCallee(), CallState.RINGBACK, true);
	}

	@Override
	public synchronized void onEventStateChange(LineStChgEvent event) {
		CallState state = CallState.getState(event.getLineState());
		myExt.setState(event.getLineState());
		if (state == CallState.DISCONNECT || state == CallState.IDLE) {
			dropCall(event.getCallId(), event.getOther());
		} else {
			putCall(event.getCallId(), state, event.getOther());
			sendCallEvent(5, myLine, event.getOther(), state, false);
		}
	}

	@Override
	public synchronized void onEventCallDrop(CallDropEvent event) {
		dropCall(event.getCallId(), event.getOther());
	}

	/** a call that ends while it rings is a missed call */
	private void dropCall(String callId, CLID other) {
		CallingEntry call = findCall(callId);
		if (call != null) {
			removeCall(callId);
			app().getHistoryManager().setOutDate(true);
			if (call.getStatus() == CallState.RING) {
				addMissCallNotification();
			}
		}
		if (callList.isEmpty()) {
			myExt.setState(CallState.IDLE.getValue());
			clearTransFlag();
		}
		sendCallEvent(6, myLine, other, CallState.DISCONNECT, false);
	}

	/** the conference's calls take its state; when it ends they are plain calls again */
	@Override
	public synchronized void onEventConference(LineConfStEvent event) {
		CallState state = CallState.getState(event.getState());
		confId = state != CallState.DISCONNECT ? event.getCallId() : null;
		for (Enumeration e = event.getParticipants().elements(); e.hasMoreElements();) {
			CallingEntry call = findCall((String) e.nextElement());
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
