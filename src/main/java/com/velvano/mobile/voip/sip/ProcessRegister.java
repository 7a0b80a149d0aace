/*
 * Handles the answers to REGISTER requests, and also to NOTIFY requests, which SipProcessor routes
 * here as well. A 401 or 407 challenge raises the KeepAlive 401 count, sets the IpTalk state to 2
 * and notifies the message monitor. When KeepAlive.RetryFlag is set, it also sends a new REGISTER
 * carrying a digest Authorization or Proxy-Authorization header. A 200 OK resets the count and,
 * except for an Expires 0 request, sets state 1. Any other status code is ignored.
 */
package com.velvano.mobile.voip.sip;

import javax.sip.ClientTransaction;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.Configration;
import com.velvano.mobile.voip.IpTalk;
import com.velvano.mobile.voip.KeepAlive;
import com.velvano.mobile.voip.util.SIPLog;

public class ProcessRegister extends ProcessMessage {
	
	/**
	 * Incoming requests are not handled by this class, so the body is empty.
	 */
	@Override
	public void processRequest(RequestEvent requestReceivedEvent) {
		
	}
		
	@Override
	public void processResponse(ResponseEvent responseReceivedEvent) {
        Response response = (Response) responseReceivedEvent.getResponse();
	    ClientTransaction tid = responseReceivedEvent.getClientTransaction();
	    // 407 comes with Proxy-Authenticate and 401 with WWW-Authenticate. Both take the same
	    // path, and the isProxyAuth flag below picks which challenge header is read and which
	    // authorization header is built.
	    if (response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED || response.getStatusCode() == Response.UNAUTHORIZED) {
	    	KeepAlive.IncreaseCount401();
	    	IpTalk.setState(2);
            MobileApp.instance().getMsgMonitor().sendIPTalkStateChangeEvent();

            // Without RetryFlag the challenge is only counted and logged, and no authenticated
            // REGISTER is sent.
            if (!KeepAlive.RetryFlag) {
                SIPLog.i("KeepAlive count:" + String.valueOf(KeepAlive.getCount401()));
            }
            else {
                URI uriReq = tid.getRequest().getRequestURI();
                Request requestauth = null;
                try {
                    SIPLog.i("processResponseAuthorization()");
                    boolean isProxyAuth = response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
                    // The Proxy-Authenticate header can be cast to WWWAuthenticateHeader because
                    // ProxyAuthenticateHeader extends that interface in JAIN SIP.
                    WWWAuthenticateHeader authChallenge = (WWWAuthenticateHeader) response.getHeader(isProxyAuth ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
                    String schema = authChallenge.getScheme();
                    String nonce = authChallenge.getNonce();
                    String realm = authChallenge.getRealm();
                    String algorithm = authChallenge.getAlgorithm();
                    // A 407 gets a Proxy-Authorization header and a 401 an Authorization header.
                    // Both are filled the same way with realm, nonce, algorithm, user name and the
                    // original request URI.
                    AuthorizationHeader proxyAuthheader = isProxyAuth ? Global.headerFactory.createProxyAuthorizationHeader(schema) : Global.headerFactory.createAuthorizationHeader(schema);
                    proxyAuthheader.setRealm(realm);
                    proxyAuthheader.setNonce(nonce);
                    proxyAuthheader.setAlgorithm(algorithm);
                    proxyAuthheader.setUsername(Configration.AuthenticationName);
                    proxyAuthheader.setURI(uriReq);
                    Authentication digest = new Authentication();
                    String callId = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
                    // The retry REGISTER is built with the Call-ID taken from the challenge
                    // response.
                    requestauth = (Request) createMessage(Request.REGISTER, Configration.Address, callId, null);

                    // copy the Expires header field from the original request
                    requestauth.addHeader(tid.getRequest().getHeader(ExpiresHeader.NAME));

                    // The digest is computed from the challenge's realm and nonce, the configured
                    // name and password, the original request URI as text, and the method named in
                    // the response's CSeq, with MD5 passed as the algorithm.
                    digest.initialize(realm, Configration.AuthenticationName, uriReq.toString(), nonce,
                            Configration.AuthenticationPWD, ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod(), null, "MD5");
                    SIPLog.i("Proxy Response antes de modificarlo : " + proxyAuthheader.getResponse());
                    String respuestaM = digest.generateResponse();
                    proxyAuthheader.setResponse(respuestaM);
                    // Only a registration with a non-zero Expires stores its header in
                    // Global.lastProxyAuthheader, so answering a challenge to an unregister leaves
                    // the stored header unchanged.
                    if (tid.getRequest().getExpires().getExpires()!=0)
                        Global.lastProxyAuthheader = proxyAuthheader;
                    requestauth.addHeader(proxyAuthheader);
                } catch (Exception ex) {
                    SIPLog.e("processResponseAuthorization() ParseException:",null);
                    SIPLog.e(ex.getCause(),ex );
                }
                try {
                    // The retry goes out on a new client transaction. Its response comes back
                    // through SipProcessor.processResponse, which dispatches REGISTER answers to
                    // this class again.
                    ClientTransaction ct = Global.sipProvider.getNewClientTransaction(requestauth);
                    ct.sendRequest();
                } catch (Exception e) {
                    SIPLog.e(e.getCause(), e);
                }
                SIPLog.i("REGISTER AUTHORIZATION sent:\n" + requestauth);
            }




	    }
	    else if (response.getStatusCode() == Response.OK) {

            // Every 200 OK clears the 401 count. Only a request with a non-zero Expires sets state
            // 1 and notifies the monitor, so the 200 for an unregister leaves the state as it was.
            KeepAlive.ResetCount401();
            if (tid.getRequest().getExpires().getExpires() != 0) {
                IpTalk.setState(1);
                MobileApp.instance().getMsgMonitor().sendIPTalkStateChangeEvent();
            }
            SIPLog.i("Reset KeepAlive count");
        }
	}
}
