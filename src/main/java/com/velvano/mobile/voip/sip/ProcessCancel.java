package com.velvano.mobile.voip.sip;

import javax.sip.RequestEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipProvider;
import javax.sip.message.Response;

import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.util.SIPLog;

public class ProcessCancel extends ProcessMessage {

	// The caller gave up before we answered: 200 to the CANCEL, 487 to the INVITE
	@Override
	public void processRequest(RequestEvent requestReceivedEvent) {
		Call call = Global.CurrentCall;
		try {
			ServerTransaction st = requestReceivedEvent.getServerTransaction();
			if (st == null)
				st = ((SipProvider) requestReceivedEvent.getSource()).getNewServerTransaction(requestReceivedEvent.getRequest());
			st.sendResponse(Global.messageFactory.createResponse(Response.OK, requestReceivedEvent.getRequest()));
			if (call.InviteRequest != null) {
				call.getSt().sendResponse(Global.messageFactory.createResponse(Response.REQUEST_TERMINATED, call.InviteRequest));
				call.InviteRequest = null;
			}
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
		MobileApp.instance().getRingTone().stopTone();
		call.setCallState(3);
	}
}
