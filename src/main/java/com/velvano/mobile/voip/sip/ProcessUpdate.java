/*
 * Answers each incoming UPDATE with 200 OK on its server transaction. If the stack delivered the
 * request without a server transaction, it is only logged. A failure while building or sending the
 * response is logged and dropped.
 */
package com.velvano.mobile.voip.sip;

import javax.sip.RequestEvent;
import javax.sip.ServerTransaction;
import javax.sip.message.Request;
import javax.sip.message.Response;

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
			
			// The response is built from the request alone, so it carries no SDP body.
			response = Global.messageFactory.createResponse(200, request);
		    serverTransactionId.sendResponse(response);
		    SIPLog.i("iptalk:  Sending OK.");
		}
		} catch (Exception ex) {
			SIPLog.e( ex.getCause(),ex);
		}
		
	}
}
