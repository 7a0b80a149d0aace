/*
 * Handles INVITE traffic for the single call kept in Global.CurrentCall, both when called and when
 * calling. processRequest answers an incoming INVITE: it sends 100 Trying, then auto-answers,
 * rejects with a repeated 486 Busy Here, rings, or handles a re-INVITE, depending on the Call-Info
 * answer-after parameter and the call state. processResponse handles replies to an INVITE sent
 * from here: it retries with credentials on 401/407, drives the ringback tone and media start,
 * ACKs 2xx responses and sets state 3 on failures before state 2. Both methods read and write the
 * call state, InviteRequest and the transactions on Global.CurrentCall.
 */
package com.velvano.mobile.voip.sip;

import javax.sdp.MediaDescription;
import javax.sdp.SessionDescription;
import javax.sip.ClientTransaction;
import javax.sip.InvalidArgumentException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.CallInfoHeader;
import javax.sip.header.ContentLengthHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.sip.resendtimer.ReSendResponse;
import com.velvano.mobile.voip.util.SIPLog;

import java.util.Timer;
import java.util.Vector;

public class ProcessInvite extends ProcessMessage {

	public void processRequest(RequestEvent requestReceivedEvent) {
		SipProvider sipProvider;
		ServerTransaction st;

		// Get the request as a message
		Request request;
		sipProvider = (SipProvider) requestReceivedEvent.getSource();
		request = requestReceivedEvent.getRequest();
		// The request is stored before any branch runs, because the busy path builds its 486 from
		// InviteRequest and the re-INVITE path uses a non-null InviteRequest to tell whether it
		// still needs answering.
		Global.CurrentCall.InviteRequest = request;

		st = requestReceivedEvent.getServerTransaction();

		// A null server transaction means the stack did not create one for this request, so one is
		// made here; if that fails the error is only logged and st is stored as null.
		if (st == null) {
			try {
				st = sipProvider.getNewServerTransaction(request);
			} catch (Exception e) {
				SIPLog.e(e.getCause(), e);
			}
		}
		Global.CurrentCall.setSt(st);
		// Send trying back
		try {
			SIPLog.i("iptalk: got an Invite sending Trying");
			Response response = Global.messageFactory.createResponse(
					Response.TRYING, request);
			st.sendResponse(response);
		} catch (Exception ex) {
			SIPLog.e(ex.getCause(), ex);
		}
		// find out if it's a normal call or autoAnswer
		CallInfoHeader callInfo = (CallInfoHeader) request
				.getHeader(CallInfoHeader.NAME);
		// Only an answer-after value of exactly "0" skips ringing; a missing header or any other
		// value falls through to the state checks.
		if ((callInfo != null && new String("0")
				.equals(callInfo.getParameter("answer-after")))) {
			// 立即接听
			answer(request);
			Global.CurrentCall.InviteRequest = null;
		} else if (Global.CurrentCall.getCallState() == 0) {
			try {
				Global.CurrentCall.setCallState(1);
				// The 486 is handed to a ReSendResponse whose timer task fires at once and then
				// every 2000 ms; the task is kept in FinalResponseTimer on the current call.
				if (MobileApp.instance().device().isInCall()) {
					Response ResponseTerminated = Global.messageFactory
							.createResponse(Response.BUSY_HERE,
									Global.CurrentCall.InviteRequest);
					// Resend BUSY_HERE periodically
					Global.CurrentCall.FinalResponseTimer = new ReSendResponse(
							ResponseTerminated);
					(new Timer()).schedule(
							Global.CurrentCall.FinalResponseTimer.ReSender,
							0, 2000);
					Global.CurrentCall.setCallState(3);
				} else {
					// add the tag to the response.
					ToHeader to = (ToHeader) request
							.getHeader(ToHeader.NAME);
					// Generate a unique tagID
					to.setTag(getNextTagID());
					// send 180 RINGING
					Response response = Global.messageFactory
							.createResponse(Response.RINGING, request);
					// The 180 carries the To tag set above, since createResponse builds it from
					// the request; the ringtone and the calling view start only after it is sent.
					st.sendResponse(response);
					MobileApp.instance().getRingTone().startTone();
					MobileApp.instance().getMsgMonitor()
							.startCallingView(2, "");
				}
			} catch (Exception ex) {
				SIPLog.e(ex.getCause(), ex);
			}
		} else {
			// Check the incoming call if a re-invite
			try {
				// Each attribute is compared against its full encoded line, including the a=
				// prefix and trailing CRLF, so only bare inactive, sendonly or recvonly lines
				// trigger the hold reply.
				if (((ContentLengthHeader) request
						.getHeader(ContentLengthHeader.NAME))
						.getContentLength() != 0) {
					SessionDescription sdp = Global.sdpFactory
							.createSessionDescription(new String(
									(byte[]) request.getContent()));
					Vector Mdps = (Vector) sdp.getMediaDescriptions(true);
					boolean startVoIP = true;
					mediaLoop:
					for (int i = 0; i < Mdps.size(); i++) {
						MediaDescription Mdp = (MediaDescription) Mdps.get(i);
						for (int j = 0; j < Mdp.getAttributes(false).size(); j++) {
							String AttrFld = Mdp.getAttributes(false).get(j)
									.toString();
							if (AttrFld.equals("a=inactive\r\n")
									|| AttrFld.equals("a=sendonly\r\n")
									|| AttrFld.equals("a=recvonly\r\n")) {
								SIPLog.i("revice " + AttrFld);
								ResponseHold(request);
								Global.CurrentCall.InviteRequest = null;
								break mediaLoop;
							}
						}
						// startVoIP never changes, so the first media description without a hold
						// attribute is answered and the loop ends; later media descriptions are
						// not inspected.
						if (startVoIP) {
							SIPLog.i("revice an sendrecv");
							answer(request);
							Global.CurrentCall.InviteRequest = null;
							break;
						}
					}
				}
				// Clearing InviteRequest above works as a flag: when nothing handled the request,
				// for example an empty body or an SDP with no media descriptions, it is answered
				// here.
				if (Global.CurrentCall.InviteRequest != null) {
					answer(request);
					Global.CurrentCall.InviteRequest = null;
				}
			} catch (Exception e) {
				SIPLog.e(e.getCause(), e);
			}
		}
	}

	public void processResponse(ResponseEvent responseReceivedEvent) {
		Response response;

		response = responseReceivedEvent.getResponse();
		SIPLog.i("invite processResponse called");

		// Stop the resend packet Timer
		if (Global.CurrentCall.InviteTimer != null)
			Global.CurrentCall.InviteTimer.ReSender.cancel();

		ClientTransaction tid = responseReceivedEvent.getClientTransaction();
		if (tid == null) {
			SIPLog.i("invite processResponse tid is null");
		}

		if (response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED
				|| response.getStatusCode() == Response.UNAUTHORIZED) {
			// Without a client transaction the original URI and SDP body cannot be recovered, so
			// no authenticated INVITE is sent. Otherwise the new INVITE reuses the Call-ID and SDP
			// with an Authorization header built from the challenge.
			if (tid == null) {
				return;
			}
			URI uriReq = tid.getRequest().getRequestURI();
			AuthorizationHeader authorization = generateAuthorization(uriReq,
					response);
			String sdp = new String((byte[]) tid.getRequest().getContent());
			String callId = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
			makeInvite(responseReceivedEvent.getDialog(), getToID(response),
					callId, sdp, authorization);
			SIPLog.i("invite processResponse return in reinvte with password");
			return;
		}
		// Ringing without remote media yet: play local ringback tone
		else if (response.getStatusCode() == Response.RINGING
				&& (Global.CurrentCall.rtpInfo.RemotePort == 0
						|| "0.0.0.0".equals(Global.CurrentCall.rtpInfo.RemoteAddress))) {
			MobileApp.instance().deviceVOIP().startRingBackTone();
			SIPLog.i("invite processResponse return in startRingBackTone");
			return;
		}

		// Only final responses and 183 stop the ringback tone; for example a 180 that arrives
		// after remote media is known reaches here but leaves the tone playing.
		if (response.getStatusCode() >= Response.OK
				|| response.getStatusCode() == Response.SESSION_PROGRESS) {
			MobileApp.instance().deviceVOIP().stopRingBackTone();
		}
		SIPLog.i("invite processResponse stopRingBackTone");

		// Same first-media-description check as for incoming re-INVITEs. The remote address and
		// port come from rtpInfo, not from the SDP parsed here; when they are unknown, LateMedia
		// is set instead of starting media.
		if (response.getStatusCode() == Response.OK || response.getStatusCode() == Response.SESSION_PROGRESS) {
			boolean startVoIP = true;
			try {
				SessionDescription sdp = Global.sdpFactory
						.createSessionDescription(new String((byte[]) response
								.getContent()));
				Vector Mdps = (Vector) sdp.getMediaDescriptions(true);
				mediaLoop:
				for (int i = 0; i < Mdps.size(); i++) {
					MediaDescription Mdp = (MediaDescription) Mdps.get(i);
					for (int j = 0; j < Mdp.getAttributes(false).size(); j++) {
						String AttrFld = Mdp.getAttributes(false).get(j)
								.toString();
						if (AttrFld.equals("a=inactive\r\n")
								|| AttrFld.equals("a=sendonly\r\n")
								|| AttrFld.equals("a=recvonly\r\n")) {
							SIPLog.i("revice " + AttrFld);
							break mediaLoop;
						}
					}
					if (startVoIP) {
						if (Global.CurrentCall.rtpInfo.RemotePort != 0 && !"0.0.0.0".equals(Global.CurrentCall.rtpInfo.RemoteAddress)) {
							MobileApp.instance().deviceVOIP().startVOIP(Global.CurrentCall.rtpInfo);
						} else {
							Global.CurrentCall.rtpInfo.LateMedia = true;
						}
						SIPLog.i("revice an sendrecv");
						break;
					}
				}
			} catch (Exception e) {
				SIPLog.i("invite processResponse Exception in start media");
				SIPLog.e(e.getCause(), e);
			}
		}
		SIPLog.i("invite processResponse finish start media");

		// Call accepted: acknowledge the final response
		if (response.getStatusCode() >= Response.OK
				&& response.getStatusCode() < 300) {
			// A 2xx moves the call to state 2 and makes this client transaction and its request
			// the current call's INVITE.
			Global.CurrentCall.setCallState(2);
			Global.CurrentCall.setCt(tid);
			Global.CurrentCall.InviteRequest = tid.getRequest();
			try {
				long seq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
				Request request = responseReceivedEvent.getDialog().createAck(seq);

				// The ACK is built from the dialog with the response's CSeq number, and the To
				// header is copied from the response so the ACK carries the remote tag.
				request.setHeader(response.getHeader(ToHeader.NAME));

				SIPLog.i("Sending " + seq + " ACK");

				responseReceivedEvent.getDialog().sendAck(request);
			} catch (InvalidArgumentException e) {
				SIPLog.i("invite processResponse Exception in send ack: InvalidArgumentException");
				SIPLog.e(e.getCause(), e);
			} catch (SipException e) {
				SIPLog.i("invite processResponse Exception in send ack: SipException");
				SIPLog.e(e.getCause(), e);
			}
		}
		// A failure of 300 or above sets state 3 only while the state is below 2, so a rejected
		// re-INVITE on a call already in state 2 leaves the state unchanged.
		if (response.getStatusCode() >= Response.MULTIPLE_CHOICES
				&& Global.CurrentCall.getCallState() < 2) {
			SIPLog.i("invite processResponse CallState.DIED");
			MobileApp.instance().deviceVOIP().stopVOIP(true);
			Global.CurrentCall.setCallState(3);
		}
		// Every response that did not return early is reported with its status code; 401/407
		// retries and the early ringback case are not reported.
		MobileApp.instance().getMsgMonitor().sendIPTalkResp("INVITE", response.getStatusCode());
		SIPLog.i("invite processResponse finish send ack");
		SIPLog.i("invite processResponse end");
	}

}
