/*
 * Routes call actions for the Android client between VoIP, cellular dialing and commands sent to
 * the server, and cycles the in-call audio route. Answering deals with any VoIP call first and
 * then queues an answer command. Redial picks a server-placed call or a direct cell call from
 * redial fields the parent keeps. Each audio switch reads the live Bluetooth and speaker state and
 * tells both the device and the VoIP engine the new route.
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
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.bean.command.AnswerCallCommand;
import com.velvano.mobile.view.ATGNListActivity;
import com.velvano.mobile.voip.sip.Global;

public class MobilityCallManager extends AMobilityCallManager {
	
	@Override
	public void answerCall(CallingEntry call) {
		// Only a ringing call is answered; a null call or any other state does nothing.
		if (call != null && call.getStatus() == CallState.RING) {
			Utils.i("CallM: answerCall " + call.getUID());
			// When the VoIP stack holds a call, a running conference is held before the VoIP call
			// is answered, and the code then falls through to send the server command as well.
			if (app().IsIPtalkHasCall()) {
				if (isConference()) {
					Utils.i("CallM: conference is in progress");
					holdConference();
				}
				answerVoIPCall(Global.CALL_ANY);
			} else if (!app().IsIPtalkOnline() && app().getSettings().isUseMobileCall()
					&& !app().getSettings().getCallMethod().equalsIgnoreCase(Settings.CALL_METHOD.VOIP)
					&& isConference()) {
				// Offline from VoIP, set to use mobile calls with a non-VoIP call method, and
				// already in a conference: the method stops here and no answer command is sent.
				Utils.i("CallM: conference is in progress");
				return;
			}
			// 21 is the answer call command
			AnswerCallCommand command = (AnswerCallCommand) app().transport().newCommand(21);
			command.setData(call);
			app().processor().sendAsynCmd(command);
		}
	}
	
	@Override
	public void makeVoIPCall(CLID number) {
		Utils.i("CallM: makeVoIPCall:" + number);
		Global.makeCall(number.getAddress());
	}
	
	@Override
	public void answerVoIPCall(String number) {
		Utils.i("CallM: answerVoIPCall:" + number);
		Global.answerCall(number);
	}
	
	public MobilityCallManager(AndroidApp app) {
		super(app);
	}
	@Override
	public AndroidApp app(){
		return (AndroidApp)super.app();
	}
	
	@Override
	public void dialInCall(String strLine) {
		// The tel: call starts only when a foreground activity is known, but the digits are
		// injected as DTMF in every case.
		if ( app().getMsgMonitor().getCurrentActivity() != null)
			dialInCall(app().getMsgMonitor().getCurrentActivity(), strLine) ;
		
		app().device().injectDTMF(strLine);
	}
	
	public void dialInCall(Activity act, String strLine) {
		Utils.i("CallM: dialInCall:" + strLine);
		// Uri.fromParts encodes the digits as the scheme-specific part, so characters such as '#'
		// are escaped rather than read as a fragment.
		Uri uri = Uri.fromParts("tel", strLine, null);
	    Intent it = new Intent(Intent.ACTION_CALL);
	    it.setData(uri);
	    act.startActivityIfNeeded(it, 0);
	}
	
	@Override
	public String getButtonLabel(int nButton) {
		// Only button 8 gets a label from this class; every other button returns null.
		switch(nButton) {
		case 8:
			return app().context().getString(R.string.call_button_tovm);
		default:
			break;	
		}
		return null;
	}
	
	@Override
	public void  redial(){
		if(!canRedial())
			return;
		Utils.i("CallM: redial to number:" + mRedialLine + ",ViaServer:" + mViaServerRedial +",ManualDial:" + bManualRedial);
		// For a server-placed redial, an ATGNListActivity in front places the call itself, with
		// false as the second argument; otherwise this manager starts it.
		if(mViaServerRedial)
		{
			Activity act = app().getMsgMonitor().getCurrentActivity();
			if(act != null &&
					act instanceof ATGNListActivity)
			{
				((ATGNListActivity)act).startMakingCallViaServer(mRedialLine, false);
			}
			else
			{
				startMakingCallViaServer(mRedialLine);
			}

		}
		else
		{
			app().device().makeCellCall(app().serviceProvider().getAddressDisplay(mRedialLine, 0),"");
		}
	}

	@Override
	public boolean clickButton(int nButton) {
		boolean bSuccess = true;
		switch(nButton) {
		case 3:
			shiftAudioRoute();
			break;
		default:
			bSuccess = super.clickButton(nButton);
			break;
		}
		
		return bSuccess;
	}
	
	
	/**
	 * When true the cycle runs Bluetooth, speaker, handset, Bluetooth; when false it runs
	 * Bluetooth, handset, speaker, Bluetooth, with the skips noted below.
	 */
	boolean bt2speaker = false;
	/**
	 * Recomputed from the VoIP state at the start of every shift; while true the speaker is never
	 * chosen.
	 */
	boolean disableSpeaker = false;
	// audio routes: 0 handset, 1 speaker, 2 bluetooth
	protected void shiftAudioRoute() {
		disableSpeaker = app().deviceVOIP().inVOIP();
	
			if(app().device().isBlueToothScoOn())
			{
				Utils.i("Audio Route will be shifted from bluetooth");
				app().device().setBlueToothScoOn(false);
				app().device().setBlueToothA2dpOn(false);
		
				if(bt2speaker && !disableSpeaker)
				{
					Utils.i("Audio Route will be shifted to speaker");
					app().device().setCallSpeakerOn(true);
					app().deviceVOIP().setAudioRoute(1);
					
				}
				else
				{
					Utils.i("Audio Route will be shifted to handset");
					try {
						// Waits 150 ms after Bluetooth is released before the speaker is switched
						// off; an interruption is only logged and the switch goes ahead.
						Thread.sleep(150);
					} catch (InterruptedException e) {
						Utils.e(e.getMessage(), e);
					}
					app().device().setCallSpeakerOn(false);
					app().deviceVOIP().setAudioRoute(0);

				}
			}
			else
			if(app().device().isCallSpeakerOn())
			{
				Utils.i("Audio Route will be shifted from speaker");
				app().device().setCallSpeakerOn(false);
				if(bt2speaker)
				{
					Utils.i("Audio Route will be shifted to handset");
					app().deviceVOIP().setAudioRoute(0);
				}
				else
				{
					if(app().device().isBluetoothAvailable())
					{
						Utils.i("Audio Route will be shifted to bluetooth");
						app().device().setBlueToothA2dpOn(false);
						app().device().setBlueToothScoOn(true);
						app().deviceVOIP().setAudioRoute(2);
					}
					else
					{
						Utils.i("Audio Route will be shifted to handset");
						app().device().setBlueToothA2dpOn(false);
						app().deviceVOIP().setAudioRoute(0);
					}
				}
			}
			else
			if(!app().device().isCallSpeakerOn()  && 
					!app().device().isBlueToothScoOn())
			{
				Utils.i("Audio Route will be shifted from handset");
			
				// From handset with bt2speaker true: Bluetooth if available, else speaker unless
				// in VoIP. With it false: speaker unless in VoIP, else Bluetooth if available; if
				// neither applies the route stays as it is.
				if(bt2speaker)
				{
					if(app().device().isBluetoothAvailable())
					{
						Utils.i("Audio Route will be shifted to bluetooth");
						app().device().setBlueToothA2dpOn(false);
						app().device().setBlueToothScoOn(true);
						app().deviceVOIP().setAudioRoute(2);
					}
					else
					{
						if(!disableSpeaker)
						{
							Utils.i("Audio Route will be shifted to speaker");
							app().device().setCallSpeakerOn(true);
							app().deviceVOIP().setAudioRoute(1);
						}
					}
				}
				else
				{
					if(!disableSpeaker)
					{
						Utils.i("Audio Route will be shifted to speaker");
						app().device().setCallSpeakerOn(true);
						app().deviceVOIP().setAudioRoute(1);
					}
					else
					{
						if(app().device().isBluetoothAvailable())
						{
							Utils.i("Audio Route will be shifted to bluetooth");
							app().device().setBlueToothA2dpOn(false);
							app().device().setBlueToothScoOn(true);
							app().deviceVOIP().setAudioRoute(2);
						}
					}
				}
			}
			else
			{
				Utils.w("Audio Route will be shifted to unknown");
			}
	}
}
