package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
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
import com.velvano.mobile.persistent.net.bean.command.HoldCallCommand;
import com.velvano.mobile.persistent.net.bean.command.MakeCallCommand;
import com.velvano.mobile.persistent.net.bean.event.LineConfStEvent;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;
import com.velvano.mobile.platform.MobileApp;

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
	public boolean endMakingCallViaServer2(int respId) {
		MaxResponse response = (MaxResponse) app().processor().waitForResponse(respId, SimpleResponse.WAIT_RSP_TIMEOUT);
		Utils.i("CallM: make call via server returns " + response);
		return response != null && (response.isResponseOK() || response.getResponseCode() == ResponseCode.CALL_BACK);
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
				sendDropCall(call);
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
	protected void sendTransfer(boolean blind, CallingEntry call, Object dest) {
		Utils.i("CallM: transfer " + call.getUID() + " to " + dest);
		TransferCommand command = (TransferCommand) app().transport().newCommand(17);
		command.setData(blind, call.getUID(), dest);
		app().processor().sendAsynCmd(command);
	}

	/** the server calls the member into a conference; without one, the connected call is held and the member called */
	@Override
	public void addConferenceMember() {
		if (destLine != null && isConference() && confId != null) {
			AddToConferenceCommand command = (AddToConferenceCommand) app().transport().newCommand(201);
			command.setData(confId, null, destLine);
			app().processor().sendAsynCmd(command);
		} else {
			super.addConferenceMember();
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

	// ---------------------------------------------------------------- events

	/** a call that ends while it rings is a missed call */
	@Override
	protected void dropCall(String callId, CLID other) {
		CallingEntry call = findCall(callId);
		if (call != null) {
			removeCall(callId);
			if (call.getStatus() == CallState.RING) {
				addMissCallNotification();
			}
		}
		callDropped(other);
	}

	/** the ConfID is kept while the conference lasts */
	@Override
	public synchronized void onEventConference(LineConfStEvent event) {
		confId = CallState.getState(event.getState()) != CallState.DISCONNECT ? event.getCallId() : null;
		super.onEventConference(event);
	}
}
