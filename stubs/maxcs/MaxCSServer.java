/*
 * A stand-in for the MaxCS server, for tests and tries: it speaks the binary "ATGN" protocol of
 * net.base.AmpProcessor/EntryHelper on two ports, the switch connection (default 10080) and the
 * voicemail connection (default 10081), and keeps extensions, their settings, the system
 * configuration, call logs, calls and voicemails in memory, answering from them.
 * Run alone: java maxcs.MaxCSServer [switchPort [vmPort]]   (0 = any free port)
 */
package maxcs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class MaxCSServer {
	public static final int RING = 5001, RING_BACK = 5002, LINE_STATE = 5003, CALL_DROP = 5007,
			NEW_VM = 4002, RELOCATE = 4003, LINE_ACTIVITY = 4006;
	public static final int IDLE = 0, CONNECTED = 2, RINGBACK = 6, VM = 9, HOLD = 10, RINGING = 15, MUSIC_ON_HOLD = 18;
	public static final int IN = 2, OUT = 4, MISSED = 8;

	public static class Ext {
		public final int number, uid;
		public String password, first, last, dept;
		public int type = 1, subType, state;
		public byte activity;
		/** settings bodies by the get code: 8 forward/DND, 10 busy, 12 no answer, 14 notification */
		public final Map<Integer, byte[]> cfg = new HashMap<>();
		public final List<LogEntry> log = new ArrayList<>();
		public final List<VoiceMail> mailbox = new ArrayList<>();
		Ext(int number, String password, String first, String last, String dept) {
			this.number = number; this.uid = number; this.password = password;
			this.first = first; this.last = last; this.dept = dept;
			cfg.put(8, enc(0, 3, "", 0)); // nothing on, ring-down action 3
			cfg.put(10, enc(0, 10, "", 0)); // busy handling off (10)
			cfg.put(12, enc((byte) 0, 3, "", 0));
			cfg.put(14, enc(0, (byte) 0, "", new byte[7], 0, 0, ""));
		}
		String name() { return (first + " " + last).trim(); }
		byte[] record() { return enc(number, uid, type, subType, state, activity, first, last, dept); }
	}
	public static class LogEntry {
		public int direction, start, count = 1;
		public String number, name;
	}
	public static class VoiceMail {
		public String fileName, number, name;
		public int time, duration, vmType = 1;
		public byte[] data;
	}
	/** One end of a call: an extension or an outside number on a trunk pad. */
	public static class Party {
		public final int pad; public final String number, name; public final Ext ext;
		Party(int pad, String number, String name, Ext ext) { this.pad = pad; this.number = number; this.name = name; this.ext = ext; }
	}
	public static class Call {
		public final int id; public final Party caller, callee;
		public boolean answered; public int held = -1; public String digits = "";
		Call(int id, Party caller, Party callee) { this.id = id; this.caller = caller; this.callee = callee; }
		public Party other(Party p) { return p == caller ? callee : caller; }
	}

	public final Map<Integer, Ext> exts = new TreeMap<>();
	public final List<Call> calls = new ArrayList<>();
	public String[] activities = { "Available", "In a meeting", "Out of office", "At lunch", "On vacation",
			"Personal", "Business trip", "Be right back", "Do not disturb" };
	public final List<byte[]> numberPlan = new ArrayList<>();
	public final Map<Integer, String> autoAttendants = new TreeMap<>(), lineParks = new TreeMap<>();
	public String operatorNumber = "0", areaCode = "408", domesticPrefix = "1", internationalPrefix = "011";
	public byte countryIndex = 0;
	public String serverVersion = "7.0.0.100", clientVersion;
	public int chunkSize = 32768;

	private final ServerSocket switchSocket, vmSocket;
	private final List<Conn> conns = new ArrayList<>();
	private int nextId = 1, nextTrunkPad = 9001;

	public MaxCSServer(int switchPort, int vmPort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		switchSocket = new ServerSocket(switchPort, 50, lo);
		vmSocket = new ServerSocket(vmPort, 50, lo);
		accept(switchSocket, false);
		accept(vmSocket, true);
	}

	public int getSwitchPort() { return switchSocket.getLocalPort(); }
	public int getVmPort() { return vmSocket.getLocalPort(); }

	public void close() throws IOException {
		switchSocket.close();
		vmSocket.close();
		synchronized (this) { for (Conn c : new ArrayList<>(conns)) c.close(); }
	}

	public synchronized Ext addExtension(int number, String password, String first, String last, String dept) {
		Ext e = new Ext(number, password, first, last, dept);
		exts.put(number, e);
		return e;
	}

	/** An outside caller rings an extension. */
	public synchronized Call ring(String fromNumber, String fromName, int toExt) {
		return place(new Party(nextTrunkPad++, fromNumber, fromName, null), party(String.valueOf(toExt)));
	}

	/** The called party answers (an outside one from tests, an extension by its AnswerCall). */
	public synchronized void answer(Call c) {
		c.answered = true;
		lineState(c.caller, CONNECTED, c.callee);
		lineState(c.callee, CONNECTED, c.caller);
	}

	/** Either side hangs up: the call ends for both and goes into their call logs. */
	public synchronized void drop(Call c) {
		calls.remove(c);
		logCall(c.caller, c.callee, OUT);
		logCall(c.callee, c.caller, c.answered ? IN : MISSED);
		for (Party p : new Party[] { c.caller, c.callee }) {
			event(p.ext, CALL_DROP, p.pad, c.other(p).pad);
			lineState(p, IDLE, c.other(p));
		}
	}

	public synchronized VoiceMail addVoiceMail(int ext, String number, String name, byte[] wav) {
		VoiceMail vm = new VoiceMail();
		vm.time = now();
		vm.fileName = String.format("%010d-%05d-%d-voicemail-message-recording", vm.time, nextId++, ext);
		vm.number = number; vm.name = name; vm.data = wav;
		vm.duration = Math.max(1, (wav.length - 58) / 8000);
		Ext e = exts.get(ext);
		e.mailbox.add(vm);
		event(e, NEW_VM);
		return vm;
	}

	public synchronized LogEntry addCallLog(int ext, int direction, String number, String name, int start) {
		LogEntry l = new LogEntry();
		l.direction = direction; l.number = number; l.name = name; l.start = start;
		exts.get(ext).log.add(l);
		return l;
	}

	/** A small 8 kHz mu-law WAV with a tone, as the voicemail system records it. */
	public static byte[] toneWav(int samples) {
		byte[] data = new byte[samples];
		for (int i = 0; i < samples; i++)
			data[i] = linearToMuLaw((int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
		return enc(le("RIFF"), le(50 + samples), le("WAVE"), le("fmt "), le(18), (byte) 7, (byte) 0, (byte) 1, (byte) 0,
				le(8000), le(8000), (byte) 1, (byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 0,
				le("fact"), le(4), le(samples), le("data"), le(samples), data);
	}

	// ------------------------------------------------------------------ connections

	private void accept(ServerSocket ss, boolean vm) {
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Conn c = new Conn(ss.accept(), vm);
					synchronized (this) { conns.add(c); }
					Thread reader = new Thread(c, "maxcs-conn");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "maxcs-accept");
		t.setDaemon(true);
		t.start();
	}

	class Conn implements Runnable {
		final Socket socket; final boolean vm; final DataOutputStream out;
		Ext ext; int clientId; String version = "";
		Conn(Socket s, boolean vm) throws IOException {
			socket = s; this.vm = vm;
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		}
		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					byte[] tag = new byte[4];
					in.readFully(tag);
					if (!"ATGN".equals(new String(tag, StandardCharsets.US_ASCII)))
						throw new IOException("not an ATGN packet");
					in.readShort();
					in.readInt();
					int respId = in.readInt();
					in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					DataInputStream body = new DataInputStream(new ByteArrayInputStream(data));
					int cmd = body.readInt();
					byte[] reply;
					int code;
					synchronized (MaxCSServer.this) {
						reply = handle(this, cmd, body);
						code = result;
					}
					packet(this, 2, respId, enc(code, reply));
				}
			} catch (IOException e) {
				close();
			}
		}
		void close() {
			synchronized (MaxCSServer.this) { conns.remove(this); }
			try { socket.close(); } catch (IOException e) { }
		}
	}

	private int result;

	/** Carries out one command from its connection; sets result and returns the response body. */
	private byte[] handle(Conn c, int cmd, DataInputStream in) throws IOException {
		result = 0;
		Ext me = c.ext;
		switch (cmd) {
		case 0: { // logon
			Ext e = exts.get(in.readInt());
			String password = str(in);
			str(in);
			c.version = str(in);
			if (e == null) return err(6, enc(0, 6));
			if (!e.password.equals(password)) return err(3004, enc(0, 3004));
			for (Conn o : conns)
				if (o != c && !o.vm && o.ext == e) {
					o.ext = null;
					packet(o, 3, 0, enc(RELOCATE, 1));
				}
			c.ext = e;
			if (c.clientId == 0) c.clientId = nextId++;
			return enc(c.clientId, 0);
		}
		case 26: // voicemail logon, by the clientID of a logged-on switch connection
			in.readInt(); in.readInt();
			int clientId = in.readInt();
			for (Conn o : conns)
				if (!o.vm && o.ext != null && o.clientId == clientId) c.ext = o.ext;
			return c.ext == null ? err(3004, null) : null;
		case 100:
			return null;
		case 1000:
			return enc(serverVersion, clientVersion != null ? clientVersion : c.version);
		}
		if (me == null) return err(3005, empty(cmd));
		switch (cmd) {
		case 1: case 27:
			c.ext = null;
			return null;
		case 2: {
			byte[][] list = new byte[exts.size()][];
			int i = 0;
			for (Ext e : exts.values()) list[i++] = e.record();
			return enc(exts.size(), list);
		}
		case 3: {
			int n = in.readInt();
			List<Object> status = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				Ext e = byPad(in.readInt());
				if (e != null) status.add(enc(e.uid, e.number, (byte) 0, e.activity, e.state));
			}
			return enc(status.size(), status.toArray());
		}
		case 4: {
			in.readInt();
			int since = in.readInt();
			List<Object> list = new ArrayList<>();
			for (VoiceMail vm : me.mailbox)
				if (vm.time >= since)
					list.add(enc(vm.fileName, vm.number, vm.name, 8000, vm.time, vm.duration * (8000 >> 5) * 0x1000, 0, (byte) vm.vmType)); // length in the client's units of the rate
			return enc(list.size(), list.toArray());
		}
		case 5: {
			VoiceMail vm = mail(me, str(in));
			int offset = in.readInt();
			if (vm == null || offset < 0 || offset >= vm.data.length) return err(5, enc(offset, 0, 0));
			int len = Math.min(chunkSize, vm.data.length - offset);
			boolean last = offset + len == vm.data.length;
			result = offset == 0 ? (last ? 1 : 2) : (last ? 4 : 3);
			return enc(offset, len, vm.data.length, Arrays.copyOfRange(vm.data, offset, offset + len));
		}
		case 6: {
			Object[] names = new Object[9];
			for (int i = 0; i < 9; i++) names[i] = i < activities.length ? activities[i] : "";
			return enc(names);
		}
		case 32: return enc(numberPlan.size(), numberPlan.toArray());
		case 33: return enc(operatorNumber);
		case 34: case 35: {
			Map<Integer, String> table = cmd == 34 ? autoAttendants : lineParks;
			List<Object> rows = new ArrayList<>();
			for (Map.Entry<Integer, String> r : table.entrySet()) rows.add(enc(r.getKey(), r.getValue()));
			return enc(table.size(), rows.toArray());
		}
		case 44: return enc(countryIndex, areaCode, domesticPrefix, internationalPrefix);
		case 7:
			me.activity = in.readByte();
			for (Conn o : conns)
				if (!o.vm && o.ext != null) packet(o, 3, 0, enc(LINE_ACTIVITY, me.uid, (int) me.activity));
			return null;
		case 8: case 10: case 12: case 14: {
			Ext e = exts.get(in.readInt());
			return e == null ? err(2, empty(cmd)) : e.cfg.get(cmd);
		}
		case 9: case 11: case 13: case 15:
			me.cfg.put(cmd - 1, in.readAllBytes());
			return null;
		case 16: { // make call
			in.readInt();
			String dest = str(in);
			if (dest.length() == 0) return err(2, null);
			place(party(String.valueOf(me.number)), party(dest));
			return null;
		}
		case 17: { // blind transfer of my call's other party to dest
			in.readInt(); in.readInt();
			String dest = str(in);
			Call call = callOf(me, -1);
			if (call == null) return err(3005, null);
			Party other = call.other(mine(call, me));
			hangUp(call, me);
			place(other, party(dest));
			return null;
		}
		case 19: { // send my call's other party to a voicemail box
			Call call = callOf(me, in.readInt());
			in.readInt();
			Ext box = exts.get(parse(str(in)));
			if (call == null || box == null) return err(3005, null);
			Party other = call.other(mine(call, me));
			hangUp(call, me);
			lineState(other, VM, other);
			addVoiceMail(box.number, other.number, other.name, toneWav(8000));
			return null;
		}
		case 20: case 21: case 22: case 23: {
			Call call = cmd == 23 ? callOf(me, -1) : callOf(me, in.readInt());
			if (call == null) return err(3005, null);
			Party p = mine(call, me);
			if (cmd == 20) drop(call);
			else if (cmd == 21 && !call.answered && p == call.callee) answer(call);
			else if (cmd == 22) {
				call.held = in.readInt() == 0 ? p.pad : -1;
				lineState(p, call.held < 0 ? CONNECTED : HOLD, call.other(p));
				lineState(call.other(p), call.held < 0 ? CONNECTED : MUSIC_ON_HOLD, p);
			} else if (cmd == 23) call.digits += str(in);
			else return err(3005, null);
			return null;
		}
		case 24:
			for (Call call : calls) {
				Party p = mine(call, me);
				if (p != null) lineState(p, stateOf(call, p), call.other(p));
			}
			return null;
		case 29: case 41: {
			VoiceMail vm = mail(me, str(in));
			if (vm == null) return err(2, null);
			if (cmd == 29) me.mailbox.remove(vm); else vm.vmType = 8;
			return null;
		}
		case 36: {
			Ext e = byPad(in.readInt());
			return e == null ? err(2, empty(cmd)) : e.record();
		}
		case 37: {
			VoiceMail vm = mail(me, str(in));
			int n = in.readInt();
			for (int i = 0; i < n && vm != null; i++) {
				in.readByte();
				Ext to = exts.get(in.readInt());
				if (to != null) addVoiceMail(to.number, me.number + "", me.name(), vm.data);
			}
			return vm == null ? err(2, null) : null;
		}
		case 40: {
			int since = in.readInt();
			List<Object> list = new ArrayList<>();
			for (LogEntry l : me.log)
				if (l.start > since) list.add(enc(l.direction, l.number, l.name, l.start, l.count));
			return enc(list.size(), list.toArray());
		}
		case 42: {
			int start = in.readInt(), direction = in.readInt();
			String number = str(in);
			me.log.removeIf(l -> l.start == start && l.direction == direction && l.number.equals(number));
			return null;
		}
		}
		return err(3002, null);
	}

	/** The client reads a query's body whatever the code: a refused query answers with an empty one. */
	private static byte[] empty(int cmd) {
		switch (cmd) {
		case 2: case 3: case 4: case 32: case 34: case 35: case 40: return enc(0);
		case 6: return enc((Object[]) new String[] { "", "", "", "", "", "", "", "", "" });
		case 8: case 10: case 12: case 14: return new Ext(0, "", "", "", "").cfg.get(cmd);
		case 33: return enc("");
		case 36: return new Ext(0, "", "", "", "").record();
		case 44: return enc((byte) 0, "", "", "");
		}
		return null;
	}

	// ------------------------------------------------------------------ calls

	private Call place(Party caller, Party callee) {
		Call c = new Call(nextId++, caller, callee);
		calls.add(c);
		byte[] info = enc(c.id, caller.pad, caller.number, caller.name, callee.pad, callee.number, callee.name, "", "", "", "");
		event(caller.ext, RING_BACK, info);
		event(callee.ext, RING, info);
		lineState(caller, RINGBACK, callee);
		lineState(callee, RINGING, caller);
		return c;
	}

	/** My leg of the call ends; the other party stays on the line (transfer, to voicemail). */
	private void hangUp(Call c, Ext me) {
		calls.remove(c);
		Party p = mine(c, me);
		logCall(p, c.other(p), p == c.caller ? OUT : IN);
		event(me, CALL_DROP, p.pad, c.other(p).pad);
		lineState(p, IDLE, c.other(p));
	}

	private Party party(String number) {
		Ext e = exts.get(parse(number));
		return e != null ? new Party(e.uid, String.valueOf(e.number), e.name(), e)
				: new Party(nextTrunkPad++, number, "", null);
	}

	private Call callOf(Ext me, int otherPad) {
		for (Call c : calls) {
			Party p = mine(c, me);
			if (p != null && (otherPad < 0 || c.other(p).pad == otherPad)) return c;
		}
		return null;
	}

	private static Party mine(Call c, Ext me) {
		return c.caller.ext == me ? c.caller : c.callee.ext == me ? c.callee : null;
	}

	private static int stateOf(Call c, Party p) {
		if (!c.answered) return p == c.caller ? RINGBACK : RINGING;
		return c.held < 0 ? CONNECTED : c.held == p.pad ? HOLD : MUSIC_ON_HOLD;
	}

	private void logCall(Party p, Party other, int direction) {
		if (p.ext != null) addCallLog(p.ext.number, direction, other.number, other.name, now());
	}

	/** Line state changes go to every logged-on client (they watch the lines of their favourites). */
	private void lineState(Party p, int state, Party other) {
		if (p.ext == null) return;
		p.ext.state = state;
		for (Conn o : conns)
			if (!o.vm && o.ext != null) packet(o, 3, 0, enc(LINE_STATE, p.pad, state, other.pad, other.number));
	}

	private void event(Ext to, int id, Object... fields) {
		for (Conn o : conns)
			if (!o.vm && to != null && o.ext == to) packet(o, 3, 0, enc(id, enc(fields)));
	}

	// ------------------------------------------------------------------ wire helpers

	private static void packet(Conn c, int type, int respId, byte[] data) {
		synchronized (c.out) {
			try {
				c.out.write(enc(le("ATGN"), (byte) 0, (byte) type, respId, respId, 0, data.length));
				c.out.write(data);
				c.out.flush();
			} catch (IOException e) {
				c.close();
			}
		}
	}

	private byte[] err(int code, byte[] body) {
		result = code;
		return body;
	}

	private Ext byPad(int pad) {
		for (Ext e : exts.values()) if (e.uid == pad) return e;
		return null;
	}

	/** The client names a voicemail by its place in the list it got, '_' and the file name with '_' for ' '. */
	private static VoiceMail mail(Ext e, String name) {
		for (VoiceMail vm : e.mailbox)
			if (name.substring(name.indexOf('_') + 1).equals(vm.fileName.replace(' ', '_'))) return vm;
		return null;
	}

	private static int parse(String s) {
		try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
	}

	private static int now() { return (int) (System.currentTimeMillis() / 1000); }

	static String str(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/** Big-endian fields: Integer as int, Byte as byte, String as length + UTF-8, byte[] as is, arrays flattened. */
	public static byte[] enc(Object... fields) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try {
			for (Object o : fields) {
				if (o instanceof Integer) d.writeInt((Integer) o);
				else if (o instanceof Byte) d.writeByte((Byte) o);
				else if (o instanceof String) { byte[] s = ((String) o).getBytes(StandardCharsets.UTF_8); d.writeInt(s.length); d.write(s); }
				else if (o instanceof byte[]) d.write((byte[]) o);
				else if (o instanceof Object[]) d.write(enc((Object[]) o));
				else if (o != null) throw new IllegalArgumentException(o.toString());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b.toByteArray();
	}

	/** Little-endian int or ASCII tag, for the WAV header. */
	private static byte[] le(Object o) {
		if (o instanceof String) return ((String) o).getBytes(StandardCharsets.US_ASCII);
		int v = (Integer) o;
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static byte linearToMuLaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		if (sample < 0) sample = -sample;
		sample = Math.min(sample, 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
		int mantissa = (sample >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	/** Demo state for running alone. */
	public void seed() {
		addExtension(101, "1234", "Alice", "Jones", "Sales");
		addExtension(102, "1234", "Carol", "Smith", "Sales");
		addExtension(103, "1234", "Dave", "Brown", "Support");
		for (char d = '1'; d <= '7'; d++) numberPlan.add(enc((byte) d, 0));
		numberPlan.add(enc((byte) '9', 1));
		numberPlan.add(enc((byte) '0', 3));
		autoAttendants.put(1, "Main menu");
		lineParks.put(800, "Park 1");
		addCallLog(101, IN, "5551234567", "Bob", now() - 3600);
		addVoiceMail(101, "5551234567", "Bob", toneWav(8000));
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		MaxCSServer s = new MaxCSServer(args.length > 0 ? Integer.parseInt(args[0]) : 10080,
				args.length > 1 ? Integer.parseInt(args[1]) : 10081);
		s.seed();
		System.out.println("MaxCS stand-in on 127.0.0.1 switch " + s.getSwitchPort() + ", voicemail " + s.getVmPort());
		Thread.currentThread().join();
	}
}
