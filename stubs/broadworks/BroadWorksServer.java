/*
 * A stand-in for the BroadWorks server, for tests and tries: XSI over HTTP (the xsi-actions, xsi-events and
 * async event-channel paths that persistent.broadworks.xsi sends, Basic auth) and CAP over TCP (the stream of
 * BroadsoftDocument documents of persistent.broadworks.cap: registration with a nonce, then callUpdate,
 * sessionUpdate and profileUpdate events). Users, their calls, call logs and service settings live in memory and
 * every answer is built from them. Voicemail is the vmproxy stand-in: a call sent to voicemail leaves a message there.
 * With the SIP stand-in as its VoIP side (sip.SipServer.Link), a SIP call of a user is that user's call here.
 * Run alone: java broadworks.BroadWorksServer [xsiPort [capPort [vmproxyPort]]]   (0 = any free port)
 */
package broadworks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sip.SipServer;
import vmproxy.VmProxyServer;

public class BroadWorksServer implements SipServer.Link {
	static final String XSI = "http://schema.broadsoft.com/xsi", ACTIONS = "http://schema.broadsoft.com/xsi-actions";
	/** CAP call states and personalities as cap.event.CallUpdate reads them */
	public static final int ALERTING = 1, ACTIVE = 2, HELD = 3, REMOTE_HELD = 4, RELEASED = 5, ORIGINATOR = 1, TERMINATOR = 2;
	static final String[][] SERVICES = {
		{ "callforwardingalways", "<CallForwardingAlways><isActive>false</isActive><ringSplash>false</ringSplash></CallForwardingAlways>" },
		{ "callforwardingbusy", "<CallForwardingBusy><isActive>false</isActive></CallForwardingBusy>" },
		{ "callforwardingnoanswer", "<CallForwardingNoAnswer><isActive>false</isActive><numberOfRings>3</numberOfRings></CallForwardingNoAnswer>" },
		{ "callforwardingnotreachable", "<CallForwardingNotReachable><isActive>false</isActive></CallForwardingNotReachable>" },
		{ "donotdisturb", "<DoNotDisturb><isActive>false</isActive><ringSplash>false</ringSplash></DoNotDisturb>" },
		{ "callwaiting", "<CallWaiting><isActive>true</isActive></CallWaiting>" },
		{ "speeddial8", "<SpeedDial8/>" },
		{ "broadworksanywhere", "<BroadWorksAnywhere><alertAllLocationsForClickToDialCalls>false</alertAllLocationsForClickToDialCalls><locations/></BroadWorksAnywhere>" },
		{ "CommPilotExpress", "<CommPilotExpress><profile>Available In Office</profile>"
			+ "<availableInOffice><busySetting><action>Transfer To Voice Mail</action></busySetting><noAnswerSetting><action>Transfer To Voice Mail</action></noAnswerSetting></availableInOffice>"
			+ "<availableOutOfOffice><incomingCalls><action>Transfer To Voice Mail</action></incomingCalls><incomingCallNotify><sendEmail>false</sendEmail></incomingCallNotify></availableOutOfOffice>"
			+ "<busy><incomingCalls><sendCallsToVoiceMailExceptExcludedNumbers>true</sendCallsToVoiceMailExceptExcludedNumbers></incomingCalls><voiceMailNotify><sendEmail>false</sendEmail></voiceMailNotify></busy>"
			+ "<unavailable><incomingCalls><sendCallsToVoiceMailExceptExcludedNumbers>true</sendCallsToVoiceMailExceptExcludedNumbers></incomingCalls><voiceMailGreeting>No Answer</voiceMailGreeting></unavailable></CommPilotExpress>" } };

	public static class User {
		public final String id, uid, ext;
		public String password, first, last, dept;
		/** service documents by the XSI service name, as last put */
		public final Map<String, Element> services = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final List<LogEntry> log = new ArrayList<>();
		public final List<Call> conference = new ArrayList<>();
		public String channelId, subscription;
		User(String id, String uid, String ext) { this.id = id; this.uid = uid; this.ext = ext; }
		public String service(String name, String element) {
			NodeList l = services.get(name).getElementsByTagNameNS("*", element);
			return l.getLength() == 0 ? null : l.item(0).getTextContent();
		}
		String name() { return (first + " " + last).trim(); }
	}
	public static class LogEntry {
		public final String kind, number, name; public final long time;
		public LogEntry(String kind, String number, String name) { this.kind = kind; this.number = number; this.name = name; time = System.currentTimeMillis(); }
	}
	public static class Call {
		public final String id, trackingId; public final User user; public final int personality;
		public int state = ALERTING; public String remoteNumber, remoteName, digits = "";
		public boolean answered; public Call peer;
		/** the Call-ID of this call's leg on the user's VoIP line (SIP stand-in), or null */
		public String voip;
		Call(String id, String trackingId, User user, int personality, String number, String name) {
			this.id = id; this.trackingId = trackingId; this.user = user; this.personality = personality; remoteNumber = number; remoteName = name;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Call> calls = new java.util.concurrent.ConcurrentHashMap<>();
	private final HttpServer xsi;
	private final ServerSocket capSocket;
	private final List<Cap> caps = new ArrayList<>();
	/** the open event channels: a channel's response stays open, as BroadWorks streams its events on it */
	private final List<HttpExchange> channels = new Vector<>();
	private int nextId = 1;
	/** how many requests named a call that this server does not hold */
	public volatile int unknownCalls;
	/** the voicemail proxy that holds the users' mailboxes, or null */
	public VmProxyServer voicemail;
	/** the SIP stand-in, this server's VoIP side (it links back with sip.link = this), or null */
	public SipServer sip;

	public BroadWorksServer(int xsiPort, int capPort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		xsi = HttpServer.create(new InetSocketAddress(lo, xsiPort), 50);
		xsi.createContext("/", ex -> { try { handle(ex); } catch (Exception e) { e.printStackTrace(); } finally { if (!channels.contains(ex)) ex.close(); } });
		xsi.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		capSocket = new ServerSocket(capPort, 50, lo);
	}

	public int xsiPort() { return xsi.getAddress().getPort(); }
	public int capPort() { return capSocket.getLocalPort(); }

	public BroadWorksServer start() {
		xsi.start();
		Thread t = new Thread(() -> {
			while (!capSocket.isClosed()) try { Cap c = new Cap(capSocket.accept()); synchronized (this) { caps.add(c); } new Thread(c, "CAP").start(); } catch (IOException e) { }
		}, "CAP accept");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		for (HttpExchange ex : new ArrayList<>(channels)) ex.close();
		xsi.stop(0);
		try { capSocket.close(); } catch (IOException e) { }
		synchronized (this) { for (Cap c : new ArrayList<>(caps)) c.close(); }
	}

	public synchronized User addUser(String id, String password, String first, String last, String ext, String dept) {
		User u = new User(id, "uid-" + nextId++, ext);
		u.password = password; u.first = first; u.last = last; u.dept = dept;
		for (String[] s : SERVICES) u.services.put(s[0], parse(s[1].replaceFirst("^<(\\w+)", "<$1 xmlns=\"" + ACTIONS + "\"")));
		users.put(id.toLowerCase(), u);
		if (voicemail != null) voicemail.addUser(id, password);
		return u;
	}

	/** a user by login id (user@domain), by the id without the domain, or by extension */
	public synchronized User user(String id) {
		for (User u : users.values())
			if (id != null && (u.id.equalsIgnoreCase(id) || u.id.toLowerCase().startsWith(id.toLowerCase() + "@") || u.ext.equals(id))) return u;
		return null;
	}

	// ---------------------------------------------------------------- calls

	/** An outside number calls the user: rings it unless do-not-disturb is on, follows call forwarding always. */
	public synchronized Call ring(User u, String number, String name) {
		if ("true".equals(u.service("callforwardingalways", "isActive"))) {
			User to = user(u.service("callforwardingalways", "forwardToPhoneNumber"));
			if (to != null && to != u) return ring(to, number, name);
		}
		Call c = newCall(u, TERMINATOR, number, name);
		if (!"true".equals(u.service("donotdisturb", "isActive"))) callUpdate(c);
		else { c.state = RELEASED; calls.remove(c.id); u.log.add(new LogEntry("missed", number, name)); }
		return c;
	}

	/** The outside party of a call answers it (or, for an incoming call, the user's phone is picked up). */
	public synchronized void answer(Call c) {
		setState(c, ACTIVE);
	}

	/** The far end hangs up. */
	public synchronized void hangup(Call c) {
		release(c, null);
	}

	private Call newCall(User u, int personality, String number, String name) {
		Call c = new Call("callhalf-" + nextId++, Integer.toString(nextId++), u, personality, number, name);
		calls.put(c.id, c);
		return c;
	}

	private Call dial(User u, String number) {
		User to = user(number);
		Call c = newCall(u, ORIGINATOR, number, to == null ? "" : to.name());
		callUpdate(c);
		if (to != null) {
			Call p = ring(to, u.ext, u.name());
			if (p.state != RELEASED) { c.peer = p; p.peer = c; }
		}
		return c;
	}

	private void release(Call c, String kind) {
		if (c.state == RELEASED) return;
		c.state = RELEASED;
		calls.remove(c.id);
		if (c.user.conference.remove(c) && c.user.conference.size() < 2) { sessionUpdate(c.user, "Released"); c.user.conference.clear(); }
		c.user.log.add(new LogEntry(kind != null ? kind : c.personality == ORIGINATOR ? "placed" : c.answered ? "received" : "missed", c.remoteNumber, c.remoteName));
		callUpdate(c);
		if (c.voip != null && sip != null) sip.end(c.voip);
		if (c.peer != null) { c.peer.peer = null; release(c.peer, null); }
	}

	private void connect(Call a, Call b) {
		a.peer = b; b.peer = a;
		a.remoteNumber = b.user.ext; a.remoteName = b.user.name();
		b.remoteNumber = a.user.ext; b.remoteName = a.user.name();
		callUpdate(a); callUpdate(b);
	}

	private void setState(Call c, int state) {
		c.state = state;
		if (state == ACTIVE) c.answered = true;
		callUpdate(c);
		if (c.peer != null) {
			c.peer.state = state == HELD ? REMOTE_HELD : ACTIVE;
			c.peer.answered = true;
			callUpdate(c.peer);
		}
	}

	// ---------------------------------------------------------------- VoIP: a SIP call of a user is that user's call

	public synchronized void started(String callId, String id, String number, boolean outgoing) {
		User u = user(id);
		if (u == null) return;
		Call c = newCall(u, outgoing ? ORIGINATOR : TERMINATOR, number, "");
		c.voip = callId;
		callUpdate(c);
	}

	public synchronized void answered(String callId) {
		for (Call c : calls.values()) if (callId.equals(c.voip) && c.state == ALERTING) setState(c, ACTIVE);
	}

	public synchronized void ended(String callId) {
		for (Call c : calls.values()) if (callId.equals(c.voip)) release(c, null);
	}

	// ---------------------------------------------------------------- XSI

	private static final Pattern USER_PATH = Pattern.compile("/com\\.broadsoft\\.xsi-(?:actions/v[12]\\.0|events/v2\\.0)/user/([^/]+)(/.*)?");

	private void handle(HttpExchange ex) throws Exception {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		User u = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
		if (u == null) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"BroadWorks\"");
			reply(ex, 401, error(110789, "Unauthorized"));
			return;
		}
		synchronized (this) {
			if (path.endsWith("/com.broadsoft.async/xsi-events/v2.0/channel")) {
				if (body.contains("ChannelHeartBeat") || body.contains("EventResponse"))
					reply(ex, u.channelId == null ? 404 : 200, null);
				else {
					u.channelId = "channel-" + nextId++;
					byte[] b = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Channel xmlns=\"" + XSI + "\"><channelId>" + u.channelId
						+ "</channelId><expires>3600</expires></Channel>").getBytes(StandardCharsets.ISO_8859_1);
					ex.getResponseHeaders().set("Content-Type", "application/xml; charset=ISO-8859-1");
					ex.sendResponseHeaders(200, 0);
					ex.getResponseBody().write(b);
					ex.getResponseBody().flush();
					channels.add(ex);
				}
				return;
			}
			Matcher m = USER_PATH.matcher(path);
			if (!m.matches()) { reply(ex, 404, error(4008, "Not found: " + path)); return; }
			if (user(m.group(1)) != u) { reply(ex, 403, error(4003, "Forbidden")); return; }
			String rest = m.group(2) == null ? "" : m.group(2);
			if (path.startsWith("/com.broadsoft.xsi-events/")) {
				u.subscription = text(parse(body), "event");
				reply(ex, 200, "<Subscription xmlns=\"" + XSI + "\"><subscriptionId>sub-" + nextId++ + "</subscriptionId><expires>3600</expires></Subscription>");
			} else if (rest.startsWith("/calls")) {
				calls(ex, u, method, rest, body);
			} else if (rest.equals("/services")) {
				StringBuilder sb = new StringBuilder("<Services xmlns=\"" + XSI + "\">");
				for (String s : u.services.keySet()) sb.append("<service><name>").append(s).append("</name><uri>/v1.0/user/").append(u.id).append("/services/").append(s).append("</uri></service>");
				reply(ex, 200, sb.append("</Services>").toString());
			} else if (rest.startsWith("/services/broadworksanywhere/location/") && method.equals("PUT")) {
				Element loc = parse(body), list = (Element) u.services.get("broadworksanywhere").getElementsByTagNameNS("*", "locations").item(0);
				for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling())
					if (text((Element) n, "phoneNumber").equals(text(loc, "phoneNumber"))) { list.removeChild(n); break; }
				Element stored = (Element) list.getOwnerDocument().importNode(loc, true);
				list.appendChild(list.getOwnerDocument().renameNode(stored, ACTIONS, "location"));
				reply(ex, 200, null);
			} else if (rest.startsWith("/services/") && u.services.containsKey(rest.substring(10))) {
				Element service = u.services.get(rest.substring(10));
				if (method.equals("PUT")) {
					put(service, parse(body));
					if (service.getLocalName().equals("CommPilotExpress")) profileUpdate(u, false);
					reply(ex, 200, null);
				} else reply(ex, 200, serialize(service));
			} else if (rest.equals("/directories/enterprise")) {
				StringBuilder sb = new StringBuilder("<Enterprise xmlns=\"" + XSI + "\"><enterpriseDirectory>");
				for (User d : users.values())
					sb.append("<entry><userId>").append(d.id).append("</userId><firstName>").append(d.first).append("</firstName><lastName>").append(d.last)
						.append("</lastName><extension>").append(d.ext).append("</extension><department>").append(d.dept).append("</department></entry>");
				reply(ex, 200, sb.append("</enterpriseDirectory></Enterprise>").toString());
			} else if (rest.equals("/directories/callLogs")) {
				if (method.equals("DELETE")) { u.log.clear(); reply(ex, 200, null); return; }
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				StringBuilder sb = new StringBuilder("<CallLogs xmlns=\"" + XSI + "\">");
				for (String kind : new String[] { "placed", "received", "missed" }) {
					sb.append('<').append(kind).append('>');
					for (LogEntry e : u.log)
						if (e.kind.equals(kind)) sb.append("<callLogsEntry><phoneNumber>").append(e.number).append("</phoneNumber><name>").append(e.name)
							.append("</name><time>").append(f.format(new Date(e.time))).append("</time></callLogsEntry>");
					sb.append("</").append(kind).append('>');
				}
				reply(ex, 200, sb.append("</CallLogs>").toString());
			} else reply(ex, 404, error(4008, "Not found: " + path));
		}
	}

	private void calls(HttpExchange ex, User u, String method, String rest, String body) throws IOException {
		String[] p = rest.split("/");	// "", "calls", id or "new" or "conference", action, argument
		if (p.length == 2) {
			StringBuilder sb = new StringBuilder("<Calls xmlns=\"" + XSI + "\">");
			for (Call c : calls.values()) if (c.user == u) sb.append("<call><callId>").append(c.id).append("</callId><extTrackingId>").append(c.trackingId).append("</extTrackingId></call>");
			reply(ex, 200, sb.append("</Calls>").toString());
			return;
		}
		if (p[2].equals("new") && p.length == 4) {
			Call c = dial(u, p[3]);
			reply(ex, 201, "<CallStartInfo xmlns=\"" + XSI + "\"><callId>" + c.id + "</callId><externalTrackingId>" + c.trackingId + "</externalTrackingId></CallStartInfo>");
			return;
		}
		if (p[2].equals("conference")) {
			if (p.length == 3) {
				NodeList ids = parse(body).getElementsByTagNameNS("*", "callId");
				for (int i = 0; i < ids.getLength(); i++) { Call c = calls.get(ids.item(i).getTextContent()); if (c != null && c.user == u) u.conference.add(c); }
			} else if (p[3].equals("hold") || p[3].equals("talk")) {
				for (Call c : u.conference) setState(c, p[3].equals("hold") ? HELD : ACTIVE);
				sessionUpdate(u, p[3].equals("hold") ? "Held" : "Active");
				reply(ex, 200, null);
				return;
			} else if (calls.get(p[3]) != null) u.conference.add(calls.get(p[3]));
			for (Call c : u.conference) if (c.state != ACTIVE) setState(c, ACTIVE);
			sessionUpdate(u, "Active");
			reply(ex, 200, null);
			return;
		}
		Call c = calls.get(p[2]);
		if (c == null || c.user != u) { unknownCalls++; reply(ex, 404, error(4008, "Call not found: " + p[2])); return; }
		String action = p.length > 3 ? p[3] : "";
		if (method.equals("DELETE") && action.isEmpty()) release(c, null);
		else if (action.equals("talk")) setState(c, ACTIVE);
		else if (action.equals("hold")) setState(c, HELD);
		else if (action.equals("TransmitDTMF")) c.digits += ex.getRequestURI().getQuery().replaceFirst("^PlayDTMF=", "");
		else if (action.equals("vm-transfer")) {
			release(c, c.answered ? null : "missed");
			if (voicemail != null) { // the caller leaves a message; the mailbox owner hears of it
				voicemail.addVoicemail(u.id, c.remoteName, c.remoteNumber, 3);
				capEvent(u, "profileUpdate", "<hasVMMessages>True</hasVMMessages>");
			}
		}
		else if (action.equals("blind-transfer") && p.length == 5) {
			Call other = c.peer;
			c.peer = null;
			if (other != null) other.peer = null;
			User to = user(p[4]);
			Call moved = to == null ? null : ring(to, c.remoteNumber, c.remoteName);
			if (other != null && moved != null && moved.state != RELEASED) { other.peer = moved; moved.peer = other; }
			release(c, null);
		} else if (action.equals("consult-transfer") && p.length == 5 && calls.get(p[4]) != null && calls.get(p[4]).user == u) {
			Call c2 = calls.get(p[4]), a = c.peer, b = c2.peer;
			c.peer = null; c2.peer = null;
			release(c, null); release(c2, null);
			if (a != null && b != null) connect(a, b);
		} else { reply(ex, 400, error(4001, "Unsupported " + method + " " + rest)); return; }
		reply(ex, 200, null);
	}

	private User authenticate(String header) {
		if (header == null || !header.startsWith("Basic ")) return null;
		String[] up = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1).split(":", 2);
		User u = up.length == 2 ? user(up[0]) : null;
		return u != null && u.password.equals(up[1]) ? u : null;
	}

	private static void reply(HttpExchange ex, int code, String xml) throws IOException {
		if (xml == null) { ex.sendResponseHeaders(code, -1); return; }
		byte[] b = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + xml).getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", "application/xml; charset=ISO-8859-1");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	private static String error(int code, String summary) {
		return "<ErrorInfo xmlns=\"" + XSI + "\"><summary>[Error " + code + "] " + summary + "</summary><errorCode>" + code + "</errorCode></ErrorInfo>";
	}

	/** a PUT body replaces the stored service's elements of the same name, keeps the others */
	private static void put(Element service, Element update) {
		Document d = service.getOwnerDocument();
		for (Node n = update.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Node old = service.getFirstChild();
			while (old != null && !n.getLocalName().equals(old.getLocalName())) old = old.getNextSibling();
			if (old != null) service.replaceChild(d.importNode(n, true), old);
			else service.appendChild(d.importNode(n, true));
		}
	}

	static Element parse(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("bad XML: " + xml, e);
		}
	}

	static String text(Element e, String name) {
		NodeList l = e.getElementsByTagNameNS("*", name);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	static String serialize(Element e) {
		try {
			StringWriter w = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty("omit-xml-declaration", "yes");
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	// ---------------------------------------------------------------- CAP

	private void callUpdate(Call c) {
		capEvent(c.user, "callUpdate", "<call callId=\"" + c.id + "\" extTrackingId=\"" + c.trackingId + "\"><personality>" + c.personality + "</personality><state>"
			+ c.state + "</state><appearance>1</appearance><remoteNumber>" + c.remoteNumber + "</remoteNumber><remoteName>" + c.remoteName + "</remoteName></call>");
		boolean busy = false;
		for (Call o : calls.values()) busy |= o.user == c.user;
		synchronized (this) {
			for (Cap cap : caps) if (cap.monitored.contains(c.user)) cap.event("sessionUpdate", "<monitoredUserId>" + c.user.id + "</monitoredUserId><monitoredUserUid>"
				+ c.user.uid + "</monitoredUserUid><offHook>" + (busy ? "True" : "False") + "</offHook>");
		}
	}

	private void sessionUpdate(User u, String state) {
		StringBuilder sb = new StringBuilder("<conference conferenceState=\"" + state + "\">");
		for (Call c : u.conference) sb.append("<callIn callInId=\"").append(c.id).append("\"/>");
		capEvent(u, "sessionUpdate", sb.append("</conference>").toString());
	}

	private void profileUpdate(User u, boolean initial) {
		capEvent(u, "profileUpdate", "<cpe>" + u.service("CommPilotExpress", "profile") + "</cpe>" + (initial ? "<initialUpdate/>" : ""));
	}

	/** whether the user has a CAP connection that finished registering */
	public synchronized boolean online(User u) {
		for (Cap c : caps) if (c.user == u && c.acked) return true;
		return false;
	}

	/** Logs the user out from the server side (reason e.g. ForceLogoutU, ForceLogoutC). */
	public synchronized void forceLogout(User u, String reason) {
		for (Cap c : caps) if (c.user == u && c.acked) c.send("unRegister", "<user userLogoutReason=\"" + reason + "\" userType=\"CallClient\" id=\"" + c.id + "\"/>");
	}

	private synchronized void capEvent(User u, String type, String data) {
		for (Cap c : caps) if (c.user == u && c.acked) c.event(type, data);
	}

	private class Cap implements Runnable {
		final Socket socket;
		final Set<User> monitored = new HashSet<>();
		final Map<String, String> nonces = new HashMap<>();
		User user; String id; boolean acked;

		Cap(Socket socket) { this.socket = socket; }

		public void run() {
			try {
				InputStream in = new BufferedInputStream(socket.getInputStream());
				ByteArrayOutputStream doc = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1; ) {
					doc.write(b);
					String s = doc.toString(StandardCharsets.ISO_8859_1);
					if (!s.endsWith("</BroadsoftDocument>")) continue;
					doc.reset();
					synchronized (BroadWorksServer.this) { command(parse(s.substring(s.indexOf("<?xml")))); }
				}
			} catch (Exception e) {
			} finally {
				close();
			}
		}

		void command(Element doc) {
			String type = ((Element) doc.getElementsByTagName("command").item(0)).getAttribute("commandType");
			Element ue = (Element) doc.getElementsByTagName("user").item(0);
			String userType = ue.getAttribute("userType"), uid = ue.hasAttribute("id") ? ue.getAttribute("id") : text(ue, "id");
			User u = user(uid);
			if (type.equals("registerAuthentication")) {
				String nonce = Long.toHexString(new Random().nextLong());
				nonces.put(userType, nonce);
				send("responseAuthentication", "<user userType=\"" + userType + "\"><id>" + uid + "</id>"
					+ (u == null ? "<failure failureCause=\"UnknownUser\"/>" : "<nonce>" + nonce + "</nonce><algorithm>MD5</algorithm>") + "</user>");
			} else if (type.equals("registerRequest")) {
				boolean ok = u != null && nonces.containsKey(userType) && text(ue, "securePassword").equals(md5(nonces.remove(userType) + ":" + sha1(u.password)));
				if (ok) { user = u; id = uid; }
				send("registerResponse", "<user userType=\"" + userType + "\"" + (ok ? " userUid=\"" + u.uid + "\"><id>" + uid + "</id>" : "><id>" + uid + "</id><failure failureCause=\"AuthenticationFailed\"/>") + "</user>");
			} else if (type.equals("acknowledgement") && u != null && u == user) {
				if (!acked) { acked = true; profileUpdate(u, true); }
			} else if (type.equals("unRegister") && u == user) {
				acked = false;
				monitored.clear();
			} else if (type.equals("monitoringUsersRequest") && u == user) {
				NodeList l = doc.getElementsByTagName("monUser");
				for (int i = 0; i < l.getLength(); i++) if (user(l.item(i).getTextContent()) != null) monitored.add(user(l.item(i).getTextContent()));
				send("monitoringUsersResponse", "<user userType=\"" + userType + "\"><id>" + uid + "</id></user>");
			}
		}

		void event(String type, String data) {
			send(type, "<user userType=\"CallClient\" userUid=\"" + user.uid + "\"><id>" + id + "</id>" + data + "</user>");
		}

		void send(String type, String data) {
			String doc = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<BroadsoftDocument protocol=\"CAP\" version=\"15.0\"><command commandType=\""
				+ type + "\"><commandData>" + data + "</commandData></command></BroadsoftDocument>";
			try { socket.getOutputStream().write(doc.getBytes(StandardCharsets.ISO_8859_1)); socket.getOutputStream().flush(); } catch (IOException e) { close(); }
		}

		void close() {
			try { socket.close(); } catch (IOException e) { }
			synchronized (BroadWorksServer.this) { caps.remove(this); }
		}
	}

	static String md5(String s) { return hex("MD5", s); }
	static String sha1(String s) { return hex("SHA-1", s); }
	static String hex(String algorithm, String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.ISO_8859_1))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		BroadWorksServer s = new BroadWorksServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 2208);
		s.voicemail = new VmProxyServer(args.length > 2 ? Integer.parseInt(args[2]) : 8081);
		s.addUser("alice@example.com", "secret", "Alice", "Adams", "1001", "Sales");
		s.addUser("bob@example.com", "secret", "Bob", "Brown", "1002", "Support");
		s.addUser("carol@example.com", "secret", "Carol", "Clark", "1003", "Sales");
		s.start();
		System.out.println("BroadWorks stand-in: XSI http://127.0.0.1:" + s.xsiPort() + "  CAP 127.0.0.1:" + s.capPort() + "  vmproxy 127.0.0.1:" + s.voicemail.getPort() + "  users alice/bob/carol@example.com, password secret");
	}
}
