package com.velvano.mobile.voip.call;

import javax.sip.ClientTransaction;
import javax.sip.ServerTransaction;
import javax.sip.message.Request;

import com.velvano.mobile.util.RtpInfo;
import com.velvano.mobile.voip.sip.resendtimer.ReSendRequest;
import com.velvano.mobile.voip.sip.resendtimer.ReSendResponse;
import com.velvano.mobile.voip.sip.resendtimer.TerminateCall;

// One SIP call, kept per Call-ID in Global.CallQ.
// State: 0 idle, 1 ringing/calling, 2 connected, 3 ended, 4 held
public class Call {
	private int CallState = 0;
	private boolean MarkforClear = false;
	private String CallID;
	private ClientTransaction ct;
	private ServerTransaction st;

	public long LastRemoteSeq = -1;
	public String LastRemoteMethod;
	public long RemoteSdpVersion = -1;
	public long RemoteSdpSessionid = -1;
	public RtpInfo rtpInfo = new RtpInfo();
	public Request InviteRequest;
	public ReSendRequest InviteTimer;
	public ReSendResponse FinalResponseTimer;
	public TerminateCall ByeTimer;

	public int getCallState() {
		return CallState;
	}

	public void setCallState(int callState) {
		CallState = callState;
	}

	public boolean isMarkforClear() {
		return MarkforClear;
	}

	public void setMarkforClear(boolean markforClear) {
		MarkforClear = markforClear;
	}

	public String getCallID() {
		return CallID;
	}

	public void setCallID(String callID) {
		CallID = callID;
	}

	public ClientTransaction getCt() {
		return ct;
	}

	public void setCt(ClientTransaction ct) {
		this.ct = ct;
	}

	public ServerTransaction getSt() {
		return st;
	}

	public void setSt(ServerTransaction st) {
		this.st = st;
	}
}
