/*
 * A stand-in for the voicemail proxy, for tests and tries: the HTTP interface of
 * aws.vmp.AVMProcessor under /vmproxy/user/{id}/ (logon, logoff, voicemail list XML, audio
 * download, delete, heard, forward), with Basic authentication answered after a 401 and a
 * session cookie. It keeps each user's mailbox in memory, the audio as a µ-law WAV made in memory.
 * Used by the Lync and BroadWorks stand-ins. Run alone: java vmproxy.VmProxyServer [port]  (0 = any free port)
 */
package vmproxy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VmProxyServer {
	public static class VoiceMail {
		public final int vmid;
		public String name, number;
		public int duration, time;
		public boolean heard, urgent;
		public byte[] wav;
		VoiceMail(int vmid) { this.vmid = vmid; }
	}

	public final Map<String, String> passwords = new HashMap<>();
	public final Map<String, List<VoiceMail>> mailboxes = new HashMap<>();
	private final Map<String, String> cookies = new HashMap<>();
	private final HttpServer server;
	private int nextId = 1;

	public VmProxyServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/vmproxy/user/", this::handle);
		server.start();
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	public synchronized void addUser(String id, String password) {
		passwords.put(id, password);
		mailboxes.computeIfAbsent(id, k -> new ArrayList<>());
	}

	/** Leaves a new message of the given length in the user's mailbox. */
	public synchronized VoiceMail addVoicemail(String id, String name, String number, int seconds) {
		VoiceMail vm = new VoiceMail(nextId++);
		vm.name = name; vm.number = number; vm.duration = seconds;
		vm.time = (int) (System.currentTimeMillis() / 1000);
		vm.wav = muLawWav(seconds);
		mailboxes.computeIfAbsent(id, k -> new ArrayList<>()).add(vm);
		return vm;
	}

	/** A WAV of a 440 Hz tone, µ-law (format 7), 8 kHz mono, with the fact chunk before data. */
	public static byte[] muLawWav(int seconds) {
		int n = seconds * 8000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes()); le(out, 4 + 26 + 12 + 8 + n, 4); out.writeBytes("WAVE".getBytes());
		out.writeBytes("fmt ".getBytes()); le(out, 18, 4); le(out, 7, 2); le(out, 1, 2); le(out, 8000, 4); le(out, 8000, 4);
		le(out, 1, 2); le(out, 8, 2); le(out, 0, 2);
		out.writeBytes("fact".getBytes()); le(out, 4, 4); le(out, n, 4);
		out.writeBytes("data".getBytes()); le(out, n, 4);
		for (int i = 0; i < n; i++)
			out.write(linearToMuLaw((int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000))));
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
	}

	private static int linearToMuLaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		sample = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
		return ~(sign | (exponent << 4) | ((sample >> (exponent + 3)) & 0x0F)) & 0xFF;
	}

	private static final Pattern PATH = Pattern.compile("/vmproxy/user/([^/]+)/(logon|logoff|voicemail)(?:/(\\d+))?(?:/(voice|heard|forward))?/?");

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Matcher m = PATH.matcher(ex.getRequestURI().getPath());
			if (!m.matches()) { reply(ex, 404, null, null); return; }
			String user = m.group(1), what = m.group(2), action = m.group(4), method = ex.getRequestMethod();
			if (!authorized(ex, user)) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"vmproxy\"");
				reply(ex, 401, null, null);
				return;
			}
			List<VoiceMail> box = mailboxes.get(user);
			VoiceMail vm = null;
			for (VoiceMail v : box) if (m.group(3) != null && v.vmid == Integer.parseInt(m.group(3))) vm = v;
			if (what.equals("logon")) {
				String token = UUID.randomUUID().toString();
				cookies.put(token, user);
				ex.getResponseHeaders().add("Set-Cookie", "VMSESSION=" + token + "; Path=/vmproxy");
				reply(ex, 200, null, null);
			} else if (what.equals("logoff")) {
				cookies.values().remove(user);
				reply(ex, 200, null, null);
			} else if (m.group(3) == null && method.equals("GET")) {
				reply(ex, 200, "application/xml;charset=UTF-8", list(box).getBytes(StandardCharsets.UTF_8));
			} else if (vm == null) {
				reply(ex, 404, null, null);
			} else if (action == null && method.equals("DELETE")) {
				box.remove(vm);
				reply(ex, 200, null, null);
			} else if ("voice".equals(action) && method.equals("GET")) {
				reply(ex, 200, "audio/wav", vm.wav);
			} else if ("heard".equals(action) && method.equals("PUT")) {
				vm.heard = true;
				reply(ex, 200, null, null);
			} else if ("forward".equals(action) && method.equals("POST")) {
				Matcher t = Pattern.compile("<userId>([^<]*)</userId>").matcher(new String(body, StandardCharsets.UTF_8));
				int forwarded = 0;
				while (t.find()) {
					List<VoiceMail> to = mailboxes.get(t.group(1).trim());
					if (to == null) continue;
					VoiceMail copy = new VoiceMail(nextId++);
					copy.name = vm.name; copy.number = vm.number; copy.duration = vm.duration; copy.time = vm.time; copy.wav = vm.wav;
					to.add(copy);
					forwarded++;
				}
				reply(ex, forwarded > 0 ? 200 : 404, null, null);
			} else {
				reply(ex, 405, null, null);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, null, null);
		}
	}

	private boolean authorized(HttpExchange ex, String user) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.startsWith("VMSESSION=") && user.equals(cookies.get(cookie.substring(10).split(";")[0])))
			return true;
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) return false;
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		return passwords.containsKey(user) && pair.equals(user + ":" + passwords.get(user));
	}

	private static String list(List<VoiceMail> box) {
		SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder sb = new StringBuilder("<voicemails>");
		for (VoiceMail v : box)
			sb.append("<vmail vmid=\"").append(v.vmid).append("\"><fileName>msg").append(v.vmid).append("</fileName><name>")
				.append(esc(v.name)).append("</name><number>").append(esc(v.number)).append("</number><duration>").append(v.duration)
				.append("</duration><rate>8000</rate><type>").append(v.heard ? "heard" : "new").append(v.urgent ? ",urgent" : "")
				.append("</type><date>").append(date.format(new Date(v.time * 1000L))).append("</date></vmail>");
		return sb.append("</voicemails>").toString();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) ex.getResponseBody().write(body);
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		VmProxyServer s = new VmProxyServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.addUser("alice@example.com", "secret");
		s.addVoicemail("alice@example.com", "Bob Jones", "5551234567", 5);
		System.out.println("vmproxy listening on 127.0.0.1:" + s.getPort());
	}
}
