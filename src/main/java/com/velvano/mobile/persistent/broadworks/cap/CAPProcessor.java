/*
 * Runs a CAP session over a socket and matches incoming documents to waiting commands. start
 * stores the server and credentials, connect opens the connection and queues four setup commands,
 * and startThread launches run. run waits for the logon helper, registers as CallClient and
 * AttendantConsole, acknowledges both, then loops on recvPacket until the connection breaks or the
 * thread is replaced. sendCmd writes a command and records its packet in responseFactoryMap by
 * response id. During parsing, CAPHandler finds that packet by command type, and recvPacket puts
 * answered packets on _responseQueue, which waitForResponse polls. disconnect unregisters and
 * closes the connection.
 */
package com.velvano.mobile.persistent.broadworks.cap;

import com.velvano.mobile.io.DocIOException;
import com.velvano.mobile.io.DocInputStream;
import com.velvano.mobile.model.helper.Utils;
import org.apache.commons.codec.digest.DigestUtils;
import com.velvano.mobile.persistent.ICompositedProcessor;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.IoBean;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.MaxResponse;
import com.velvano.mobile.persistent.broadworks.cap.command.Acknowledgement;
import com.velvano.mobile.persistent.broadworks.cap.command.CAPCommand;
import com.velvano.mobile.persistent.broadworks.cap.command.ICAPCommand;
import com.velvano.mobile.persistent.broadworks.cap.command.RegisterRequest;
import com.velvano.mobile.persistent.broadworks.cap.command.Unregister;
import com.velvano.mobile.persistent.broadworks.cap.response.CAPResponse;
import com.velvano.mobile.persistent.broadworks.cap.response.RegisterResponse;
import com.velvano.mobile.persistent.broadworks.cap.response.ResponseAuthentication;
import com.velvano.mobile.persistent.net.base.AmpPacket;
import com.velvano.mobile.persistent.net.base.ResponseQueue;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a processor of BroadSoft Client Application Protocol.
 * It can handle the connection and communication to a Broadsoft server.
 *
 */

public class CAPProcessor implements ICompositedProcessor, Runnable {
	/**
	 *  the byte value of <code>"<?xml"</code>
	 */
	public static final byte[] TAG_XML_DOCUMENT_BEGIN = "<?xml".getBytes();
	/**
	 * the byte value of <code>"</BroadsoftDocument>"</code>
	 */
	public static final byte[] TAG_BROADSOFT_DOCUMENT_END = "</BroadsoftDocument>".getBytes();

	/**
	 * Ids up to this value are reserved for the setup commands sent by connect. sendCmd writes
	 * only commands with a larger id, and only larger ids are put on the response queue after
	 * parsing.
	 */
	static final int MIN_RESPONSE_ID = 10;
	/**
	 * Last id handed out; start resets it to MIN_RESPONSE_ID, so the first nextId call returns 11.
	 */
	private int id = MIN_RESPONSE_ID;

	/**
	 * Set on a write failure or by disconnect; the run loop exits when it sees it.
	 */
	private transient boolean _broken;
	private transient boolean _started;

	private transient boolean _stopping;

	private String _server;
	private int _port;
	private String _user;
	private String _pass;
	private String _uid;
	private String _version = "15.0";

	private CAPTransport _tp;
	private MobileApp _app;
	/**
	 * Answered packets by response id. recvPacket and sendCmd fill it, and waitForResponse drains
	 * it.
	 */
	protected ResponseQueue _responseQueue;
	private Thread _thread;

	protected OutputStream os = null;
	protected InputStream is = null;

	private StreamConnection _connection;
	/**
	 * Pending packets keyed by Integer response id. Each holds its command until a matched answer
	 * replaces the data with the response bean.
	 */
	private Hashtable responseFactoryMap = new Hashtable();

	protected ResponseQueue _eventQueue;
	public CAPProcessor (CAPTransport tp) {
		_tp = tp;
		_app = tp.app();
		_responseQueue = new ResponseQueue ();
		_eventQueue = new ResponseQueue ();
	}

	@Override
	public  boolean isConnectionBreak()
	{
		return _broken;
	}

	public String getServerVersion() {
		return _version;
	}

	/**
	 * Returns the response id on success. It returns -1 for a null command, a missing connection,
	 * a synchronous send without a response bean or a write failure. It returns -10000 when the
	 * transport lacks the command or the command is not an ICAPCommand, and passes other negative
	 * values from writeObject through unchanged.
	 */
	@Override
	public int sendCmd (int responseId, MaxCommand command, boolean bSync)
	{
		int res = 0;
		if (command == null) {
			res = -1;
		}
		else if (!_tp.hasCommand(command.getCommandId())) {
			res = -10000;
		}
		else if (command instanceof ICAPCommand) {
			((ICAPCommand) command).setUser(_user);

			if (_connection == null) {
				res = -1;
			}
			else {
				IMaxResponse response = command.getResponseBean();
				if (bSync && response == null) {
					res = -1;
				}
				else {
					AmpPacket packet = new AmpPacket();
					packet.setType((short) 1);
					packet.setSequenceId(responseId);
					packet.setResponseId(responseId);
					packet.setData(command);

					// Setup commands with ids 1 to 4 are not written here; with bSync they are
					// still recorded as pending.
					if (responseId > MIN_RESPONSE_ID) {
						try {
							synchronized(_connection) {
								if (_connection == null)
									return -1;

								// The output stream is opened lazily once per connection;
								// disconnect clears it.
								if (os == null){
									os =  _connection.openOutputStream();
								}

								res = command.writeObject(os);
								// A result of -10001 from writeObject means the answer is already
								// known, so it is not treated as an error and is handled below.
								if (res <0 && res != -10001) {
									return res;
								}
							}
						}
						catch (IOException e) {
							// Marking the connection broken makes the run loop stop and
							// disconnect.
							_broken = true;
							Utils.e("CAPProcessor.send: IOException when send cmd: " + command.getCommandId(), e);
							Utils.i("Set connection to break now");
							return -1;
						}
					}


					if (bSync) {
						_tp.addResponseId(responseId);
						// For -10001 the response bean goes straight onto the queue as the answer;
						// otherwise the packet waits in responseFactoryMap for a parsed reply.
						if (res == -10001) {
							packet.setData(command.getResponseBean());
							_responseQueue.offer(packet);
						}
						else {
							synchronized( responseFactoryMap) {
								responseFactoryMap.put(new Integer(responseId), packet);
							}
						}
					}

					res = responseId;
				}
			}
		}
		else {
			res = -10000;
		}

		return res;
	}

	/**
	 * Synchronized so that concurrent senders never get the same id.
	 */
	public synchronized int nextId()
	{
		return ++id;
	}

	@Override
	public int send(MaxCommand data) {
		int responseId=nextId();
		return sendCmd(responseId, data, true);
	}

	@Override
	public int sendAsynCmd (MaxCommand data) {
		int responseId=nextId();
		return sendCmd(responseId, data, false);
	}

	/**
	 * Parses one document from the stream with the given handler. Any failure is logged and
	 * returns false, except DocIOException, which is rethrown. DocInputStream bounds the parse at
	 * the begin and end tags.
	 */
	public static boolean parse(InputStream is, DefaultHandler handler)
			throws IOException
	{
		boolean result = true;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// External entities and external DTD loading are switched off so the parser does not
			// fetch outside content.
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			SAXParser parser = factory.newSAXParser();
			InputStream ins = new DocInputStream(is, TAG_XML_DOCUMENT_BEGIN, TAG_BROADSOFT_DOCUMENT_END);
			parser.parse(ins, handler);
		}
		catch (DocIOException e) {
			throw e;
		}
		catch (Throwable e) {
			result = false;
			Utils.e("parse CAP response content error! ", e);
		}
		return result;
	}

	/**
	 * A parser that lacks a feature is only logged, so parser creation still goes ahead.
	 */
	private static void disableFeature(SAXParserFactory factory, String name) {
		try {
			factory.setFeature(name, false);
		}
		catch (Exception e) {
			Utils.w("SAX feature not supported: " + name);
		}
	}

	/**
	 * With a positive responseId, reads the answer for that pending packet straight from the
	 * stream into its response bean and marks the packet type 2. It returns null if reading fails
	 * or nothing is pending. With 0, as the run loop calls it, it parses the next document and
	 * queues the packet CAPHandler matched if its id is above MIN_RESPONSE_ID.
	 */
	AmpPacket recvPacket(int responseId, long timeout)
			throws IOException
	{
		AmpPacket packet = null;

		if (responseId > 0) {
			packet = (AmpPacket) responseFactoryMap.remove(new Integer(responseId));
			if (packet != null) {
				MaxCommand cmd = (MaxCommand) packet.getData();
				MaxResponse rsp = (MaxResponse) cmd.getResponseBean();
				if (is == null)
					is= _connection.openDataInputStream();
				int res = rsp.readObject(is);

				if (res<0) {
					packet = null;
				}
				else {
					packet.setType((short) 2);
					packet.setData(rsp);
					Utils.i("CAP RespCode " + rsp.getResponseCode() + " for " + packet);
				}
			}
		}
		else {
			CAPHandler handler = new CAPHandler(null);
			if (is == null)
				is= _connection.openDataInputStream();
			if (parse(is, handler)) {
				packet = handler.getPacket();
				// Replies to setup commands with ids 1 to 4 are returned to the caller but never
				// queued or removed from the map.
				if (packet != null && packet.getResponseId() > MIN_RESPONSE_ID) {
					Utils.i("RespCode " + ((CAPResponse) packet.getData()).getResponseCode() + " for " + packet);

					Integer id = new Integer(packet.getResponseId());
					responseFactoryMap.remove(id);
					_responseQueue.offer(packet);
				}
			}
		}
		return packet;
	}

	@Override
	public IoBean waitForResponse(int responseId)
	{
		// Default wait of 15000, passed on as the timeout.
		return waitForResponse(responseId, 15000);
	}

	@Override
	public IoBean waitForResponse(int responseId, long timeout)
	{
		IoBean data;
		try {
			// Without a running reader thread nothing fills the queue, so after a poll with
			// timeout 1 the caller reads the answer itself.
			if (!started()) {
				AmpPacket packet = _responseQueue.poll(responseId, 1);
				if (packet == null) {
					packet = recvPacket(responseId, timeout);
				}
				data = packet != null ? packet.getData() : null;
			}
			else {
				AmpPacket packet = _responseQueue.poll(responseId, timeout);
				data = packet != null ? packet.getData() : null;
			}
		}
		catch (IOException e) {
			Utils.e("Exception when waitForResponse to " + responseId, e);
			data = null;
		}
		return  data;
	}

	public boolean started() {
		// True only after both registrations have succeeded and while the thread is alive.
		return _started && _thread != null && _thread.isAlive();
	}

	@Override
	public boolean start(String addr, int port, String user, String pass)
	{
		boolean result;
		if (started()) {
			result = true;
		}
		else {
			_stopping = false;
			_broken = false;
			_server = addr;
			// A port of 0 selects 2208.
			_port = (port != 0) ? port : 2208;
			_user = user;
			_pass = pass;
			_uid = "";
			id = MIN_RESPONSE_ID;

			// A failed connect is followed by disconnect so that a half-opened connection is
			// closed.
			if (!connect()) {
				disconnect();
				result = false;
			}
			else {
				result = startThread();
			}
		}
		return result;
	}

	public boolean startThread() {
		_thread = new Thread(this, "CAPProcessor-" + _server + ":" + String.valueOf(_port));
		_thread.start();
		long tsStart = System.currentTimeMillis();
		boolean result;
		// Checks every 10 ms for up to 5000 ms that the thread is alive; if it never is, this
		// disconnects and returns false.
		while (System.currentTimeMillis() - tsStart < 5000) {
			sleepWait(10);
			if (_thread.isAlive()) {
				result = true;
				return result;
			}
		}

		disconnect();
		result = false;
		return result;
	}

	@Override
	public void stop() {
		// _started is cleared only after disconnect, so disconnect still sends the Unregister
		// commands. Clearing _thread makes a running run loop exit at its next thread check.
		_stopping = true;
		disconnect();
		_started = false;
		_thread = null;
	}
	public boolean stopping() {
		return _stopping;
	}
	protected synchronized boolean connect() {
		boolean result;
		try {
			_broken = false;
			String connUrl = "socket://" + _server;
			if (_server.indexOf(':') == -1) {
				connUrl += ":" + _port;
			}
			_connection = (StreamConnection)_app.device().openConnection(connUrl);

			// Ids 1 to 4 are at or below MIN_RESPONSE_ID, so these commands are recorded as
			// pending without being written.
			sendCmd(1, _tp.newCommand(2010), true);
			sendCmd(2, _tp.newCommand(2012), true);
			sendCmd(3, _tp.newCommand(2011), true);
			int respId = sendCmd(4, _tp.newCommand(2013), true);
			Utils.i("CAPProcessor.connect: Finish CAPProcessor.connect " + respId);

			result = true;
		}
		catch (Throwable e) {
			Utils.e("CAPProcessor.connect: Exception:", e);
			result = false;
		}
		return result;
	}

	/**
	 * Registers one user type in two steps. An authentication request returns the server version,
	 * method and nonce. A register request with the derived password then returns the UID. Returns
	 * false if either send or either answer fails.
	 */
	protected boolean register(String userType) {
		CAPCommand racmd = (CAPCommand) _tp.newCommand(2000);
		racmd.setUserType(userType);
		int respId = send(racmd);
		if (respId <= 0)
			return false;

		ResponseAuthentication aresp = (ResponseAuthentication) waitForResponse(respId);
		boolean result;
		if (aresp == null || !aresp.isResponseOK()) {
			result = false;
		}
		else {
			_version = aresp.getServerVersion();
			String securedPass = null;
			boolean secure = false;
			// For MD5 the password is first SHA-1 hashed to hex. With a nonce, the value sent is
			// the MD5 hex of the nonce, ':' and that hash, flagged secure; without one, the SHA-1
			// hex is sent unflagged. Any other method sends a null password.
			if (aresp.getMethod().equalsIgnoreCase("MD5")) {
				String hashedPass = DigestUtils.shaHex(_pass);
				String nonce = aresp.getNonce();

				if (nonce.length() == 0) {
					secure = false;
					securedPass = hashedPass;
				}
				else {
					secure = true;
					securedPass = DigestUtils.md5Hex(nonce + ":" + hashedPass);
				}
			}

			RegisterRequest rrcmd = (RegisterRequest) _tp.newCommand(2001);
			rrcmd.setUserType(userType);
			rrcmd.setPass(secure, securedPass);

			respId = send(rrcmd);
			if (respId <= 0)
				return false;

			RegisterResponse rresp = (RegisterResponse) waitForResponse(respId);
			if (rresp == null || !rresp.isResponseOK()) {
				result = false;
			}
			else {
				_uid = rresp.getUID();
				result = true;
			}
		}

		return result;
	}

	protected synchronized void disconnect() {
		// Marked broken first so the run loop stops even if closing fails.
		_broken = true;

		if (_connection != null) {
			// Unregistering happens only after registration has succeeded. The 500 ms sleep gives
			// the asynchronous commands time to be written before the close.
			if (_started) {
				try {
					Unregister urcmd = (Unregister) _tp.newCommand(2003);
					urcmd.setUserType("AttendantConsole");
					sendAsynCmd(urcmd);
					urcmd = (Unregister) _tp.newCommand(2003);
					urcmd.setUserType("CallClient");
					sendAsynCmd(urcmd);
					sleepWait(500);
				}
				catch (Exception e) {
					Utils.e("CAPProcessor.disconnect unregister exception:", e);
				}
			}
			try {
				_connection.close();
			}
			catch (Exception e) {
				Utils.e("CAPProcessor.disconnect exception:", e);
			}
			is = null;
			// Cleared so that the next connection opens fresh streams lazily.
			os = null;
			_connection = null;
		}
	}

	protected void sleepWait(int timeout) {
		try {
			Thread.sleep(timeout);
		}
		catch (InterruptedException e) {
			Utils.e("error when sleep!", e);
		}
	}

	@Override
	public void run() {
		Utils.i("CAPProcessor.run() begin, Server:" + _server + "," + _port);
		// Waits until the logon helper's state exceeds 5, giving up if the connection closes or
		// another thread has replaced this one.
		while (_app.getLogonHelper().getState() <= 5) {
			sleepWait(500);
			if (_connection == null || !Thread.currentThread().equals(_thread))
				return;
		}

		// A failed registration disconnects only if this is still the current thread, so a
		// replacement thread's connection is left alone.
		if (!register("CallClient")) {
			Utils.w("Failed to register as CallClient!");
			if (Thread.currentThread().equals(_thread))
				disconnect();
		}
		else {
			if (!register("AttendantConsole")) {
				Utils.w("Failed to register as AttConsole!");
				if (Thread.currentThread().equals(_thread))
					disconnect();
			}
			else {
				// The register calls above ran while this was false, so their waits read answers
				// directly. From here on, waits only poll the queue this loop feeds.
				_started = true;
				Utils.i("CAPProcessor.run() register OK!");
				while(!_app.getLogonHelper().isConnected()) {
					sleepWait(500);
					if (_connection == null || !Thread.currentThread().equals(_thread))
						return;
				}
				Acknowledgement accmd = (Acknowledgement) _tp.newCommand(2002);
				accmd.setUserType("CallClient");
				accmd.setUID(_uid);
				sendAsynCmd (accmd);

				accmd = (Acknowledgement) _tp.newCommand(2002);
				accmd.setUserType("AttendantConsole");
				accmd.setUID(_uid);
				sendAsynCmd (accmd);

				// Each pass blocks in recvPacket until one document is parsed; answers reach
				// callers through _responseQueue, not through this loop.
				while (_connection != null &&  Thread.currentThread().equals(_thread)) {
					AmpPacket packet;
					try {
						packet = recvPacket(0, 0);

						if (packet != null && packet.getType() != 2) {
							if (packet.getType() == 1) {
							}
						}
					}
					catch (IOException e) {
						Utils.e("CAPProcessor.run() IOException:", e);
						break;
					}
					catch ( Exception e) {
						Utils.e("CAPProcessor.run() Exception:", e);
						break;
					}

					// _broken may be set by a failed send on another thread or by disconnect.
					if (_broken) {
						Utils.w("CAPProcessor.run() connection break. Server:" + _server + "," + _port);
						break;
					}
				}

				// Only the current thread disconnects and reports the break to the logon helper; a
				// replaced thread leaves the new connection alone.
				if (Thread.currentThread().equals(_thread)) {
					disconnect();
					_broken = true;
					_app.getLogonHelper().connectionBreak();
				}
				else {
					Utils.i("CAPProcessor running thread is not me.");
				}
				Utils.i("CAPProcessor.run() end, Server:" + _server + "," + _port);
			}
		}
	}

	/**
	 * SAX handler that, on a "command" element, finds the pending packet whose response claims the
	 * commandType attribute. It forwards the element's events to that response's data handler
	 * until the element closes. getPacket returns the matched packet, or null if none matched.
	 */
	public class CAPHandler extends DefaultHandler {
		AmpPacket _packet = null;
		DefaultHandler _inner = null;
		StringBuffer _buffer = new StringBuffer();

		CAPHandler (DefaultHandler dataHandler) {
			_inner = dataHandler;
		}

		AmpPacket getPacket () {
			return _packet;
		}

		@Override
		public void characters(char[] ch, int start, int length)
			throws SAXException
		{
			super.characters(ch, start, length);
			if (_inner != null) {
				_inner.characters(ch, start, length);
			}
			else {
				// Text outside a forwarded element is gathered here and cleared at each start
				// element.
				_buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
			throws SAXException
		{
			super.endElement(uri, localName, qName);

	        // Forwarding stops before the closing "command" tag is passed on, so the inner handler
	        // never sees it.
	        if(localName.equalsIgnoreCase("command")) {
				_inner = null;
	        }

			if (_inner != null) {
				_inner.endElement(uri, localName, qName);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
		{
			super.startElement(uri, localName, qName, attributes);

			if (_buffer.length() > 0) {
				_buffer.delete(0, _buffer.length());
			}

			if (_inner != null) {
				_inner.startElement(uri, localName, qName, attributes);
			}
			else if (localName.equalsIgnoreCase("command")) {
				String cmdType = attributes.getValue("", "commandType");
				Enumeration enumeration = responseFactoryMap.elements();
				while( enumeration.hasMoreElements() ) {
					AmpPacket packet = (AmpPacket) enumeration.nextElement();
					// Only packets still holding a command (type 1) are candidates; the first
					// whose response accepts the command type wins.
					if (packet != null && packet.getType() == 1) {
						CAPCommand cmd = (CAPCommand) packet.getData();
						CAPResponse rsp = (CAPResponse) cmd.getResponseBean();
						if ( rsp != null && rsp.isMe(cmdType) ) {
							_inner = rsp.getDataHandler();
							_packet = packet;
							// Replies to setup commands keep their command as data; others get
							// type 2 and the response bean.
							if (packet.getResponseId() > MIN_RESPONSE_ID) {
								_packet.setType((short) 2);
								_packet.setData(rsp);
							}
							return;
						}
					}
				}
			}
		}
	}

}
