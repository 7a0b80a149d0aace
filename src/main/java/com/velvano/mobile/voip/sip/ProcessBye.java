package com.velvano.mobile.voip.sip;

import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.message.Response;

import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.util.SIPLog;

public class ProcessBye extends ProcessMessage {

	// The other side hung up
	@Override
	public void processRequest(RequestEvent requestReceivedEvent) {
		Call call = Global.CurrentCall;
		try {
			requestReceivedEvent.getServerTransaction().sendResponse(
					Global.messageFactory.createResponse(Response.OK, requestReceivedEvent.getRequest()));
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
		if (call.FinalResponseTimer != null)
			call.FinalResponseTimer.ReSender.cancel();
		MobileApp.instance().deviceVOIP().stopVOIP(true);
		MobileApp.instance().deviceVOIP().stopRingBackTone();
		MobileApp.instance().getRingTone().stopTone();
		call.setCallState(3);
	}

	// Our BYE was answered: no more retries
	@Override
	public void processResponse(ResponseEvent responseReceivedEvent) {
		Call call = Global.CurrentCall;
		if (call.ByeTimer != null)
			call.ByeTimer.ReSender.cancel();
		call.setCallState(3);
	}
}
