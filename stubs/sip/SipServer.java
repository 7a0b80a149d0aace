// Stand-in for the VoIP SIP server, for tests and tries: a registrar that challenges REGISTER with
// 401 digest (MD5, no qop) and keeps the bindings of the accepted credentials, and a far-end peer that
// answers INVITEs with PCMU SDP, calls a registered contact (optionally with Call-Info answer-after=0),
// and takes and sends ACK, BYE and CANCEL. JAIN-SIP RI on its own stack (not SipFactory), UDP on 127.0.0.1.
// With a Link it is the VoIP side of a provider stand-in (Lync, BroadWorks): the two are one server for the app.
package sip;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.CallInfoHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SipServer implements SipListener {
	static final String REALM = "maxmobile";
	/** The registrar's accounts: user name to password, or null for an unknown user. */
	public volatile Function<String, String> passwords;
	final SipStackImpl stack;
	final SipProvider provider;
	final ListeningPoint point;
	final HeaderFactory headers = new HeaderFactoryImpl();
	final MessageFactory messages = new MessageFactoryImpl();
	final AddressFactory addresses = new AddressFactoryImpl();
	final Set<String> nonces = ConcurrentHashMap.newKeySet();
	/** Address of record (To URI of the REGISTER) to its registered contact. */
	public final Map<String, Address> bindings = new ConcurrentHashMap<String, Address>();
	/** What happened, in order: "REGISTER 401", "REGISTER 200 <aor> <expires>", "INVITE <user>", "ACK", "BYE", "CANCEL", "<code> <method>" for answers to our requests. */
	public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	Dialog dialog;
	ClientTransaction calling;
	/** Address of record to the user name its REGISTER was authenticated as. */
	public final Map<String, String> users = new ConcurrentHashMap<String, String>();
	/** The SIP calls going on, by Call-ID: their INVITE transactions; legs holds those that ring a line for a call the provider already has. */
	final Map<String, Transaction> calls = new ConcurrentHashMap<String, Transaction>();
	final Set<String> legs = ConcurrentHashMap.newKeySet();
	/** The provider stand-in this server is the VoIP side of, or null. */
	public volatile Link link;

	/**
	 * The link between this server and a provider stand-in, as one server: a SIP call from or to a registered user is
	 * also that user's call on the provider, named by its Call-ID. The provider ends it with end() and rings a user's
	 * line for a call of its own with ring().
	 */
	public interface Link {
		/** A SIP call of user began: the user called number (outgoing), or number calls the user. */
		void started(String callId, String user, String number, boolean outgoing);

		/** The call was answered on SIP. */
		void answered(String callId);

		/** The call ended on SIP: BYE, CANCEL or a refusal. */
		void ended(String callId);
	}

	public SipServer(int port, Function<String, String> passwords) throws Exception {
		this.passwords = passwords;
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "sip-standin");
		stack = new SipStackImpl(properties);
		if (port == 0) { // the stack takes no port 0: borrow a free one
			DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			port = probe.getLocalPort();
			probe.close();
		}
		point = stack.createListeningPoint("127.0.0.1", port, "udp");
		provider = stack.createSipProvider(point);
		provider.addSipListener(this);
		stack.start();
	}

	public int getPort() {
		return point.getPort();
	}

	public void close() {
		stack.stop();
	}

	/** Waits for the next event. */
	public String next(long seconds) throws InterruptedException {
		return events.poll(seconds, TimeUnit.SECONDS);
	}

	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		try {
			ServerTransaction st = event.getServerTransaction();
			if (st == null && !request.getMethod().equals(Request.ACK))
				st = provider.getNewServerTransaction(request);
			String method = request.getMethod();
			if (method.equals(Request.REGISTER))
				register(request, st);
			else if (method.equals(Request.INVITE))
				invite(request, st);
			else if (method.equals(Request.ACK))
				events.add("ACK");
			else if (method.equals(Request.BYE)) {
				st.sendResponse(messages.createResponse(Response.OK, request));
				dialog = null;
				events.add("BYE");
				ended(callId(request));
			} else if (method.equals(Request.CANCEL)) {
				st.sendResponse(messages.createResponse(Response.OK, request));
				events.add("CANCEL");
				ended(callId(request));
			} else
				st.sendResponse(messages.createResponse(Response.NOT_IMPLEMENTED, request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void register(Request request, ServerTransaction st) throws Exception {
		AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
		String password = auth == null ? null : passwords.apply(auth.getUsername());
		if (password == null || !nonces.contains(auth.getNonce()) || !auth.getResponse().equals(
				digest(auth.getUsername(), password, auth.getNonce(), request.getMethod(), auth.getURI().toString()))) {
			String nonce = UUID.randomUUID().toString().replace("-", "");
			nonces.add(nonce);
			Response challenge = messages.createResponse(Response.UNAUTHORIZED, request);
			WWWAuthenticateHeader www = headers.createWWWAuthenticateHeader("Digest");
			www.setRealm(REALM);
			www.setNonce(nonce);
			www.setAlgorithm("MD5");
			challenge.addHeader(www);
			st.sendResponse(challenge);
			events.add("REGISTER 401");
			return;
		}
		String aor = ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI().toString();
		int expires = ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires();
		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		if (expires == 0) {
			bindings.remove(aor);
			users.remove(aor);
		} else {
			bindings.put(aor, contact.getAddress());
			users.put(aor, auth.getUsername());
		}
		Response ok = messages.createResponse(Response.OK, request);
		if (expires != 0)
			ok.addHeader(contact);
		ok.addHeader(headers.createExpiresHeader(expires));
		st.sendResponse(ok);
		events.add("REGISTER 200 " + aor + " " + expires);
	}

	static String digest(String user, String password, String nonce, String method, String uri) throws Exception {
		return md5(md5(user + ":" + REALM + ":" + password) + ":" + nonce + ":" + md5(method + ":" + uri));
	}

	static String md5(String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	// Ring, then answer with PCMU
	void invite(Request request, ServerTransaction st) throws Exception {
		String offer = new String(request.getRawContent(), "UTF-8");
		events.add("INVITE " + ((SipURI) request.getRequestURI()).getUser());
		if (!offer.matches("(?s).*m=audio \\d+ RTP/AVP( \\d+)* 0[ \\r\\n].*")) {
			st.sendResponse(messages.createResponse(Response.NOT_ACCEPTABLE_HERE, request));
			return;
		}
		String callId = callId(request), user = users.get(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString());
		boolean linked = link != null && user != null && !calls.containsKey(callId);
		if (linked)
			link.started(callId, user, ((SipURI) request.getRequestURI()).getUser(), true);
		Response ringing = messages.createResponse(Response.RINGING, request);
		((ToHeader) ringing.getHeader(ToHeader.NAME)).setTag(Long.toHexString(System.nanoTime()));
		st.sendResponse(ringing);
		dialog = st.getDialog();
		calls.put(callId, st);
		Response ok = messages.createResponse(Response.OK, request);
		ok.setHeader(ringing.getHeader(ToHeader.NAME));
		ok.addHeader(contact());
		ok.setContent(sdp(), headers.createContentTypeHeader("application", "sdp"));
		st.sendResponse(ok);
		if (linked)
			link.answered(callId);
	}

	/** Calls a registered contact; with autoAnswer the INVITE carries Call-Info answer-after=0. The link hears of it as a call from peer. */
	public void call(String aor, boolean autoAnswer) throws Exception {
		invite(aor, autoAnswer);
		if (link != null && users.containsKey(aor))
			link.started(callId(calling.getRequest()), users.get(aor), "peer", false);
		calling.sendRequest();
	}

	/** For the provider: rings the user's registered line for a call it already has, answered at once; returns the Call-ID, or null without a line. */
	public String ring(String user) {
		try {
			for (String aor : bindings.keySet())
				if (user.equalsIgnoreCase(users.get(aor))) {
					invite(aor, true);
					String callId = callId(calling.getRequest());
					legs.add(callId);
					calling.sendRequest();
					return callId;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** For the provider: ends a SIP call, with BYE once answered, with CANCEL while it rings. */
	public void end(String callId) {
		Transaction invite = calls.remove(callId);
		legs.remove(callId);
		try {
			if (invite != null && invite.getDialog().getState() == DialogState.CONFIRMED)
				invite.getDialog().sendRequest(provider.getNewClientTransaction(invite.getDialog().createRequest(Request.BYE)));
			else if (invite instanceof ClientTransaction)
				provider.getNewClientTransaction(((ClientTransaction) invite).createCancel()).sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The call ended on SIP: the link hears of it, unless the provider ended it. */
	void ended(String callId) {
		legs.remove(callId);
		if (calls.remove(callId) != null && link != null)
			link.ended(callId);
	}

	static String callId(Message message) {
		return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
	}

	// The INVITE to a registered contact, in calling, not yet sent
	void invite(String aor, boolean autoAnswer) throws Exception {
		Address to = addresses.createAddress(aor);
		Address from = addresses.createAddress(contact().getAddress().getURI());
		ArrayList<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(headers.createViaHeader("127.0.0.1", getPort(), "udp", null));
		Request invite = messages.createRequest(bindings.get(aor).getURI(), Request.INVITE, provider.getNewCallId(),
				headers.createCSeqHeader(1L, Request.INVITE), headers.createFromHeader(from, Long.toHexString(System.nanoTime())),
				headers.createToHeader(to, null), via, headers.createMaxForwardsHeader(70));
		invite.addHeader(contact());
		if (autoAnswer) {
			CallInfoHeader info = headers.createCallInfoHeader(addresses.createURI("sip:127.0.0.1:" + getPort()));
			info.setParameter("answer-after", "0");
			invite.addHeader(info);
		}
		invite.setContent(sdp(), headers.createContentTypeHeader("application", "sdp"));
		calling = provider.getNewClientTransaction(invite);
		dialog = calling.getDialog();
		calls.put(callId(invite), calling);
	}

	/** Gives up our ringing call. */
	public void cancel() throws Exception {
		provider.getNewClientTransaction(calling.createCancel()).sendRequest();
		ended(callId(calling.getRequest()));
	}

	/** Ends the established call. */
	public void bye() throws Exception {
		dialog.sendRequest(provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
		ended(dialog.getCallId().getCallId());
	}

	public void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
		events.add(response.getStatusCode() + " " + method);
		try {
			if (method.equals(Request.INVITE) && response.getStatusCode() / 100 == 2) {
				event.getDialog().sendAck(event.getDialog().createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
				if (link != null && calls.containsKey(callId(response)) && !legs.contains(callId(response)))
					link.answered(callId(response));
			} else if (method.equals(Request.INVITE) && response.getStatusCode() >= 300)
				ended(callId(response));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ContactHeader contact() throws Exception {
		SipURI uri = addresses.createSipURI("peer", "127.0.0.1");
		uri.setPort(getPort());
		return headers.createContactHeader(addresses.createAddress(uri));
	}

	String sdp() {
		return "v=0\r\no=peer 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 40000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=sendrecv\r\n";
	}

	public void processTimeout(TimeoutEvent event) {
	}

	public void processIOException(IOExceptionEvent event) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	public void processDialogTerminated(DialogTerminatedEvent event) {
	}

	public static void main(String[] args) throws Exception {
		final String user = args.length > 1 ? args[1] : "1001", password = args.length > 2 ? args[2] : "secret";
		SipServer server = new SipServer(args.length > 0 ? Integer.parseInt(args[0]) : 5060, name -> name.equals(user) ? password : null);
		System.out.println("SIP stand-in on 127.0.0.1:" + server.getPort());
		while (true)
			System.out.println(server.events.take());
	}
}
