package com.velvano.mobile.voip.sip;

import javax.sip.RequestEvent;

import com.velvano.mobile.voip.util.SIPLog;

public class ProcessAck extends ProcessMessage {

	// Our 200 OK arrived: stop resending it
	@Override
	public void processRequest(RequestEvent requestReceivedEvent) {
		if (Global.CurrentCall.FinalResponseTimer != null)
			Global.CurrentCall.FinalResponseTimer.ReSender.cancel();
		SIPLog.i("ACK received for call " + Global.CurrentCall.getCallID());
	}
}
