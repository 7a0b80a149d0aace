package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.broadworks.xsi.command.ConferenceCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.TransferCommand;
import com.velvano.mobile.persistent.net.bean.command.HoldCallCommand;
import com.velvano.mobile.persistent.net.bean.command.MakeCallCommand;
import com.velvano.mobile.platform.MobileApp;

/**
 * BroadWorks call control over XSI: a call is known by its CAP callId.
 */
public abstract class BWCallManager extends ACallManager {

	protected BWCallManager(MobileApp app) {
		super(app);
	}

	public abstract void makeVoIPCall(CLID clid);

	public abstract void answerVoIPCall(String callSessionKey);

	private boolean inVoIP() {
		return app().IsIPtalkOnline() && !Settings.CALL_METHOD.CELL.equalsIgnoreCase(app().getSettings().getCallMethod());
	}

	@Override
	public boolean isFeatureCode(String number) {
		return number != null && (number.startsWith("*") || number.startsWith("#"));
	}

	@Override
	public void startMakingPersonalCall(CLID clid) {
		Utils.i("CallM: startMakingPersonalCall " + clid.getAddress());
		if (inVoIP()) {
			makeVoIPCall(clid);
		} else {
			GPhone.makeCellCall(clid.getAddress(), "");
		}
		setRedialInfo(clid, false, clid.getDisplay().equals("%DialPad"));
	}

	/** XSI calls/new: BroadWorks rings my phone, then the destination */
	@Override
	public void startMakingCallViaServer(CLID clid) {
		Utils.i("CallM: startMakingCallViaServer " + clid.getAddress());
		boolean manual = clid.getDisplay().equals("%DialPad");
		MakeCallCommand command = (MakeCallCommand) app().transport().newCommand(16);
		command.setData(1, clid.getAddress(), "", "", app().getSettings().getTrunkAccessCode(), manual, false);
		app().processor().sendAsynCmd(command);
		if (!isFeatureCode(clid.getAddress())) {
			setRedialInfo(clid, true, manual);
		}
	}

	@Override
	public void redial() {
		if (canRedial()) {
			if (mViaServerRedial) {
				startMakingCallViaServer(mRedialLine);
			} else {
				startMakingPersonalCall(mRedialLine);
			}
		}
	}

	// ---------------------------------------------------------------- call control

	@Override
	public void hangupCall(CallingEntry call) {
		if (call != null) {
			Utils.i("CallM: hangupCall " + call.getUID());
			sendDropCall(call);
		}
	}

	/** hold a call or the conference, or take it back */
	@Override
	public void holdCall(CallingEntry call) {
		if (call != null) {
			CallState state = call.getStatus();
			Utils.i("CallM: holdCall " + call.getUID() + " under " + state);
			HoldCallCommand command = (HoldCallCommand) app().transport().newCommand(22);
			command.setData(call, state == CallState.HOLD || state == CallState.HOLD_CONFERENCE,
					state == CallState.CONFERENCING || state == CallState.HOLD_CONFERENCE);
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

	@Override
	public void finishConference() {
		CallingEntry other = findCall(CallState.CONNECTED);
		CallingEntry held = findCall(CallState.HOLD);
		if (other != null && (held != null || isConference())) {
			ConferenceCommand command = (ConferenceCommand) app().transport().newCommand(43);
			// a conference takes the new call in; else the two calls make one
			command.setData(isConference() ? null : held.getUID(), other.getUID());
			app().processor().sendAsynCmd(command);
		}
		clearTransFlag();
	}
}
