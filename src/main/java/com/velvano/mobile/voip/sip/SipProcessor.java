/*
 * Acts as the only SipListener this code registers on the JAIN SIP stack, loaded from the gov.nist
 * path. init builds the stack, the factories, the listening point and the provider into Global
 * fields, and uninit tears them down; IsInit makes a second call of either one do nothing.
 * Incoming requests are dispatched by method, and responses by their CSeq method, to
 * ProcessMessage subclasses. Before that, setCurrentCall selects Global.CurrentCall by Call-ID
 * from Global.CallQ, verifySeq (requests only) drops repeated CSeq numbers, and codecNegotiate
 * applies any SDP to the call's rtpInfo, restarting the device's voice path when codec, port or
 * address change. Dialog termination removes the call from CallQ and replaces CurrentCall with a
 * fresh Call when it was the ended one.
 */
package com.velvano.mobile.voip.sip;

import javax.sdp.MediaDescription;
import javax.sdp.SessionDescription;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.PeerUnavailableException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentLengthHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.Configration;
import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.sip.resendtimer.ReSendResponse;
import com.velvano.mobile.voip.util.SIPLog;

import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

public class SipProcessor implements SipListener {

    /**
     * Created in init and set to null in uninit. processRequest reads its stack name for logging.
     */
    private SipStack sipStack;

    /**
     * init sets this after its try blocks, whose failures are logged rather than rethrown. uninit
     * clears it before any teardown step runs.
     */
    public boolean IsInit = false;

	/**
	 * Holds the outbound proxy as host:port. init replaces this starting value with
	 * Configration.SIPProxy and Configration.Port.
	 */
	private String peerHostPort = "127.0.0.1:5070";

    public void uninit(){
        if(!IsInit ){
            SIPLog.e("can not uninit SipProcessor because it hasn't been init",null);
            return;
        }

        try {
            IsInit = false;
            if(sipStack!=null) //has init
                sipStack.stop();
            // The listener is removed and the provider deleted before the listening point is
            // deleted, because JAIN SIP refuses to delete a listening point still attached to a
            // provider.
            Global.sipProvider.removeSipListener(this);

            Global.sipProvider.removeListeningPoint(Global.SIPListeningPoint);
            sipStack.deleteSipProvider(Global.sipProvider);
            Global.sipProvider = null;

            sipStack.deleteListeningPoint(Global.SIPListeningPoint);
            Global.SIPListeningPoint = null;

            sipStack = null;
            // Resetting the factory clears the stacks it has cached, so the next init creates a
            // new stack from fresh properties instead of getting the old one back.
            SipFactory.getInstance().resetFactory(); //reset the static jsipStack
        } catch (Exception e) {
            SIPLog.e(e.getCause(),e );
        }

    }
	/**
	 * Does nothing when IsInit is already true. Each run resets the factory, builds a stack named
	 * iptalk that sends through the configured proxy, and replaces the call map.
	 */
	public void init() {
        if(!IsInit) {
            peerHostPort = Configration.SIPProxy + ":" + Configration.Port;

            sipStack = null;


            SipFactory sipFactory = SipFactory.getInstance();

            // The reset comes first so that createSipStack below does not return a stack cached
            // from an earlier init.
            sipFactory.resetFactory();
            sipFactory.setPathName("gov.nist");

            Properties properties = new Properties();

            // The value is host:port/transport with the transport lowercased; for example, Port
            // 5060 and Protocol UDP give ":5060/udp" after the proxy host.
            properties.setProperty("javax.sip.OUTBOUND_PROXY", peerHostPort + "/" + Configration.Protocol.toLowerCase());
            properties.setProperty("javax.sip.STACK_NAME", "iptalk");
            properties.setProperty("javax.sip.ROUTER_PATH", "gov.nist.javax.sip.stack.DefaultRouter");
            properties.setProperty("gov.nist.javax.sip.MAX_MESSAGE_SIZE", "1048576");
            properties.setProperty("gov.nist.javax.sip.CACHE_CLIENT_CONNECTIONS", "false");


            // Call state starts over on every init: CurrentCall is an empty Call and CallQ is a
            // new empty map, so calls from before are dropped.
            Global.CurrentCall = new Call();
            Global.CallQ = new HashMap<String, Call>();
            try {
                sipStack = sipFactory.createSipStack(properties);
                SIPLog.i("createSipStack " + sipStack);
            } catch (PeerUnavailableException e) {
                SIPLog.e(e.getCause(), e);
                SIPLog.e("maybe missing log4j in the classpath." ,null);
            }

            // Create factories, listening point and provider, then start the stack
            try {
                Global.headerFactory = sipFactory.createHeaderFactory();
                Global.addressFactory = sipFactory.createAddressFactory();
                Global.messageFactory = sipFactory.createMessageFactory();


                String address = "0.0.0.0";
                Global.SIPListeningPoint = sipStack.createListeningPoint(address, Integer.parseInt(Configration.LocalPort), Configration.Protocol.toLowerCase());

                Global.sipProvider = sipStack.createSipProvider(Global.SIPListeningPoint);

                // From here on the provider delivers every request, response, timeout and
                // termination event to this object.
                Global.sipProvider.addSipListener(this);

                sipStack.start();
            } catch (PeerUnavailableException e) {
                SIPLog.e(e.getCause(), e);
                // A PeerUnavailableException while building the factories or provider ends the
                // whole process instead of leaving a half-built stack.
                System.exit(0);

            } catch (Exception e) {
                SIPLog.e("Creating Listener Points",null);
                SIPLog.e(e.getCause(), e);
            }

            IsInit = true;
        }
	}

	
	/**
	 * Points Global.CurrentCall at the Call stored under the message's Call-ID. For an unknown
	 * Call-ID, a request gets a new Call added to CallQ. A response instead returns false with
	 * CurrentCall left null, and the caller then skips it.
	 */
	public boolean setCurrentCall(Message Msg) {
		
		
		String Callid = ((CallIdHeader) Msg.getHeader(CallIdHeader.NAME)).getCallId();
		Global.CurrentCall = Global.CallQ.get(Callid);
		
		if (Global.CurrentCall == null) {
			if(!(Msg instanceof Request)) return false;  //可能发生在SIP监听程序的第一个收到的Response消息没有相应的INIVTE，则为乱序收到的Response，将其丢弃
			Global.CurrentCall = new Call();
			Global.CallQ.put(Callid, Global.CurrentCall);
			SIPLog.i("PUT CALL in queue: "+ Callid + " " + Global.CurrentCall);
		}
		// Keeps the Call's own ID in step with its map key; a Call just created above gets its ID
		// here.
		if (!Callid.equals(Global.CurrentCall.getCallID())) {
			Global.CurrentCall.setCallID(Callid);
		}
		return true;
	}
	
	/**
	 * Rejects a request whose CSeq number is not above the last one, but only when the method also
	 * matches the last accepted request. For example, after INVITE 5 a second INVITE 5 is
	 * rejected, while ACK 5 passes because the method differs and becomes the new record. Each
	 * accepted request overwrites both stored values.
	 */
	public boolean verifySeq(Request request) {
		
		boolean fOK = true;
		CSeqHeader cseq = (CSeqHeader) request.getHeader(CSeqHeader.NAME);

        if ((cseq.getSeqNumber() <= Global.CurrentCall.LastRemoteSeq &&
                cseq.getMethod().equalsIgnoreCase(Global.CurrentCall.LastRemoteMethod))
                ){
            SIPLog.w("old seqnumber, ignore request " + cseq.getMethod() + " seq:" + String.valueOf(cseq.getSeqNumber()));
            fOK = false;
        }else {
            Global.CurrentCall.LastRemoteSeq = cseq.getSeqNumber();
            Global.CurrentCall.LastRemoteMethod = cseq.getMethod();

        }

		return fOK;
	}
	
	/**
	 * Applies the SDP body of a request or response to Global.CurrentCall.rtpInfo. It returns
	 * false only when the handler must not run, which means no supported codec or an error. Only
	 * the first audio stream with a usable payload decides the outcome: the configured Codec if it
	 * is offered, otherwise the first offered payload that is listed in SupportedCodec.
	 */
	public boolean codecNegotiate(Message Msg) {

		boolean fMatched = false;
		boolean facceptable = false;
		int acceptableCodec = -1;
		boolean fRemotePortChanged = false;
		boolean fRemoteAddrChanged = false;
		boolean fCodecChange = false;

		// A Content-Length of 0 means there is no SDP, so the message goes on to its handler
		// unchanged.
		if(((ContentLengthHeader) Msg 
				.getHeader(ContentLengthHeader.NAME))
				.getContentLength() <= 0) return true;
		
		try {
			SessionDescription sdp = Global.sdpFactory.createSessionDescription(new String((byte[]) Msg.getContent()));

			long RemoteSdpVersion = sdp.getOrigin().getSessionVersion();
			long RemoteSdpSessionid = sdp.getOrigin().getSessionId();

			// A repeat of SDP already applied is skipped. For example, with session id 7 stored at
			// version 3, a received version of 3 returns true at once, and version 4 is applied. A
			// different session id is always applied.
			if(Global.CurrentCall.RemoteSdpSessionid == RemoteSdpSessionid &&  
					Global.CurrentCall.RemoteSdpVersion >= RemoteSdpVersion) return true;
			else {
				Global.CurrentCall.RemoteSdpVersion = RemoteSdpVersion;
				Global.CurrentCall.RemoteSdpSessionid = RemoteSdpSessionid;
			}

			//only get first Audio
			Vector v = sdp.getMediaDescriptions(true);
			// Media descriptions that are not audio are skipped. The loop stops at the first audio
			// stream that decides the codec or fails.
			for (int i=0; i<v.size(); i++){

				MediaDescription md = (MediaDescription) v.get(i);
				if (!md.getMedia().getMediaType().equalsIgnoreCase("audio")) continue;
				
				for (int j=0; j < md.getAttributes(false).size(); j++) {
					String AttrFld = md.getAttributes(false).get(j).toString();
					// The attribute strings are compared in their encoded form, with the a= prefix
					// and CRLF. Any of these three directions returns true before the codec,
					// address or port is touched.
					if (AttrFld.equals("a=inactive\r\n") || AttrFld.equals("a=sendonly\r\n") || AttrFld.equals("a=recvonly\r\n")) {
						SIPLog.i("codecNegotiate returned because revice "+ AttrFld);
						return true;
					}
				}
				Vector VectorAttrFld = md.getMedia().getMediaFormats(false);
				if(VectorAttrFld != null)
				{
					for (int j=0; j<VectorAttrFld.size(); j++){

						// Media formats are payload type numbers held as strings. A non-numeric
						// entry throws, and the catch below returns false.
						int CodecValue =  Integer.parseInt((String)VectorAttrFld.get(j));
						// A match on the configured Codec ends the format scan. The remote address
						// comes from the media-level connection if there is one, otherwise from
						// the session-level connection.
						if (CodecValue == Configration.Codec) {
							// prefer to match default Codec
							if (md.getConnection() != null && Global.CurrentCall.rtpInfo.RemoteAddress != md.getConnection().getAddress()) {
								fRemoteAddrChanged = true;
								Global.CurrentCall.rtpInfo.RemoteAddress = md.getConnection().getAddress();
							} else if (sdp.getConnection() != null && Global.CurrentCall.rtpInfo.RemoteAddress != sdp.getConnection().getAddress()) {
								fRemoteAddrChanged = true;
								Global.CurrentCall.rtpInfo.RemoteAddress = sdp.getConnection().getAddress();
							}
							if (Global.CurrentCall.rtpInfo.RemotePort != md.getMedia().getMediaPort()) {
								fRemotePortChanged = true;
								Global.CurrentCall.rtpInfo.RemotePort = md.getMedia().getMediaPort();
							}
							fMatched = true;
							break;
						} else if (-1 == acceptableCodec) {
							// go with first common supported codecs
							for (int k = 0; k < Configration.SupportedCodec.length; k++) {
								if (Configration.SupportedCodec[k] == CodecValue) {
									acceptableCodec = CodecValue;
									if (md.getConnection() != null && Global.CurrentCall.rtpInfo.RemoteAddress != md.getConnection().getAddress()) {
										fRemoteAddrChanged = true;
										Global.CurrentCall.rtpInfo.RemoteAddress = md.getConnection().getAddress();
									} else if (sdp.getConnection() != null && Global.CurrentCall.rtpInfo.RemoteAddress != sdp.getConnection().getAddress()) {
										fRemoteAddrChanged = true;
										Global.CurrentCall.rtpInfo.RemoteAddress = sdp.getConnection().getAddress();
									}
									if (Global.CurrentCall.rtpInfo.RemotePort != md.getMedia().getMediaPort()) {
										fRemotePortChanged = true;
										Global.CurrentCall.rtpInfo.RemotePort = md.getMedia().getMediaPort();
									}
									facceptable = true;
									break;
								}
							}
						}
					} //end of check Codec Lists
				}
				else return true;
				
				// A match on the configured Codec takes priority over the fallback. Either case
				// breaks out of the media loop, and fCodecChange records whether RtpPayloadType
				// actually changed.
				if (fMatched) {
					if (Global.CurrentCall.rtpInfo.RtpPayloadType != Configration.Codec) {
						Global.CurrentCall.rtpInfo.RtpPayloadType = Configration.Codec;
						fCodecChange = true;
					}
					break;
				} else if (facceptable && -1 != acceptableCodec) {
					if (Global.CurrentCall.rtpInfo.RtpPayloadType != acceptableCodec) {
						Global.CurrentCall.rtpInfo.RtpPayloadType = acceptableCodec;
						fCodecChange = true;
					}
					break;
				} else {


					SIPLog.e("!!!No matched Codec!!!!",null);
                    // A request without a usable codec is refused with 415 Unsupported Media Type
                    // and resent by ReSendResponse. When the message is a response instead, the
                    // call is ended through hangup.
                    if(Msg instanceof Request){
					    Response ResponseTerminated = Global.messageFactory.createResponse(Response.UNSUPPORTED_MEDIA_TYPE, (Request)Msg);

					   //自动重发
					    Global.CurrentCall.FinalResponseTimer = new ReSendResponse(ResponseTerminated);
					   new Timer().schedule(Global.CurrentCall.FinalResponseTimer.ReSender, 0, 2000); //立即启动ReSend，每2000ms重复发送
                    }else{
                        new ProcessMessage().hangup();
                    }
		
					return false;
				}
			}
		} catch (Exception ex) {
			// Any parse or factory error counts as a failed negotiation, so the caller skips the
			// handler.
			SIPLog.e(ex.getCause(),ex);
			return false;
		}

        SIPLog.i("SDP Got in SIP Method "+ ((CSeqHeader) Msg.getHeader(CSeqHeader.NAME)).getMethod());
        if(Msg instanceof Response)
            SIPLog.i("SDP Got in SIP Response Code "+ ((Response)Msg).getStatusCode());
        SIPLog.i("SDP Got in SIP SEQ "+ ((CSeqHeader) Msg.getHeader(CSeqHeader.NAME)).getSeqNumber());
        SIPLog.i("SDP Negotiate to RtpPayloadType Using "+ String.valueOf(Global.CurrentCall.rtpInfo.RtpPayloadType));
		SIPLog.i("SDP Negotiate to RemoteHost " + Global.CurrentCall.rtpInfo.RemoteAddress);
		SIPLog.i("SDP Negotiate to RemotePort " + String.valueOf(Global.CurrentCall.rtpInfo.RemotePort));

		if (Global.CurrentCall.rtpInfo.RemotePort == 0 || "0.0.0.0".equals(Global.CurrentCall.rtpInfo.RemoteAddress)
			|| (Msg instanceof Request && Global.CurrentCall.getCallState()==0))
           ; //Nothing
		else if (fCodecChange || fRemotePortChanged || fRemoteAddrChanged
				|| Global.CurrentCall.rtpInfo.LateMedia) {
            MobileApp.instance().deviceVOIP().stopVOIP(false);
            try {
                // The 100 ms pause separates stopVOIP from startVOIP. An interrupt only prints the
                // trace, and the restart still happens.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MobileApp.instance().deviceVOIP().startVOIP(Global.CurrentCall.rtpInfo);

			// LateMedia is cleared only after a restart, so it forces a single restart once the
			// remote address and port are known.
			Global.CurrentCall.rtpInfo.LateMedia = false;
		}
		return true;
	}
	
	/**
	 * Removes the call for the ended dialog's Call-ID while holding the lock on CallQ. If the
	 * call's client transaction belongs to a different dialog, the call is put back, so only the
	 * matching dialog, or a call with no client transaction, ends it. When the removed call was
	 * the current one, an empty Call replaces it.
	 */
	@Override
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
		
		Dialog dlg = dialogTerminatedEvent.getDialog();
        String callId =  dlg.getCallId().getCallId();
        SIPLog.i("processDialogTerminated: " +
                dlg + " for call " +
                callId);

        // Call is finished
        Call calxxxl;
        synchronized(Global.CallQ){
            calxxxl = Global.CallQ.remove(callId);
        }
        
        if ((calxxxl.getCt() != null) && (calxxxl.getCt().getDialog() != dlg)) {
            Global.CallQ.put(callId, calxxxl);
        } else {
        	if(calxxxl==Global.CurrentCall){
        		SIPLog.i("processDialogTerminated: " +
                        dialogTerminatedEvent.getDialog() + " remove call:"+ callId);
        		Global.CurrentCall = new Call();
        	}
        }
	}

	/**
	 * Transport errors are only logged, and no call state is changed.
	 */
	@Override
	public void processIOException(IOExceptionEvent ioExceptionEvent) {
        SIPLog.w("SIP IO Exception: " +
				ioExceptionEvent.getTransport() + ":" +
				ioExceptionEvent.getHost() + ":" +
				ioExceptionEvent.getPort());
	}
	
	
	/**
	 * Logs the transaction and dialog state, then dispatches on the request method. If the stack
	 * supplied no server transaction, the dialog is read from the event instead.
	 */
	@Override
	public void processRequest(RequestEvent requestReceivedEvent) {

		
		Request request = requestReceivedEvent.getRequest();
	    ServerTransaction st = requestReceivedEvent.getServerTransaction();

	    SIPLog.i("Request " + request.getMethod() + " received at " +	sipStack.getStackName() + " with server transaction id " + st);
	    
	    if(st != null) {
		    SIPLog.i("transaction state is " + st.getState());
		    SIPLog.i("Dialog = " + st.getDialog());
		    if (st.getDialog() != null) {
		    	SIPLog.i("Dialog State is " + st.getDialog().getState());
		    }
	    } else {
	    	SIPLog.i("Dialog = " + requestReceivedEvent.getDialog());
		    if (requestReceivedEvent.getDialog() != null) {
		    	SIPLog.i("Dialog State is " + requestReceivedEvent.getDialog().getState());
		    }
	    }

		try {
			ProcessMessage processMsg = null;

			// Any method other than these six throws. That skips setCurrentCall and the checks,
			// and the catch below logs it.
			if (request.getMethod().equals(Request.BYE)){
				processMsg = new ProcessBye();
			} else if (request.getMethod().equals(Request.INVITE)) {
				processMsg = new ProcessInvite();
			} else if (request.getMethod().equals(Request.CANCEL)) {
				processMsg = new ProcessCancel();
			} else if (request.getMethod().equals(Request.ACK)) {
				processMsg = new ProcessAck();
			} else if (request.getMethod().equals(Request.NOTIFY)) {
				processMsg = new ProcessNotify();
			} else if (request.getMethod().equals(Request.UPDATE)) {
				processMsg = new ProcessUpdate();
			} else {
				throw new Exception("The Method is unknown" +request.getMethod());
			}

			// For a request, setCurrentCall creates a Call when the Call-ID is new, so the checks
			// always have a call to work on. The handler runs only when both checks pass.
			// verifySeq stores the CSeq before codecNegotiate runs, so it stays stored even if
			// negotiation then fails.
			setCurrentCall(request);
			if (verifySeq(request) && codecNegotiate(request)) {
				processMsg.processRequest(requestReceivedEvent);
			}
		
		} catch (Exception ex) {
			SIPLog.e(ex.getCause(), ex);
		}
		
	}

	@Override
	public void processResponse(ResponseEvent responseReceivedEvent) {

        SIPLog.i("Got a response");
		Response response = (Response) responseReceivedEvent.getResponse();
		ClientTransaction ct = responseReceivedEvent.getClientTransaction();

	
		CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
		SIPLog.i("Response received : Status Code = " + response.getStatusCode() +	" " + cseq);

		if (ct == null) {
			// let stack handle this,
			SIPLog.i("Stray response -- dropping ");
			return;
		}
		
		SIPLog.i("transaction state is " + ct.getState());
		SIPLog.i("Dialog = " + ct.getDialog());
		if (ct.getDialog() != null) {
	    	SIPLog.i("Dialog State is " + ct.getDialog().getState());
	  	}

		try {

			ProcessMessage processMsg = null;

			// Dispatch uses the CSeq method of the request being answered. NOTIFY answers also go
			// to ProcessRegister, which acts only on 401, 407 and 200.
			if (cseq.getMethod().equals(Request.INVITE)) {
				processMsg = new ProcessInvite();
			} else if (cseq.getMethod().equals(Request.CANCEL)) {
				processMsg = new ProcessCancel();
			} else if (cseq.getMethod().equals(Request.REGISTER)) {
				processMsg = new ProcessRegister();
			} else if (cseq.getMethod().equals(Request.NOTIFY)) {
				processMsg = new ProcessRegister();
			} else if (cseq.getMethod().equals(Request.BYE)) {
				processMsg = new ProcessBye();
			} else {
				throw new Exception("The Method is unknown" +	cseq.getMethod());
			}

			// REGISTER answers skip setCurrentCall, so Global.CurrentCall is not switched for
			// them, but they still pass codecNegotiate, which returns true for an empty body. For
			// other methods, an unknown Call-ID drops the response here.
			if (cseq.getMethod().equals(Request.REGISTER) || setCurrentCall(response)) {
				if (codecNegotiate(response)) {
					processMsg.processResponse(responseReceivedEvent);
				} 
			}
			
		} catch (Exception ex) {
			 	SIPLog.e(ex.getCause(),ex);
		}
	}

	/**
	 * Timeouts are only logged; nothing is retransmitted and no call is cleaned up here.
	 */
	@Override
	public void processTimeout(TimeoutEvent timeoutEvent) {
		SIPLog.i("Reach SipProcessor::processTimeout: " +
				timeoutEvent.getTimeout()); 
	}
	
	/**
	 * Only logged; no Call or CallQ entry is changed when a transaction ends.
	 */
	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {

		SIPLog.i("Reach SipProcessor::processTransactionTerminated");
	}
}
