/*
 * Resends a response on the server transaction of the call found by the response's Call-ID, each
 * time its ReTryTask runs. It stops after five sends, or once that transaction is COMPLETED,
 * TERMINATED or CONFIRMED.
 */
package com.velvano.mobile.voip.sip.resendtimer;

import javax.sip.TransactionState;
import javax.sip.header.CallIdHeader;
import javax.sip.message.Response;

import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.sip.Global;
import com.velvano.mobile.voip.util.SIPLog;

public class ReSendResponse implements Do<Response>{
	private int Count = 0;
	public ReTryTask<Response> ReSender;
	
	public ReSendResponse(Response response) {
		ReSender = new ReTryTask<Response>(this, response);
	}

	@Override
	public void doWork(Response response) {
		try{
			Call ThisCall = Global.CallQ.get(((CallIdHeader)response.getHeader("Call-ID")).getCallId());
			// Count is checked before it is incremented, so the sixth run cancels after five
			// sends.
			if((5<=Count || ThisCall.getSt().getState() == TransactionState.COMPLETED)
					|| ThisCall.getSt().getState() == TransactionState.TERMINATED
					|| ThisCall.getSt().getState() == TransactionState.CONFIRMED){
				SIPLog.e("Send response timeout. ST = " + ThisCall.getSt().getState().toString(), null);
				ReSender.cancel();
			}else{
				Count++;
				ThisCall.getSt().sendResponse(response);
			}	
		}catch(Exception ex){
			// Any exception, whether from the lookup or the send, is logged and cancels the task
			// so retries stop.
			SIPLog.e(ex.getCause(), ex);
			ReSender.cancel();
		}
	}

}
