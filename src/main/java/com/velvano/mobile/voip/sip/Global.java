package com.velvano.mobile.voip.sip;

import javax.sdp.SdpFactory;
import javax.sip.ListeningPoint;
import javax.sip.SipProvider;
import javax.sip.address.AddressFactory;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;

import com.velvano.mobile.voip.call.Call;

import java.util.HashMap;

// The SIP stack's singletons and the call table
public class Global {
	public static final String CALL_ANY = "*";

	public static SipProvider sipProvider;
	public static ListeningPoint SIPListeningPoint;
	public static HeaderFactory headerFactory;
	public static AddressFactory addressFactory;
	public static MessageFactory messageFactory;
	public static SdpFactory sdpFactory = SdpFactory.getInstance();
	public static AuthorizationHeader lastProxyAuthheader;

	public static Call CurrentCall = new Call();
	public static HashMap<String, Call> CallQ = new HashMap<String, Call>();

	public static void makeCall(String number) {
		CurrentCall = new Call();
		new ProcessMessage().makeInvite(null, number, null, null, null);
	}

	// key: a Call-ID, or CALL_ANY for the ringing current call
	public static void answerCall(String key) {
		Call call = CallQ.get(key);
		if (call != null)
			CurrentCall = call;
		if (CurrentCall.InviteRequest != null) {
			new ProcessMessage().answer(CurrentCall.InviteRequest);
			CurrentCall.InviteRequest = null;
		}
	}
}
