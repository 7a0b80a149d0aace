package com.velvano.mobile.voip.sip;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.Configration;
import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.sip.resendtimer.ReSendRequest;
import com.velvano.mobile.voip.sip.resendtimer.ReSendResponse;
import com.velvano.mobile.voip.sip.resendtimer.TerminateCall;
import com.velvano.mobile.voip.util.SIPLog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

// Base of the SIP method handlers, and the requests and responses the client sends
public class ProcessMessage {
	private static long CSeq = 1;

	public void processRequest(RequestEvent requestReceivedEvent) {
	}

	public void processResponse(ResponseEvent responseReceivedEvent) {
	}

	public void makeRegister(int expires) {
		try {
			Request request = (Request) createMessage(Request.REGISTER, Configration.Address, null, null);
			request.addHeader(Global.headerFactory.createExpiresHeader(expires));
			if (Global.lastProxyAuthheader != null)
				request.addHeader(Global.lastProxyAuthheader);
			Global.sipProvider.getNewClientTransaction(request).sendRequest();
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
	}

	// An out-of-dialog request from our address to address@SIPServer (to ourselves for REGISTER)
	public Message createMessage(String method, String address, String callId, String body) throws Exception {
		String localIP = localAddress();
		Address from = Global.addressFactory.createAddress(Global.addressFactory.createSipURI(Configration.Address, Configration.SIPServer));
		Address to = Global.addressFactory.createAddress(Global.addressFactory.createSipURI(address, Configration.SIPServer));
		URI requestURI = method.equals(Request.REGISTER) ? Global.addressFactory.createSipURI(null, Configration.SIPServer) : to.getURI();
		ArrayList<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(Global.headerFactory.createViaHeader(localIP, Integer.parseInt(Configration.LocalPort), Configration.Protocol, null));
		Request request = Global.messageFactory.createRequest(requestURI, method,
				callId != null ? Global.headerFactory.createCallIdHeader(callId) : Global.sipProvider.getNewCallId(),
				Global.headerFactory.createCSeqHeader(nextCSeq(), method),
				Global.headerFactory.createFromHeader(from, getNextTagID()),
				Global.headerFactory.createToHeader(to, null), via,
				Global.headerFactory.createMaxForwardsHeader(70));
		request.addHeader(contact(localIP));
		if (body != null)
			request.setContent(body, Global.headerFactory.createContentTypeHeader("application", "sdp"));
		return request;
	}

	public void makeInvite(Dialog dialog, String toId, String callId, String sdp, AuthorizationHeader auth) {
		Call call = Global.CurrentCall;
		try {
			call.rtpInfo.LocalAddress = localAddress();
			call.rtpInfo.LocalPort = Configration.RTP_PORT;
			if (sdp == null) {
				ArrayList<Integer> codecs = new ArrayList<Integer>();
				codecs.add(Configration.Codec);
				for (int codec : Configration.SupportedCodec)
					if (!codecs.contains(codec))
						codecs.add(codec);
				sdp = makeSdp(codecs, "sendrecv");
			}
			Request request = (Request) createMessage(Request.INVITE, toId, callId, sdp);
			if (auth != null)
				request.addHeader(auth);
			ClientTransaction ct = Global.sipProvider.getNewClientTransaction(request);
			call.setCt(ct);
			call.setCallID(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
			synchronized (Global.CallQ) {
				Global.CallQ.put(call.getCallID(), call);
			}
			call.setCallState(1);
			ct.sendRequest();
			call.InviteTimer = new ReSendRequest(call);
			new Timer().schedule(call.InviteTimer.ReSender, 2000, 2000);
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
			if (call.getCallID() != null) {
				synchronized (Global.CallQ) {
					Global.CallQ.remove(call.getCallID());
				}
			}
			call.setCallState(3);
		}
	}

	// Authorization (401) or Proxy-Authorization (407) answering the challenge in response
	public AuthorizationHeader generateAuthorization(URI uri, Response response) {
		try {
			boolean proxy = response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
			WWWAuthenticateHeader challenge = (WWWAuthenticateHeader) response.getHeader(proxy ? "Proxy-Authenticate" : WWWAuthenticateHeader.NAME);
			AuthorizationHeader auth = proxy ? Global.headerFactory.createProxyAuthorizationHeader(challenge.getScheme())
					: Global.headerFactory.createAuthorizationHeader(challenge.getScheme());
			auth.setRealm(challenge.getRealm());
			auth.setNonce(challenge.getNonce());
			auth.setAlgorithm(challenge.getAlgorithm());
			auth.setUsername(Configration.AuthenticationName);
			auth.setURI(uri);
			Authentication digest = new Authentication();
			digest.initialize(challenge.getRealm(), Configration.AuthenticationName, uri.toString(), challenge.getNonce(),
					Configration.AuthenticationPWD, ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod(), null, "MD5");
			auth.setResponse(digest.generateResponse());
			return auth;
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
			return null;
		}
	}

	public String getToID(Response response) {
		return ((SipURI) ((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
	}

	// 200 OK with our SDP answer; media starts on the negotiated codec
	public void answer(Request request) {
		Call call = Global.CurrentCall;
		MobileApp.instance().getRingTone().stopTone();
		try {
			call.rtpInfo.LocalAddress = localAddress();
			call.rtpInfo.LocalPort = Configration.RTP_PORT;
			ArrayList<Integer> codecs = new ArrayList<Integer>();
			codecs.add(call.rtpInfo.RtpPayloadType);
			call.FinalResponseTimer = new ReSendResponse(okWithSdp(request, makeSdp(codecs, "sendrecv")));
			new Timer().schedule(call.FinalResponseTimer.ReSender, 0, 2000);
			call.setCallState(2);
			MobileApp.instance().deviceVOIP().startVOIP(call.rtpInfo);
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
	}

	// 200 OK to a re-INVITE that puts us on hold: media stops
	public void ResponseHold(Request request) {
		Call call = Global.CurrentCall;
		try {
			ArrayList<Integer> codecs = new ArrayList<Integer>();
			codecs.add(call.rtpInfo.RtpPayloadType);
			call.getSt().sendResponse(okWithSdp(request, makeSdp(codecs, "inactive")));
			MobileApp.instance().deviceVOIP().stopVOIP(false);
			call.setCallState(4);
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
	}

	public String getNextTagID() {
		return Integer.toHexString(new Random().nextInt());
	}

	// Ends the current call: CANCEL while calling out, reject while ringing, else BYE
	public void hangup() {
		Call call = Global.CurrentCall;
		try {
			if (call.getCallState() == 1 && call.getCt() != null) {
				Global.sipProvider.getNewClientTransaction(call.getCt().createCancel()).sendRequest();
			} else if (call.getCallState() == 1 && call.InviteRequest != null) {
				call.FinalResponseTimer = new ReSendResponse(Global.messageFactory.createResponse(Response.BUSY_HERE, call.InviteRequest));
				new Timer().schedule(call.FinalResponseTimer.ReSender, 0, 2000);
				call.InviteRequest = null;
			} else if (call.getCallState() == 2 || call.getCallState() == 4) {
				call.ByeTimer = new TerminateCall(this, call);
				new Timer().schedule(call.ByeTimer.ReSender, 0, 2000);
			}
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
		MobileApp.instance().deviceVOIP().stopVOIP(true);
		MobileApp.instance().deviceVOIP().stopRingBackTone();
		MobileApp.instance().getRingTone().stopTone();
		call.setCallState(3);
	}

	// A request inside the call's dialog
	public void makeRequest(String method, Call call) {
		try {
			Dialog dialog = call.getCt() != null ? call.getCt().getDialog() : call.getSt().getDialog();
			dialog.sendRequest(Global.sipProvider.getNewClientTransaction(dialog.createRequest(method)));
		} catch (Exception e) {
			SIPLog.e(e.getCause(), e);
		}
	}

	private long nextCSeq() {
		synchronized (ProcessMessage.class) {
			return CSeq++;
		}
	}

	// The address this host uses towards the SIP proxy
	private String localAddress() throws Exception {
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.connect(InetAddress.getByName(Configration.SIPProxy), Integer.parseInt(Configration.Port));
			return socket.getLocalAddress().getHostAddress();
		} finally {
			socket.close();
		}
	}

	private ContactHeader contact(String localIP) throws Exception {
		SipURI uri = Global.addressFactory.createSipURI(Configration.Address, localIP);
		uri.setPort(Integer.parseInt(Configration.LocalPort));
		return Global.headerFactory.createContactHeader(Global.addressFactory.createAddress(uri));
	}

	private Response okWithSdp(Request request, String sdp) throws Exception {
		Response response = Global.messageFactory.createResponse(Response.OK, request);
		ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
		if (to.getTag() == null)
			to.setTag(getNextTagID());
		response.addHeader(contact(localAddress()));
		response.setContent(sdp, Global.headerFactory.createContentTypeHeader("application", "sdp"));
		return response;
	}

	private String makeSdp(ArrayList<Integer> codecs, String mode) throws Exception {
		String ip = localAddress();
		long version = System.currentTimeMillis() / 1000;
		StringBuilder sdp = new StringBuilder("v=0\r\no=- " + version + " " + version + " IN IP4 " + ip
				+ "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\nm=audio " + Configration.RTP_PORT + " RTP/AVP");
		for (int codec : codecs)
			sdp.append(" " + codec);
		sdp.append("\r\n");
		for (int codec : codecs)
			sdp.append("a=rtpmap:" + codec + (codec == Configration.CODEC_G711U ? " PCMU" : codec == Configration.CODEC_G711A ? " PCMA" : codec == Configration.CODEC_G723 ? " G723" : " G729") + "/8000\r\n");
		return sdp.append("a=" + mode + "\r\n").toString();
	}
}
