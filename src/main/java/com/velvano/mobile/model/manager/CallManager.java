package com.velvano.mobile.model.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.command.MakeCallCommand;
import com.velvano.mobile.persistent.net.bean.command.StartVoiceRecordCommand;
import com.velvano.mobile.persistent.net.bean.command.StopVoiceRecordCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;
import com.velvano.mobile.view.bean.ConfirmListener;

import java.util.regex.Pattern;

/**
 * Places calls through the server when possible; otherwise the phone dials the PBX portal itself,
 * with the callee digits appended.
 */
public class CallManager extends ATGNCallManager {
	/**
	 * matches an IP address followed by '-' and a sub number.
	 */
	protected final Pattern IP_PATTERN = Pattern
			.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)-.*");

	public CallManager(AndroidApp app) {
		super(app);
	}

	@Override
	public AndroidApp app() {
		return (AndroidApp)super.app();
	}

	@Override
	public void retrieveCall(CallingEntry entry) {
	}

	@Override
	public void dialInCall(String sDestNumber) {
		// With no current activity there is nothing to start the dial intent from, so the call is
		// dropped.
		if (app().getMsgMonitor().getCurrentActivity() != null) {
			dialInCall(app().getMsgMonitor().getCurrentActivity(), sDestNumber);
		}
	}

	public void dialInCall(Activity caller, String sDestNumber) {
		Utils.i("CallM: dialInCall:" + sDestNumber);
		// Uri.fromParts encodes the number as the scheme-specific part, so '#' and '*' are escaped
		// rather than read as a fragment.
		Uri uri = Uri.fromParts("tel", sDestNumber, null);
		Intent it = new Intent(Intent.ACTION_CALL);
		it.setData(uri);
		caller.startActivityIfNeeded(it, 0);
	}

	@Override
	public void startMakingCallViaServer(CLID clid) {
		String callee = clid.getAddress();
		Utils.i("CallM: startMakingCallViaServer" + callee);
		// A display of "%DialPad" marks a number typed on the dialpad; such numbers are neither
		// reformatted nor given a trunk access code.
		boolean bManualDial = clid.getDisplay().equals("%DialPad");
		/*
		 * determine if the callee is another extension or PSTN.
		 */
		MakeCallCommand request = parseCallID(callee, bManualDial);
		/*
		 *  send make call via server if our phone is not in call.
		 */
		if(GPhone.isPhoneIdle()){
			// -4 stays when there is no data link or the line is not idle, and -1 marks a server
			// too old for make call. Any nonzero value falls through to dialling locally.
			int resp = -4;
			CallState callState = myExt.getLineState();
			if(GPhone.isDataLinkExist() && (callState == CallState.IDLE)) {
				if(app().getLogonHelper().compareServerVersion("6.5.1.0") > 0) {
					// disable ring
					request.setNoRing(true);
					resp = makeCall(request);
					Utils.i("CallM: makeCall return " + resp);
				} else {
					Utils.i("CallM: cannot makeCall because server version is " + app().getLogonHelper().getServerVersion());
					resp = -1;
				}
			}

            // dial my PBX portal number
            final String portal = app().getSettings().getPBXPortal();
            // 0 means the server took the call, so only the portal is dialled, with no digits
            // after it.
            if(resp == 0){
                app().device().makeCellCall(portal, null);
            } else {
                // When we cannot send make call to server, we have to dial this number ourself.
                if(request.isType(2)) {
                    // For an IP callee only the sub number can be dialled. Sub numbers under 6
                    // digits are treated as extensions and so get no trunk prefix.
                    callee = request.getSubNumber();
                    if(!bManualDial && callee.length() < 6) {
                        // an extension is special, once we know it, we should dial it out.
                        bManualDial = true;
                    }
                } else {
                    callee = request.getDestNumber();
                }
                // Feature codes are sent as typed: no keypad letter conversion, no trunk access
                // code, and no redial entry.
                if(!isFeatureCode(callee)) {
                    callee = PhoneNumberUtils.convertKeypadLettersToDigits(callee);
                    if(!bManualDial) {
                        // prefix the number with the trunk access code unless it was typed on the dialpad.
                        callee = app().prefixWithTrunkAccessCode(callee);
                    }
                }
                app().device().makeCellCall(portal, callee);
            }

            // Redial is stored as via-server even when the server declined, so a redial tries the
            // server again first.
            if(!isFeatureCode(callee)) {
        		setRedialInfo(clid, true, bManualDial);
        	}
		} else {
			/*
			 *  the phone is in use: make the call through the server only when the line is off hook.
			 */
			CallState callState = myExt.getLineState();
			// In any other busy state nothing is sent and no redial info is stored.
			if(	(callState == CallState.HFDTD_IDLE) 
				|| (callState == CallState.OFFHOOK)
				|| (callState == CallState.SOFTOFFHOOK) ) {
				int resp = makeCall(request);
				Utils.i("CallM: makeCall return " + resp);
				// Here the feature code check uses the parsed destination, not the sub number.
				if(!isFeatureCode(request.getDestNumber())) {
					setRedialInfo(clid, true, bManualDial);
				}
			}
		}
	}
	
	/**
	 * 
	 * @return true on successful.
	 */
	public boolean startRecord() {
		// This toggles recording: it sends stop when already recording and start otherwise.
		if(!hasConnectingCall()) {
			return false;
		}

		// send recorde command to server
		AmpCommand cmd = null;
		if(isRecording()) {
			Utils.i("CallM: stop voice recording");
			cmd = new StopVoiceRecordCommand(0);
		} else {
			Utils.i("CallM: start voice recording");
			cmd = new StartVoiceRecordCommand(0);
		}
		int resp = app().processor().send(cmd);
		// Waits at most 3000 ms; a null response is reported as a timeout. The recording flag
		// changes only on response code 0.
		SimpleResponse response = (SimpleResponse)app().processor().waitForResponse(resp, 3000L);
		if((response != null) && (response.getResponseCode() == 0)) {
			setRecording(cmd instanceof StartVoiceRecordCommand);
			return true;
		} else {
			Utils.w("CallM: failed to start|stop recording ("
				+ ((response == null)? "timeout" : ("" + response.getResponseCode()))
				+ ")");
			return false;
		}
	}
	
	/**
	 * parse the specified callee and return the specified command for further operation.
	 * @param callee
	 * @param bManualDial
	 * @return
	 */
	private MakeCallCommand parseCallID(String callee, boolean bManualDial) {
		String destLine = callee;
		String subLine = "";
		// 2: IP address with sub number, 1: phone number, 32: extension
		int type = IP_PATTERN.matcher(callee).matches()? 2 : 1;
		if(type == 2) {
			/*
			 * parse destination.
			 */
			int pos = callee.indexOf("-");
			if(pos != -1) {
				destLine = callee.substring(0, pos);
				subLine = callee.substring(pos+1);	// default prefix '-'.
			}

			/*
			 * strip non-digital letters from the sub number.
			 */
			subLine = PhoneNumberUtils.convertKeypadLettersToDigits(subLine);
			subLine = PhoneNumberUtils.stripSeparators(subLine);
			
		} else {
			/*
			 * strip non-digital letters.
			 */
			destLine = PhoneNumberUtils.convertKeypadLettersToDigits(callee);
			destLine = PhoneNumberUtils.stripSeparators(destLine);

			/*
			 * determine if the dialing string is an extension. 
			 */
			int nExtLen = Integer.toString(app().myExt().getExtNumber()).length();
			if(destLine.length() == nExtLen && app().getDirectoryManager().isExtension(destLine)) {
				// this is an extension call.
				type = 32;
			} else if(!bManualDial && !destLine.startsWith("#")) {
				/*
				 * reformat PSTN number
				 */
				destLine = reformatPSTNNumber(destLine);
			}
		}

		/*
		 *  send makecall to server
		 */
		MakeCallCommand request = (MakeCallCommand)app().transport().newCommand(16);
		// subLine stays empty for every type but 2.
		request.setData(type, destLine, subLine, "", app().getSettings().getTrunkAccessCode(), bManualDial, false);
		return request;
	}

	public void redial() {
		if(canRedial()) {
			Utils.i("CallM: redial to number:" + mRedialLine
					+ ",ViaServer:" + mViaServerRedial
					+ ",ManualDial:" + bManualRedial);
			if(mViaServerRedial) {
				// redial via server.
				startMakingCallViaServer(mRedialLine);
			} else {
				// this is a PSTN numebr. we should dial it directly.
				app().device().makeCellCall(mRedialLine.getAddress(), "");
			}
		}
	}
	
	@Override
	public boolean endMakingCallViaServer2(int respId) {
		return false;
	}
	
	@Override
	public String getButtonLabel(int buttonId) {
		// Stays null for every button but 8.
		String label = null;
		switch(buttonId) {
		case 8:	// record
			label = app().context().getString(R.string.call_button_record);
			break;
		}
		return label;
	}

	@Override
	public boolean clickButton(int buttonId) {
		// Redial always reports done; record reports the server outcome and warns on failure.
		boolean bDone = false;
		
		switch(buttonId) {
		case 9:	// redial
			redial();
			bDone = true;
			break;
		case 8:	// record
			bDone = startRecord();
			if(!bDone) {
				ConfirmListener.showWarningDialog(app().getMsgMonitor().getCurrentActivity(),
						R.string.failed_start_stop_recording);
			}
			break;
		}
		
		return bDone;
	}
}
