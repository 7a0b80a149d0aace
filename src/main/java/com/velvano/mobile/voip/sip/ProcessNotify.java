package com.velvano.mobile.voip.sip;

import javax.sip.RequestEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipProvider;
import javax.sip.message.Response;

import com.velvano.mobile.voip.util.SIPLog;

public class ProcessNotify extends ProcessMessage {

	@Override
	public void processRequest(RequestEvent requestReceivedEvent) {
		try {
			ServerTransaction st = requestReceivedEvent.getServerTransaction();
			if (st == null)
				st = ((SipProvider) requestReceivedEvent.getSource()).getNewServerTransaction(requestReceivedEvent.getRequest());
			st.sendResponse(Global.messageFactory.createResponse(Response.OK, requestReceivedEvent.getRequest()));
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
	}
}
