/*
 * A stand-in for the Lync mobility (AMP) server, for tests and tries: it reads the SOAP-like
 * envelopes that mobility.AMPProcessor writes over TCP (all four variants of the client) and answers
 * with <soap:Envelope> documents (no XML declaration), a Register opening a session. Events
 * (PresenceUpdate, CallUpdate, ReceiveIM, Unregistered) ask for a confirm and are sent again on the
 * next Register until confirmed. In memory: users with presence and social note, each user's
 * directory (with groups and title), favourites, call logs, calls, IMs and routing settings. With the SIP
 * stand-in as its VoIP side (sip.SipServer.Link), a SIP call of a user is that user's call here.
 * Run alone: java lync.LyncServer [port]   (0 = any free port)
 */
package lync;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sip.SipServer;

public class LyncServer implements SipServer.Link {
	// AMPCallState values
	public static final String INITIATED = "2", RINGING = "4", RINGBACK = "5", CONNECTED = "6", HELD = "7", RELEASED = "8", ONHOLD = "9";
	public static final int OUT = 1, IN = 2, MISSED = 8;
	static final String NS = "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:amp=\"http://schemas.velvano.com/mobility/\"";

	public static class User {
		public final String id, address;
		public String password, first, last, mobile = "", work = "", department = "", title = "", presence = "AVL", manualPresence = "AVL", note = "";
		public final List<String> groups = new ArrayList<>();
		public final Set<String> directory = new LinkedHashSet<>(), favorites = new LinkedHashSet<>();
		public final List<LogEntry> log = new ArrayList<>();
		public final List<String[]> ims = new ArrayList<>(); // {from, to, text}
		public final Map<String, String> routing = new LinkedHashMap<>(), imSettings = new LinkedHashMap<>();
		public String session, device;
		int eventSeq;
		final TreeMap<Integer, String> unconfirmed = new TreeMap<>();
		Conn conn;
		User(String id, String password, String first, String last) {
			this.id = id; this.address = "sip:" + id; this.password = password; this.first = first; this.last = last;
			routing.put("routing.mode", "OFF");
			routing.put("routing.rna.type", "VM");
			routing.put("routing.rna.wait", "20");
			routing.put("routing.vm.enabled", "true");
			routing.put("routing.delegates.count", "0");
			routing.put("routing.team.count", "0");
		}
		public String display() { return (first + " " + last).trim(); }
		public Collection<String> unconfirmedEvents() { return unconfirmed.values(); }
		/** Signed in: on a connection of this stand-in, or elsewhere (see signIn). */
		public boolean online() { return session != null; }
	}
	public static class LogEntry {
		public int direction, start, count = 1;
		public String address, display;
	}
	/** One user's leg of a call; the other party is another user's leg (peer) or an outside address. */
	public static class Call {
		public final String id; public final User owner;
		public String remoteId = "", remoteAddress, remoteDisplay = "", state, confId, digits = "";
		/** the Call-ID of this call's leg on the user's VoIP line (SIP stand-in), or null */
		public String voip;
		public Call peer; public boolean outgoing, answered;
		Call(String id, User owner) { this.id = id; this.owner = owner; }
	}
	class Conn {
		final Socket socket; final OutputStream out; User user;
		Conn(Socket s) throws IOException { socket = s; out = s.getOutputStream(); }
		void write(String doc) {
			try { synchronized (this) { out.write(doc.getBytes(StandardCharsets.UTF_8)); out.flush(); } }
			catch (IOException e) { close(); }
		}
		void close() { try { socket.close(); } catch (IOException ignored) { } }
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Call> calls = new LinkedHashMap<>();
	public String portal = "+15550000000", callPath = "AutoDetect";
	public int matchLimit = 50;
	/** the SIP stand-in, this server's VoIP side (it links back with sip.link = this), or null */
	public SipServer sip;
	private final ServerSocket serverSocket;
	private int nextSession = 1, nextCall = 1;

	public LyncServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try { Socket s = serverSocket.accept(); new Thread(() -> serve(s), "lync-conn").start(); }
				catch (IOException e) { break; }
			}
		}, "lync-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() { return serverSocket.getLocalPort(); }

	public void close() throws IOException { serverSocket.close(); }

	public synchronized User addUser(String id, String password, String first, String last) {
		User u = new User(id, password, first, last);
		users.put(id.toLowerCase(), u);
		return u;
	}

	public synchronized User user(String idOrAddress) {
		User u = users.get(idOrAddress.toLowerCase());
		for (User x : users.values()) if (u == null && x.address.equalsIgnoreCase(idOrAddress)) u = x;
		return u;
	}

	// ---- reading the client's envelopes ----

	private void serve(Socket s) {
		Conn conn;
		try { conn = new Conn(s); } catch (IOException e) { return; }
		try (InputStream in = s.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
				String text = buf.toString(StandardCharsets.UTF_8);
				int end;
				while ((end = envelopeEnd(text)) > 0) {
					try { handle(conn, text.substring(0, end)); }
					catch (Exception e) { System.err.println("lync stand-in: bad request: " + e); }
					text = text.substring(end);
				}
				buf.reset();
				buf.write(text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			synchronized (this) { if (conn.user != null && conn.user.conn == conn) conn.user.conn = null; }
			conn.close();
		}
	}

	private static int envelopeEnd(String text) {
		for (String tag : new String[] { "</SOAP-ENV:Envelope>", "</soap:Envelope>" }) {
			int i = text.indexOf(tag);
			if (i >= 0) return i + tag.length();
		}
		return -1;
	}

	private synchronized void handle(Conn conn, String doc) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = child(f.newDocumentBuilder().parse(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), "Body");
		String session = text(body, "Session");
		Element cmd = null;
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).hasAttribute("sequenceId")) cmd = (Element) n;
		String name = cmd.getLocalName(), seq = cmd.getAttribute("sequenceId");
		if ("0".equals(cmd.getAttribute("type"))) { // a confirm of one of our events
			if (conn.user != null) conn.user.unconfirmed.remove(Integer.valueOf(seq));
			return;
		}
		if (name.equals("Register")) { register(conn, cmd, seq, session); return; }
		for (User x : users.values()) if (conn.user == null && session.length() > 0 && session.equals(x.session)) { conn.user = x; x.conn = conn; }
		User u = conn.user != null && conn.user.conn == conn ? conn.user : null;
		if (u == null || (session.length() > 0 && !session.equals(u.session))) { conn.write(reply(name, seq, -401, "")); return; }
		StringBuilder out = new StringBuilder();
		int code = command(u, name, cmd, out);
		conn.write(reply(name, seq, code, out.toString()));
		if (name.equals("Unregister")) { u.session = null; u.conn = null; conn.user = null; }
	}

	private void register(Conn conn, Element cmd, String seq, String session) {
		User u = user(text(cmd, "User"));
		if (u == null) { conn.write(reply("Register", seq, -404, "")); return; }
		Map<String, String> args = args(cmd);
		String device = args.getOrDefault("DeviceAddress", "");
		String password = args.containsKey("ClearPassword") ? args.get("ClearPassword") : decrypt(args.getOrDefault("Sapy", ""), text(cmd, "User"), device);
		if (!u.password.equals(password)) { conn.write(reply("Register", seq, -401, "")); return; }
		if (u.conn != null && u.conn != conn) // signed in again elsewhere: the old client is logged out
			u.conn.write(envelope(null, "<amp:Unregistered sequenceId=\"" + (++u.eventSeq) + "\" type=\"2\"><Reason>ForceLogoutU</Reason></amp:Unregistered>"));
		if (u.session == null || !u.session.equals(session)) { u.session = "S-" + nextSession++; u.unconfirmed.clear(); }
		u.conn = conn; u.device = device;
		conn.user = u;
		conn.write(envelope(u.session, "<amp:Register sequenceId=\"" + seq + "\" type=\"0\" version=\"1.0\"><ResponseCode>0</ResponseCode><Arguments>"
			+ arg("ClientID", u.id) + arg("Portal", portal) + arg("CallPath", callPath) + "</Arguments></amp:Register>"));
		for (String event : u.unconfirmed.values()) conn.write(event);
		publish(u); // signed in: the user and its watchers hear of its presence
	}

	/** Applies a command of a registered user; returns the response code, the children go to out. */
	private int command(User u, String name, Element cmd, StringBuilder out) {
		Map<String, String> args = args(cmd);
		Call call = calls.get(text(cmd, "CallID"));
		if (call != null && call.owner != u) call = null;
		switch (name) {
		case "Unregister": case "ServerInfo": case "StartMonitor": case "StopMonitor":
			return 0;
		case "ListDirectory":
			out.append("<Cookie>").append(u.directory.hashCode()).append("</Cookie><Contacts>").append(entry(u)); // me first
			for (String id : u.directory) out.append(entry(users.get(id)));
			out.append("</Contacts>");
			return 0;
		case "AddToDirectory": case "AddToFavorites": case "RemoveDirectory": {
			int code = -404;
			for (Element e : all(cmd, "Entry")) {
				User x = user(text(e, "ID").length() > 0 ? text(e, "ID") : text(e, "Address"));
				if (x == null) continue;
				code = 0;
				if (name.equals("RemoveDirectory")) { u.directory.remove(x.id.toLowerCase()); u.favorites.remove(x.id.toLowerCase()); }
				else (name.equals("AddToDirectory") ? u.directory : u.favorites).add(x.id.toLowerCase());
			}
			return code;
		}
		case "MatchUsers": {
			String criterion = text(cmd, "Criterion").toLowerCase();
			int count = 0;
			out.append("<Contacts>");
			for (User x : users.values())
				if ((x.id + " " + x.display()).toLowerCase().contains(criterion) && count++ < matchLimit)
					out.append("<Entry>").append(el("ID", x.id)).append(el("Address", x.address)).append(el("Display", x.display())).append("</Entry>");
			out.append("</Contacts>");
			return count > matchLimit ? 206 : 0;
		}
		case "GetPresence": {
			User x = user(text(cmd, "Target"));
			if (x == null) return -404;
			out.append(presence(x));
			return 0;
		}
		case "SetPresence": {
			String p = text(cmd, "Presence");
			if (p.equals("AVM")) u.presence = u.manualPresence; // back from the automatic states
			else if (p.equals("INV") || p.equals("AWM")) u.presence = "AWY";
			else if (p.length() > 0) u.presence = u.manualPresence = p;
			if (child(cmd, "PresenceEx") != null) u.note = args.getOrDefault("social", "");
			publish(u);
			return 0;
		}
		case "ListCallLogs": {
			int cookie = text(cmd, "Cookie").length() > 0 ? Integer.parseInt(text(cmd, "Cookie")) : 0, last = cookie;
			out.append("<CallLogs>");
			for (LogEntry l : u.log)
				if (l.start > cookie) {
					out.append("<Entry>").append(el("Direction", "" + l.direction)).append(el("Address", l.address)).append(el("Display", l.display))
						.append(el("StartTime", "" + l.start)).append(el("Count", "" + l.count)).append("</Entry>");
					last = Math.max(last, l.start);
				}
			out.append("</CallLogs>").append(el("Cookie", "" + last));
			return 0;
		}
		case "SendIM": {
			User to = user(text(child(cmd, "Recipient"), "Address"));
			String message = text(cmd, "Message");
			if (message.startsWith("<![CDATA[") && message.endsWith("]]>")) // the client wraps the text in a CDATA section and escapes it
				message = message.substring(9, message.length() - 3).replace("]]]]><![CDATA[>", "]]>");
			if (to == null) return -404;
			if (!to.online()) return -480;
			deliverIM(u, to, message);
			return 0;
		}
		case "GetArgs": case "SetArgs": {
			Map<String, String> obj = text(cmd, "ObjID").equals("LyncUserSetting.IM") ? u.imSettings : u.routing;
			if (name.equals("SetArgs")) obj.putAll(args);
			else { out.append("<Arguments>"); obj.forEach((k, v) -> out.append(arg(k, v))); out.append("</Arguments>"); }
			return 0;
		}
		case "MakeCall": case "CallMake": {
			Element to = child(cmd, "To");
			Call c = newCall(u, text(to, "ID"), text(to, "Address"), "", true);
			User callee = user(c.remoteId.length() > 0 ? c.remoteId : c.remoteAddress);
			if (callee != null) {
				c.remoteId = callee.id; c.remoteAddress = callee.address; c.remoteDisplay = callee.display();
				link(c, newCall(callee, u.id, u.address, u.display(), false));
				update(c.peer, RINGING);
			}
			update(c, RINGBACK);
			if (name.equals("MakeCall") && sip != null) c.voip = sip.ring(u.id); // rings my VoIP line
			out.append(el("CallID", c.id));
			return name.equals("CallMake") ? 41 : 0;
		}
		case "AnswerCall":
			if (call != null && call.voip != null && call.answered) return 0; // answered on the VoIP line
			if (call == null || !call.state.equals(RINGING)) return -404;
			connect(call);
			return 0;
		case "RejectCall": case "ReleaseCall":
			if (call == null) return -404;
			release(call);
			return 0;
		case "HoldCall": case "ResumeCall":
			if (call == null) return -404;
			hold(call, name.equals("HoldCall"));
			return 0;
		case "HoldConference": case "ResumeConference": {
			String conf = text(cmd, "ConfID");
			int code = -404;
			for (Call c : new ArrayList<>(calls.values()))
				if (c.owner == u && conf.equals(c.confId)) { hold(c, name.equals("HoldConference")); code = 0; }
			return code;
		}
		case "SendDTMF":
			if (call == null) return -404;
			call.digits += args.getOrDefault("Digits", "");
			if (call.peer != null) call.peer.digits += args.getOrDefault("Digits", "");
			return 0;
		case "BlindTransfer": case "ConsulateTransfer": {
			if (call == null) return -404;
			Call other = calls.get(args.getOrDefault("OtherCall", ""));
			Element target = all(cmd, "Argument").stream().filter(e -> e.getAttribute("name").equals("To")).findFirst().orElse(null);
			if (name.equals("BlindTransfer") ? target == null : other == null || other.owner != u) return -400;
			Call far = call.peer;
			if (name.equals("ConsulateTransfer")) { // join the two other parties, then leave
				Call far2 = other.peer;
				release(other, false);
				release(call, false);
				if (far != null && far2 != null) { link(far, far2); retarget(far, far2.owner); retarget(far2, far.owner); update(far, CONNECTED); update(far2, CONNECTED); }
				return 0;
			}
			release(call, false);
			if (far != null) {
				User to = user(text(target, "ID").length() > 0 ? text(target, "ID") : text(target, "Address"));
				far.remoteId = to != null ? to.id : ""; far.remoteAddress = to != null ? to.address : text(target, "Address"); far.remoteDisplay = to != null ? to.display() : "";
				if (to != null) { link(far, newCall(to, far.owner.id, far.owner.address, far.owner.display(), false)); update(far.peer, RINGING); }
				update(far, RINGBACK);
			}
			return 0;
		}
		case "MakeConference": case "AddToConference": case "RemoveConference": {
			String conf = name.equals("MakeConference") ? "F" + nextCall++ : text(cmd, "ConfID");
			List<String> ids = new ArrayList<>();
			for (Element e : all(cmd, "CallID")) ids.add(e.getTextContent().trim());
			if (child(cmd, "Call") != null) ids.add(text(cmd, "Call"));
			Element line = child(cmd, "Line");
			if (line != null) { // dial a new member into the conference
				Call c = newCall(u, text(line, "ID"), text(line, "Address"), "", true);
				User callee = user(c.remoteId.length() > 0 ? c.remoteId : c.remoteAddress);
				if (callee != null) { retarget(c, callee); link(c, newCall(callee, u.id, u.address, u.display(), false)); update(c.peer, RINGING); }
				c.confId = conf;
				update(c, RINGBACK);
			}
			for (String id : ids) {
				Call c = calls.get(id);
				if (c == null || c.owner != u) return -404;
				c.confId = name.equals("RemoveConference") ? null : conf;
				if (name.equals("RemoveConference")) release(c);
				else update(c, CONNECTED);
			}
			out.append(el("ConfID", conf));
			return 0;
		}
		case "VMTransfer": {
			Call c = calls.get(text(cmd, "Callid"));
			if (c == null || c.owner != u) return -400;
			release(c);
			return 0;
		}
		case "ListCalls":
			for (Call c : calls.values()) if (c.owner == u) update(c, c.state);
			return 0;
		}
		return -501;
	}

	// ---- calls ----

	private Call newCall(User owner, String remoteId, String remoteAddress, String remoteDisplay, boolean outgoing) {
		Call c = new Call("C" + nextCall++, owner);
		c.remoteId = remoteId; c.remoteAddress = remoteAddress; c.remoteDisplay = remoteDisplay; c.outgoing = outgoing;
		calls.put(c.id, c);
		return c;
	}

	private static void link(Call a, Call b) { a.peer = b; b.peer = a; }

	private static void retarget(Call c, User to) { c.remoteId = to.id; c.remoteAddress = to.address; c.remoteDisplay = to.display(); }

	private void connect(Call c) {
		c.answered = true;
		update(c, CONNECTED);
		if (c.peer != null) { c.peer.answered = true; update(c.peer, CONNECTED); }
	}

	private void hold(Call c, boolean hold) {
		update(c, hold ? HELD : CONNECTED);
		if (c.peer != null) update(c.peer, hold ? ONHOLD : CONNECTED);
	}

	private void release(Call c) {
		release(c, true);
	}

	private void release(Call c, boolean withPeer) {
		calls.remove(c.id);
		LogEntry l = new LogEntry();
		l.direction = c.outgoing ? OUT : c.answered ? IN : MISSED;
		l.address = c.remoteAddress; l.display = c.remoteDisplay;
		l.start = (int) (System.currentTimeMillis() / 1000);
		c.owner.log.add(l);
		update(c, RELEASED);
		if (c.voip != null && sip != null) sip.end(c.voip);
		Call peer = c.peer;
		c.peer = null;
		if (peer != null) { peer.peer = null; if (withPeer) release(peer, false); }
	}

	private void update(Call c, String state) {
		c.state = state;
		event(c.owner, "CallUpdate", el("CallID", c.id) + el("State", state) + "<Remote>" + el("ID", c.remoteId) + el("Address", c.remoteAddress)
			+ el("Display", c.remoteDisplay) + "</Remote>" + (c.confId != null ? el("ConfID", c.confId) : ""));
	}

	// ---- the VoIP side: a SIP call of a user is that user's call ----

	public synchronized void started(String callId, String userId, String number, boolean outgoing) {
		User u = user(userId);
		if (u == null) return;
		Call c = newCall(u, "", number, "", outgoing);
		c.voip = callId;
		update(c, outgoing ? RINGBACK : RINGING);
	}

	public synchronized void answered(String callId) {
		for (Call c : new ArrayList<>(calls.values())) if (callId.equals(c.voip) && !c.answered) connect(c);
	}

	public synchronized void ended(String callId) {
		for (Call c : new ArrayList<>(calls.values())) if (callId.equals(c.voip)) release(c);
	}

	// ---- what tests do as the other side ----

	/** An outside caller rings the user; returns the call id. */
	public synchronized String ring(String toId, String fromAddress, String fromDisplay) {
		Call c = newCall(user(toId), "", fromAddress, fromDisplay, false);
		update(c, RINGING);
		return c.id;
	}

	/** The outside party of a call answers it. */
	public synchronized void answer(String callId) { connect(calls.get(callId)); }

	/** The outside party of a call hangs up. */
	public synchronized void hangUp(String callId) { release(calls.get(callId)); }

	/** Another user sets presence and note: everyone who lists that user hears of it. */
	public synchronized void setPresence(String id, String presence, String note) {
		User u = user(id);
		u.presence = u.manualPresence = presence;
		u.note = note;
		publish(u);
	}

	/** The user signs in from a client this stand-in does not see: events for it are kept unconfirmed. */
	public synchronized void signIn(String id) { user(id).session = "S-" + nextSession++; }

	public synchronized void sendIM(String fromId, String toId, String text) { deliverIM(user(fromId), user(toId), text); }

	public synchronized void forceLogout(String id, String reason) { event(user(id), "Unregistered", el("Reason", reason)); }

	public synchronized LogEntry addCallLog(String id, int direction, String address, String display, int start) {
		LogEntry l = new LogEntry();
		l.direction = direction; l.address = address; l.display = display; l.start = start;
		user(id).log.add(l);
		return l;
	}

	private void deliverIM(User from, User to, String text) {
		String[] im = { from.id, to.id, text };
		from.ims.add(im);
		to.ims.add(im);
		event(to, "ReceiveIM", "<Sender>" + el("ID", from.id) + el("Address", from.address) + el("Display", from.display()) + "</Sender>" + el("Message", text));
	}

	private void publish(User u) {
		for (User x : users.values())
			if (x == u || x.directory.contains(u.id.toLowerCase()) || x.favorites.contains(u.id.toLowerCase()))
				event(x, "PresenceUpdate", "<User>" + el("ID", u.id) + el("Address", u.address) + "</User>" + el("Presence", u.presence)
					+ "<PresenceEx><Category name=\"social\">" + esc(u.note) + "</Category></PresenceEx>");
	}

	/** Sends an event to a signed-in user; it is kept until the client confirms it. */
	private void event(User u, String name, String children) {
		if (u.session == null) return;
		int seq = ++u.eventSeq;
		String doc = envelope(null, "<amp:" + name + " sequenceId=\"" + seq + "\" type=\"2\" confirm=\"true\">" + children + "</amp:" + name + ">");
		u.unconfirmed.put(seq, doc);
		if (u.conn != null) u.conn.write(doc);
	}

	// ---- writing ----

	private String entry(User x) {
		StringBuilder sb = new StringBuilder("<Entry>").append(el("ID", x.id)).append(el("Address", x.address)).append(el("Display", x.display()))
			.append(el("FirstName", x.first)).append(el("LastName", x.last)).append(el("Email", x.id)).append(el("Mobile", x.mobile))
			.append(el("Work", x.work)).append(el("Department", x.department)).append(el("Presence", x.presence))
			.append("<PresenceEx><Category name=\"social\">").append(esc(x.note)).append("</Category></PresenceEx><Arguments>").append(arg("title", x.title));
		for (int i = 0; i < x.groups.size(); i++) sb.append(arg("group." + (i + 1), x.groups.get(i)));
		return sb.append("</Arguments></Entry>").toString();
	}

	private String presence(User x) {
		return el("ID", x.id) + el("Address", x.address) + el("Presence", x.presence)
			+ "<PresenceEx><Category name=\"social\">" + esc(x.note) + "</Category></PresenceEx>";
	}

	private static String reply(String name, String seq, int code, String children) {
		return envelope(null, "<amp:" + name + " sequenceId=\"" + seq + "\" type=\"0\" version=\"1.0\"><ResponseCode>" + code + "</ResponseCode>"
			+ children + "</amp:" + name + ">");
	}

	private static String envelope(String session, String content) {
		return "<soap:Envelope " + NS + "><soap:Body>" + (session != null ? el("amp:Session", session) : "") + content + "</soap:Body></soap:Envelope>\n";
	}

	static String el(String name, String value) { return "<" + name + ">" + esc(value) + "</" + name + ">"; }

	static String arg(String name, String value) { return "<Argument name=\"" + esc(name) + "\">" + esc(value) + "</Argument>"; }

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- DOM helpers (by local name, any namespace) ----

	static Element child(Element e, String name) {
		if (e == null) return null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equalsIgnoreCase(n.getLocalName())) return (Element) n;
		return null;
	}

	static List<Element> all(Element e, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				if (name.equals(n.getLocalName())) list.add((Element) n);
				list.addAll(all((Element) n, name));
			}
		return list;
	}

	static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? "" : c.getTextContent().trim();
	}

	static Map<String, String> args(Element e) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String tag : new String[] { "Argument", "Category" })
			for (Element a : all(e, tag)) map.put(a.getAttribute("name"), a.getTextContent().trim());
		return map;
	}

	/** Sapy: Base64 of AES/CBC (key = user id, IV = device address, both zero-padded to 16 bytes); clear text if it is not. */
	static String decrypt(String sapy, String user, String device) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(user.getBytes(StandardCharsets.UTF_8), 16), "AES"),
				new IvParameterSpec(Arrays.copyOf(device.getBytes(StandardCharsets.UTF_8), 16)));
			return new String(c.doFinal(Base64.getDecoder().decode(sapy)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return sapy;
		}
	}

	public static void main(String[] args) throws IOException {
		LyncServer s = new LyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		User alice = s.addUser("alice@example.com", "secret", "Alice", "Smith");
		User bob = s.addUser("bob@example.com", "secret", "Bob", "Jones");
		bob.title = "Engineer"; bob.groups.add("Dev");
		alice.directory.add("bob@example.com");
		System.out.println("Lync AMP stand-in listening on 127.0.0.1:" + s.getPort());
	}
}
