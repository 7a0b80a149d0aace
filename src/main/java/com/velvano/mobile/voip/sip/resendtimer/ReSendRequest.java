/*
 * Resends a call's client transaction request each time its ReTryTask runs. It stops after five
 * sends, or once the transaction's state is neither CALLING nor TRYING, by cancelling its own
 * task.
 */
package com.velvano.mobile.voip.sip.resendtimer;

import javax.sip.TransactionState;

import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.util.SIPLog;

public class ReSendRequest implements Do<Call>{
	private int Count = 0;
	
	public ReTryTask<Call> ReSender;

	public ReSendRequest(Call call) {
		ReSender = new ReTryTask<Call>(this, call);
	}	
	
	@Override
	public void doWork(Call call) {
		try{
			// A null state never stops retries; it falls through to another send.
			if(call.getCt().getState()!=null && (5<=Count || 
					(TransactionState.CALLING!=call.getCt().getState() &&
					TransactionState.TRYING!= call.getCt().getState()))){
				SIPLog.e("Send request timeout. ST = " + call.getCt().getState().toString(), null);
				ReSender.cancel();
			}
			else{
				Count++;
				call.getCt().getDialog().sendRequest(call.getCt());
			}
		}
		catch(Exception ex){
			SIPLog.e(ex.getCause(), ex);
			ReSender.cancel();
		}
	}

}
