/*
 * Android call control for the BroadWorks setup. Cellular calls go out as system tel: call
 * intents, while VoIP calls and answers go to the SIP layer through Global. The in-call speaker
 * button cycles the audio route among handset, speaker and Bluetooth. Other buttons, labels and
 * answer handling fall back to BWCallManager after any VoIP-specific step.
 */
package com.velvano.mobile.model.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.voip.sip.Global;

public class BroadWorksCallManager extends BWCallManager {

	/**
	 * Sets the cycle direction in shiftAudioRoute: when true, handset goes to Bluetooth and
	 * Bluetooth to speaker; when false, handset goes to speaker and speaker to Bluetooth.
	 */
	boolean bt2speaker = false;

	/**
	 * Recomputed on each shiftAudioRoute call from whether VoIP is active; while true the speaker
	 * is skipped as a target.
	 */
	boolean disableSpeaker = false;

	public BroadWorksCallManager(AndroidApp app) {
		super(app);
	}

	public AndroidApp app() {
		return (AndroidApp) super.app();
	}

	@Override
	public void dialInCall(String dialString) {
		// Uses whichever activity the message monitor reports as current; with none, the dial is
		// dropped without notice.
		Activity activity = app().getMsgMonitor().getCurrentActivity();
		if (activity != null) {
			dialInCall(activity, dialString);
		}
	}

	public void dialInCall(Activity activity, String dialString) {
		Utils.i("CallM: dialInCall:" + dialString);
		Uri uri = Uri.fromParts("tel", dialString, null);
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(uri);
		// startActivityIfNeeded with request code 0 does not launch when the call activity is
		// already the foreground one.
		activity.startActivityIfNeeded(intent, 0);
	}

	@Override
	public void makeVoIPCall(CLID clid) {
		Utils.i("CallM: makeVoIPCall:" + clid);
		Global.makeCall(clid.getAddress());
	}

	@Override
	public void answerVoIPCall(String callSessionKey) {
		Utils.i("CallM: answerVoIPCall:" + callSessionKey);
		Global.answerCall(callSessionKey);
	}

	@Override
	public void answerCall(CallingEntry call) {
		// A ringing entry that coincides with an IP talk call answers that VoIP call first with
		// CALL_ANY; the base answer then runs in every case, even for a null call.
		if (call != null && call.getStatus() == CallState.RING && app().IsIPtalkHasCall()) {
			answerVoIPCall(Global.CALL_ANY);
		}
		super.answerCall(call);
	}

	@Override
	public String getButtonLabel(int nButton) {
		String ret = null;
		switch (nButton) {
		// Only button 8 has a label here; every other button gets null.
		case 8:
			ret = app().context().getString(R.string.call_button_tovm);
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public boolean clickButton(int nButton) {
		boolean redraw = false;
		switch (nButton) {
		// Button 3 is handled here by cycling the audio route and always asks for a redraw.
		case 3:
			shiftAudioRoute();
			redraw = true;
			break;

		default:
			redraw = super.clickButton(nButton);
			break;

		}
		return redraw;
	}

	@Override
	public boolean endMakingCallViaServer2(int transId) {
		return false;
	}

	@Override
	public boolean isCallNeedDTMF() {
		// True first if IP talk is online and needs DTMF. Otherwise any call in one of the listed
		// states, for example a single CONNECTED entry, makes it true, and an empty list gives
		// false.
		if (app().IsIPtalkOnline() && app().isIPTalkNeedDTMF()) {
			return true;
		}

		for (int i = 0; i < this.callList.size(); i++) {
			CallingEntry entry = (CallingEntry) this.callList.elementAt(i);
			CallState status = entry.getStatus();
			if (status == CallState.OFFHOOK
					|| status == CallState.SOFTOFFHOOK
					|| status == CallState.HFDTD_IDLE
					|| status == CallState.CONNECTED
					|| status == CallState.CONFERENCING
					|| status == CallState.PROCEEDING
					|| status == CallState.MEETME
					|| status == CallState.XFER_WAITFORONHOOK
					|| status == CallState.VM || status == CallState.APC
					|| status == CallState.PARK || status == CallState.AA) {
				return true;
			}
		}
		return false;
	}

	// Audio route codes: 0 handset, 1 speaker, 2 bluetooth
	protected void shiftAudioRoute() {
		// Worked cycle with bt2speaker false, no VoIP and Bluetooth present: handset, then
		// speaker, then Bluetooth, then handset. With bt2speaker true it goes handset, Bluetooth,
		// speaker, handset. When a branch finds no allowed target, for example handset with VoIP
		// active and no Bluetooth, nothing changes.
		disableSpeaker = app().deviceVOIP().inVOIP();
		if (app().device().isBlueToothScoOn()) {
			Utils.i("Audio Route will be shifted from bluetooth");
			app().device().setBlueToothScoOn(false);
			app().device().setBlueToothA2dpOn(false);
			if (bt2speaker && !disableSpeaker) {
				Utils.i("Audio Route will be shifted to speaker");
				app().device().setCallSpeakerOn(true);
				app().deviceVOIP().setAudioRoute(1);
			} else {
				Utils.i("Audio Route will be shifted to handset");
				try {
					// Pauses 150 ms after Bluetooth is switched off and before the handset route
					// is set; an interrupt is only logged and the switch goes on.
					Thread.sleep(150);
				} catch (InterruptedException e) {
					Utils.e(e.getMessage(), e);
				}
				app().device().setCallSpeakerOn(false);
				app().deviceVOIP().setAudioRoute(0);
			}
		} else if (app().device().isCallSpeakerOn()) {
			Utils.i("Audio Route will be shifted from speaker");
			app().device().setCallSpeakerOn(false);
			if (bt2speaker) {
				Utils.i("Audio Route will be shifted to handset");
				app().deviceVOIP().setAudioRoute(0);
			} else {
				if (app().device().isBluetoothAvailable()) {
					Utils.i("Audio Route will be shifted to bluetooth");
					// In every branch that moves to Bluetooth, A2DP is turned off before SCO is
					// turned on.
					app().device().setBlueToothA2dpOn(false);
					app().device().setBlueToothScoOn(true);
					app().deviceVOIP().setAudioRoute(2);
				} else {
					Utils.i("Audio Route will be shifted to handset");
					app().device().setBlueToothA2dpOn(false);
					app().deviceVOIP().setAudioRoute(0);
				}
			}
		} else if (!app().device().isCallSpeakerOn()
				&& !app().device().isBlueToothScoOn()) {
			Utils.i("Audio Route will be shifted from handset");
			if (bt2speaker) {
				if (app().device().isBluetoothAvailable()) {
					Utils.i("Audio Route will be shifted to bluetooth");
					app().device().setBlueToothA2dpOn(false);
					app().device().setBlueToothScoOn(true);
					app().deviceVOIP().setAudioRoute(2);
				} else if (!disableSpeaker) {
					Utils.i("Audio Route will be shifted to speaker");
					app().device().setCallSpeakerOn(true);
					app().deviceVOIP().setAudioRoute(1);
				}
			} else {
				if (!disableSpeaker) {
					Utils.i("Audio Route will be shifted to speaker");
					app().device().setCallSpeakerOn(true);
					app().deviceVOIP().setAudioRoute(1);
				} else if (app().device().isBluetoothAvailable()) {
					Utils.i("Audio Route will be shifted to bluetooth");
					app().device().setBlueToothA2dpOn(false);
					app().device().setBlueToothScoOn(true);
					app().deviceVOIP().setAudioRoute(2);
				}
			}
		} else {
			Utils.w("Audio Route will be shifted to unknown");
		}
	}

}
