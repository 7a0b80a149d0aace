/*
 * Sends a BYE for one call on each run of its ReTryTask, up to five times. After that it logs the
 * server transaction state and cancels itself.
 */
package com.velvano.mobile.voip.sip.resendtimer;

import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.sip.ProcessMessage;
import com.velvano.mobile.voip.util.SIPLog;

public class TerminateCall implements Do<ProcessMessage>{
	private Call thisCall;
	private int Count = 0;
	
	public ReTryTask<ProcessMessage> ReSender;

	public TerminateCall(ProcessMessage pm, Call call){
		ReSender = new ReTryTask<ProcessMessage>(this, pm);
		thisCall = call;
	}
	
	@Override
	public void doWork(ProcessMessage pm) {
		// Only the count stops retries here; no transaction state is checked.
		if(5>Count){
			pm.makeRequest("BYE", thisCall);
			Count++;
		}
		else{
			SIPLog.e("Send Bye timeout. ST = " + thisCall.getSt().getState().toString(), null);
			ReSender.cancel();
		}
		
	}



}
