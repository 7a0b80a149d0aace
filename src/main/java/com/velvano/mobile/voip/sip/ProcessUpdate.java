package com.velvano.mobile.voip.sip;

import velvano.javax.sip.RequestEvent;
import velvano.javax.sip.ServerTransaction;
import velvano.javax.sip.message.Request;
import velvano.javax.sip.message.Response;

import com.velvano.mobile.voip.util.SIPLog;

public class ProcessUpdate extends ProcessMessage {
	
	@Override
	public void processRequest(RequestEvent requestReceivedEvent) {
		Request request = (Request) requestReceivedEvent.getRequest();
	    ServerTransaction serverTransactionId = requestReceivedEvent.getServerTransaction();
		
	    try {
		if (serverTransactionId == null) {
			SIPLog.i("iptalk:  null TID.");
		} else {
			Response response;
			
			response = Global.messageFactory.createResponse(200, request);
		    serverTransactionId.sendResponse(response);
		    SIPLog.i("iptalk:  Sending OK.");
		}
		} catch (Exception ex) {
			SIPLog.e( ex.getCause(),ex);
		}
		
	}
}
