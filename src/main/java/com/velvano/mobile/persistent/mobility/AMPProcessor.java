/*
 * Keeps one stream connection to the mobility server, writes commands and event confirmations to
 * it, and reads its SOAP replies on a background thread. start opens the connection, loads the
 * saved session, fills in SIP settings and launches run, which parses one envelope at a time
 * through AMPInputStream with a fresh AMPHandler. A synchronous send registers its packet in
 * _responseFactoryMap under its sequence id. The handler uses that entry to route the reply into
 * the command's response bean, and run moves the finished packet to _responseQueue, where
 * waitForResponse polls it. I/O failures set _broken and notify the logon helper.
 */
package com.velvano.mobile.persistent.mobility;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.IoBean;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.MaxResponse;
import com.velvano.mobile.persistent.mobility.command.AMPCommandUtil;
import com.velvano.mobile.persistent.mobility.command.IAMPCommand;
import com.velvano.mobile.persistent.mobility.event.AMPEventListener;
import com.velvano.mobile.persistent.mobility.response.IAMPResponse;
import com.velvano.mobile.persistent.net.base.AmpPacket;
import com.velvano.mobile.persistent.net.base.ResponseQueue;
import com.velvano.mobile.platform.MobileApp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AMPProcessor implements IProcessor, Runnable
{
	// Used when start() gets no positive port.
	private static final int DEFAULT_PORT = 20070;

	/**
	 * Shared by all instances and built on the first call to getSAXParserFactory.
	 */
	static SAXParserFactory _saxFactory;
	static boolean _saxNamespaceAware;
	
	/**
	 * Ids start here and nextId pre-increments, so the first id after start is 11; run only
	 * delivers packets whose response id is above this value.
	 */
	private static final int MIN_RESPONSE_ID = 10;

	private int _id = MIN_RESPONSE_ID;
	/**
	 * Sequence id of the last confirmed event, so an event sent again with the same id is
	 * confirmed without being dispatched twice; -1 means none yet.
	 */
	private int _confirmedSeq = -1;
	
	private String _version = "1.0";

	protected ResponseQueue _responseQueue;
	/**
	 * _started is set by run, _stopping by stop and cleared when run ends, and _broken by I/O
	 * failures and disconnect, cleared by connect and start.
	 */
	private transient boolean _started;
	private transient boolean _stopping;
	private transient boolean _broken;

	private StreamConnection _connection;
	private OutputStream _os = null;
	private InputStream _is = null;

	private Thread _thread;
	private AMPTransport _tp;

	private String _server;
	private int _port;
	private String _user;
	private String _pass;
	private String _session;

	/**
	 * Pending synchronous packets keyed by Integer sequence id, filled by sendCmd under the map's
	 * lock, read by AMPHandler and emptied by run or recvPacket; recreated on each start.
	 */
	private Hashtable _responseFactoryMap;
	private MobileApp _app;

	public AMPProcessor(AMPTransport tp)
	{
		_tp = tp;
		_app = tp.app();
	}
	
	/**
	 * Turns on namespace handling and turns off external entity and DTD loading; a feature the
	 * parser lacks is only logged, and _saxNamespaceAware records whether namespace mode really
	 * took effect.
	 */
	public static SAXParserFactory getSAXParserFactory()
	{
	  	if (_saxFactory == null) {
    		_saxFactory = SAXParserFactory.newInstance();
    		_saxFactory.setNamespaceAware(true);
    		disableFeature(_saxFactory, "http://xml.org/sax/features/external-general-entities");
    		disableFeature(_saxFactory, "http://xml.org/sax/features/external-parameter-entities");
    		disableFeature(_saxFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
    		_saxNamespaceAware = _saxFactory.isNamespaceAware();
    	}
	  	
		return _saxFactory;
	}

	private static void disableFeature(SAXParserFactory factory, String feature)
	{
		try {
			factory.setFeature(feature, false);
		}
		catch (Exception e) {
			Utils.w("SAX Parser doesn't support feature " + feature);
		}
	}
	
	public static boolean isSAXNamespaceAware()
	{
		return _saxNamespaceAware;
	}
	
	public boolean isConnectionBreak()
	{
		return _broken;
	}
	
    public String getVersion()
    {
    	return _version;
    }
    
    /**
     * Synchronized so concurrent senders get distinct ids.
     */
    public synchronized int nextId()
    {
        return ++_id;
    }

    /**
     * Synchronous: the packet is registered so its reply can be parsed and handed to
     * waitForResponse with the returned id.
     */
    public int send(MaxCommand data)
    {
    	int responseId = nextId();
    	return sendCmd(responseId, data, true);
    }

    /**
     * Asynchronous: nothing is registered, so a reply carrying this id has no packet to route
     * into.
     */
    public int sendAsynCmd(MaxCommand data)
    {
    	int responseId = nextId();
    	return sendCmd(responseId, data, false);
    }

    /**
     * Returns the response id on success. It returns -1 for a null command, a missing connection,
     * a synchronous command without a response bean or an I/O error. It returns -10000 for a
     * command the transport lacks or that is not an IAMPCommand, and a failing write's own
     * negative result.
     */
    private synchronized int sendCmd(int responseId, MaxCommand command, boolean bSync)
    {
        int res = 0;

        if (command == null)
            res = -1;
        else if (!_tp.hasCommand(command.getCommandId()))
        	res = -10000;
        else if (command instanceof IAMPCommand) {
        	// User, sequence id and session are stamped on the command data before writing, so
        	// each request carries the current session.
        	IAMPCommand ampCommand = (IAMPCommand)command;
        	ampCommand.getCommandData().setUser(_user);
        	ampCommand.getCommandData().setSequenceId(responseId);
        	ampCommand.getCommandData().setSession(_session);

            if (_connection == null)
                res = -1;
            else {
            	IMaxResponse response = command.getResponseBean();
            	// A synchronous reply needs a bean to be parsed into, so its absence fails the
            	// send early.
            	if (bSync && response == null)
                    res = -1;
            	else {
	                AmpPacket packet = new AmpPacket();
	                packet.setType((short) 1);
	                packet.setSequenceId(responseId);
		            packet.setResponseId(responseId);
	                packet.setData(command);
	
	                // Ids from nextId start at 11, so they pass this check.
	                if (responseId > MIN_RESPONSE_ID) {
	                    try {
	                        if (_connection == null)
	                            return -1;
	
	                        if (_os == null)
	                            _os = _connection.openOutputStream();
	
	                        // The packet is registered before writing so the reader thread finds
	                        // it even if the reply arrives before writeObject returns.
	                        if (bSync) {
	                            synchronized (_responseFactoryMap) {
	                                _responseFactoryMap.put(new Integer(responseId), packet);
	                            }
	                        }
	                        
	                        res = command.writeObject(_os);

	                        Utils.i("Sent command " + command.getCommandId() + ":" + responseId + " res " + res);
	                        // A result of -10001 is not treated as failure; for a synchronous send
	                        // the code below queues the command's own response bean instead of
	                        // waiting for a server reply.
	                        if (res < 0 && res != -10001) {
	                        	if (bSync) {
		                            synchronized (_responseFactoryMap) {
		                                _responseFactoryMap.remove(new Integer(responseId));
		                            }
	                        	}
	                            return res;
	                        }
	                    }
	                    catch (IOException e) {
	                    	// _broken also makes run leave its loop after the envelope it is
	                    	// parsing.
	                    	_broken = true;
	                    	_app.getLogonHelper().connectionBreak();
	                        Utils.e("AMPProcessor.send: IOException when send cmd: " + command.getCommandId(), e);
	                        Utils.i("Set connection to break now");
	                        return -1;
	                    }
	                }
	                
	                if (bSync && res == -10001) {
                        synchronized (_responseFactoryMap) {
                            _responseFactoryMap.remove(new Integer(responseId));
                        }
	                    packet.setData(command.getResponseBean());
	                    _responseQueue.offer(packet);
	                }
	
		            res = responseId;

            	}
            }
        }
        else
        	res = -10000;

        return res;
    }

    /**
     * Writes an event back with the current session as its confirmation; synchronized on the same
     * object as sendCmd so their writes to _os do not interleave.
     */
    private synchronized void sendConfirm(AMPEventListener evt)
    {
        try {
            if (_connection != null) {
                if (_os == null)
                    _os = _connection.openOutputStream();

           		evt.setSession(_session);
           		evt.writeObject(_os);
                Utils.i("Sent confirm for " + evt);
            }
        }
        catch (IOException e) {
			_broken = true;
			_app.getLogonHelper().connectionBreak();
            Utils.e("AMPProcessor.sendConfirm: IOException when send confirm for " + evt, e);
            Utils.i("Set connection to break now");
        }
    }

    /**
     * AMPInputStream limits the parser to one envelope per call. IOExceptions, including the end
     * of the connection stream, propagate so run stops; any other failure returns false and run
     * moves on to the next envelope.
     */
    public static boolean parse(InputStream is, DefaultHandler handler) throws IOException
	{
		boolean ok;

        try {
        	SAXParser parser = getSAXParserFactory().newSAXParser();
        	if (!isSAXNamespaceAware())
        		Utils.w("SAX Parser doesn't support namespace!!!!");
        	
        	InputStream ais = new AMPInputStream(is);
        	parser.parse(ais, handler);

        	ok = true;
        }
        catch (IOException e) {
        	throw e;
        }
        catch (Throwable e) {
        	Utils.e("parse AMP response content error! ", e);
        	ok = false;
        }
		
		return ok;
	}

    /**
     * Used when no reader thread is running: takes the pending packet out of the map and reads its
     * response bean straight from the connection, returning null when there is no packet or the
     * read result is negative.
     */
    private AmpPacket recvPacket(int responseId, long timeout) throws IOException
	{
		AmpPacket packet;

        packet = (AmpPacket)_responseFactoryMap.remove(new Integer(responseId));
        if (packet != null) {
        	MaxCommand cmd = (MaxCommand)packet.getData();
        	MaxResponse rsp = (MaxResponse)cmd.getResponseBean();
        	
        	if (_is == null)
        		_is = _connection.openDataInputStream();
        	
		  	int res = rsp.readObject(_is);
		  	if (res < 0)
		  		packet = null;
		  	else {
		  		packet.setType((short) 2);
		  		packet.setData(rsp);
	            Utils.i("AMP RespCode " + rsp.getResponseCode() + " for " + packet);
		  	}
        }

		return packet;
	}

	public IoBean waitForResponse(int responseId)
	{
		// Default timeout value of 15000 for callers that give none.
		return waitForResponse(responseId, 15000);
	}

    public IoBean waitForResponse(int responseId, long timeout)
    {
    	IoBean bean;

        try {
    		// Without a reader thread, a brief poll catches a response already queued by the
    		// -10001 path in sendCmd; otherwise the reply is read directly.
    		if (!started()) {
    			AmpPacket packet = _responseQueue.poll(responseId, 1);
    			if (packet == null)
    				packet = recvPacket(responseId, timeout);
    			bean = packet == null ? null : packet.getData();
    		}
    		else {
    			AmpPacket packet = _responseQueue.poll(responseId, timeout);
    			bean = packet == null ? null : packet.getData();
    		}
        }
        catch (IOException e) {
            Utils.e("Exception when waitForResponse to " + responseId, e);
    		bean = null;
        }
            
        return bean;
    }

    public boolean started()
    {
        // stop nulls _thread, so this turns false at once even if the old thread is still
        // finishing.
        return _started && _thread != null && _thread.isAlive();
    }

    public boolean start(String addr, int port, String user,String pass)
    {
    	// An identical server, port, user and password reuse the running connection; any change
    	// restarts it.
    	if (started()) {
    		if (_server.equals(addr) && 
    			_port == port &&
            	_user.equals(user) &&
            	_pass.equals(pass))
            	return true;
    		
    		stop();
    	}

    	// A fresh queue and map per start mean nothing pending from an earlier connection
    	// survives, and the id counter restarts so the first id is 11.
    	_responseQueue = new ResponseQueue();
    	_responseFactoryMap = new Hashtable();
    	_broken = false;

        _server = addr;
        _port = port > 0 ? port : DEFAULT_PORT;

        _user = user;
        _pass = pass;

    	_id = MIN_RESPONSE_ID;
    	_confirmedSeq = -1;
    	
        boolean ok =  connect();
        
        if (ok == false)
            disconnect();
        else {
        	// The saved session is loaded only for a signed-in user; a read failure is logged and
        	// leaves _session as it was.
        	if (_app.getSettings().isSignedIn()) {
	        	try {
					DataInputStream dis = new DataInputStream(_app.device().openUrlInput(
					  "file://" + _app.device().getUserProfilePath() + "AMPSession"));
					_session = dis.readUTF();
					dis.close();
	                Utils.i("Load existed AMP session");
				}
				catch (IOException e) {
					Utils.e("Exception reading session.", e);
				}
        	}
        	
        	_app.getSettings().setVoIPAuthUser(_app.getSettings().getLoginID());
			String address = _app.device().getDeviceID();
			if (address == null || address.length() > 0) {
	        	_app.getSettings().setSIPAddress(address);
        	}
        	
        	String server = getServerUrl();
    		int from = server.indexOf("://");
    		if (from == -1)
    			from = 0;
    		else
    			from += 3;

    		int to = server.indexOf(':', from);
    		if (to == -1)
    			server = server.substring(from);
    		else
    			server = server.substring(from, to);

        	_app.getSettings().setSIPServer(server);
        	_app.getSettings().setSIPProxy(server);
        	
        	ok = startThread();
        }
        
        return ok;
    }
    
    /**
     * Polls every 10 ms for up to 5000 ms until the new thread is alive; if it never is, the
     * connection is dropped and false returned.
     */
    public boolean startThread()
    {
    	_thread = new Thread(this, "AMPProcessor-" + getServerUrl());
    	_thread.start();

    	long tsStart = System.currentTimeMillis();
    	boolean ok;
    	while (true) {
        	if (System.currentTimeMillis() - tsStart >= 5000) {
            	ok = false;
            	break; 
        	}
        	
        	sleepWait(10);
            
            if (_thread.isAlive()) {
            	ok = true;
            	break;
            }
    	}

        if (ok == false)
            disconnect();
        
        return ok;
    }

    /**
     * _stopping makes run's exit skip the connection-break handling, and disconnect closes the
     * streams the reader thread is parsing from.
     */
    public void stop()
    {
    	_stopping = true;
    	disconnect();
    	_started = false;
    	_thread = null;
    }

    public boolean stopping()
    {
    	return _stopping;
    }
    
    public String getServerUrl()
    {
	  	int pos = _server.indexOf("://");
	  	String connUrl;
	  	if (pos == -1)
	  		connUrl = _app.getSettings().getBoolValue("SecureConnect") ? "ssl://" + _server : "socket://" + _server;
	  	else
	  		connUrl = _server;
	  	if (_server.indexOf(':', pos + 1) == -1 && _port > 0)
  		  	connUrl += (":" + _port);
  		return connUrl;
    }
    
	/**
	 * Only the connection is opened here; input and output streams are opened on first use by run,
	 * sendCmd and sendConfirm.
	 */
	protected synchronized boolean connect()
	{
        try {
        	_broken = false;

	        String connUrl = getServerUrl();
            Utils.i("AMPProcessor.connect: connecting to " + connUrl);
			_connection = (StreamConnection)_app.device().openConnection(connUrl);
        }
        catch (Throwable e) {
            Utils.e("AMPProcessor.connect: Exception:", e);
            return false; //failed
        }

        Utils.i("AMPProcessor.connect: Finish AMPProcessor.");

        return true; //success
    }

    /**
     * References are cleared even when a close throws, so later use opens new streams.
     */
    protected synchronized void disconnect()
	{
        _broken = true;
        if (_connection != null) {
	        try {
	            if (_is != null)
	                _is.close();
	            if (_os != null)
	                _os.close();
	            _connection.close();
               	Utils.i("AMPProcessor.disconnect called");
	        }
	        catch (Exception e) {
	        	Utils.e("AMPProcessor.disconnect exception:", e);
	        }

	        _is = null;
	        _os = null;
	        _connection = null;
        }
    }

	protected void sleepWait(int timeout)
    {
        try {
            Thread.sleep(timeout);
        }
        catch (InterruptedException e) {
        	Utils.e("error when sleep!", e);
        }
    }
	
    /**
     * Each loop reads one envelope; the loop ends when the connection is gone, another thread has
     * become _thread, parsing throws, or _broken is set.
     */
    public void run()
    {
        Utils.i("AMPProcessor.run() begin, Server:" + getServerUrl());

        _started = true;

	        while (true) {
	        	if (_connection == null)
	        		break;
	
	        	Thread curThread = Thread.currentThread();
	        	if (!curThread.equals(_thread))
	        		break;
	   
	        	try {
	   	            // A new handler per envelope, since it keeps per-document state such as the
	   	            // current packet and event.
	   	            DefaultHandler handler = new AMPHandler(null);
	   		        if (_is == null) 
	   		  			_is = _connection.openDataInputStream();
	   
	   				if (parse(_is, handler)) {
	   		            AmpPacket packet = ((AMPHandler)handler).getPacket();
	
	   		            // Only packets taken from _responseFactoryMap by AMPHandler reach here;
	   		            // events leave the packet null.
	   		            if (packet != null && packet.getResponseId() > MIN_RESPONSE_ID) {
	   		            	int commandId = ((MaxResponse)packet.getData()).getCommandCode();
	   		            	
	   			            Utils.i("RespCode " + ((MaxResponse)packet.getData()).getResponseCode() + " for " + packet);

	   					  	// Command code 1, or code 0 with response code -404, clears the
	   					  	// session in memory and on disk.
	   					  	if (commandId == 1 || 
	   					  	  (commandId == 0 && ((MaxResponse)packet.getData()).getResponseCode() == -404)) {
	   					  		_session = null;
	   					  		_app.device().deleteFile("file://" + _app.device().getUserProfilePath() + "AMPSession");
								Utils.i("Clear AMP session");
							}
	   						
	   		   	            // The packet leaves the pending map, enters the queue for
	   		   	            // waitForResponse and is announced to the message monitor, in that
	   		   	            // order.
	   		   	            Integer respId = new Integer(packet.getResponseId());
	   		   	            _responseFactoryMap.remove(respId);
	   		   	            _responseQueue.offer(packet);   	            	
	   		   	            _app.getMsgMonitor().sendResponseNotification(respId, packet.getCommandId());
	   		            }
	   				}
	        	}
	        	catch (IOException e) {
	        		Utils.e("AMPProcessor.run() IOException:", e);
	                break;
	        	}
	        	catch (Exception e) {
	        		Utils.e("AMPProcessor.run() Exception:", e);
	                break;
	        	}
	        	
	            if (_broken) {
	        		Utils.w("AMPProcessor.run() connection break. Server:" + getServerUrl());
	            	break;
	            }
	        }

    	// Only the thread still registered as _thread, and not during stop, treats the exit as a
    	// connection break; a thread replaced by a restart leaves the new connection alone.
    	Thread curThread = Thread.currentThread();
    	if (curThread.equals(_thread) && !_stopping) {
    		_responseQueue.clear();
            disconnect();
            _broken = true;
        	_app.getLogonHelper().connectionBreak();
    	}
    	else
    		Utils.i("AMPProcessor running thread is not me.");
    	
    	// Cleared so the next run after a stop handles breaks again.
    	_stopping = false;
        Utils.i("AMPProcessor.run() end, Server:" + getServerUrl());
    }

    /**
     * Per-envelope SAX handler: once a response or event element picks a data handler, parse
     * events are forwarded to it as _inner; otherwise text is collected in _buffer for the Session
     * element.
     */
    private class AMPHandler extends DefaultHandler
	{
    	private DefaultHandler _inner;
    	private StringBuffer _buffer;
		private AMPEventListener _event;
		private AmpPacket _packet;
	
		public AMPHandler(DefaultHandler dataHandler)
		{
			_inner = dataHandler;
			_buffer = new StringBuffer();
		}
		
		public AmpPacket getPacket()
		{
			return _packet;
		}
		
		/**
		 * Returns empty input for any external entity, so nothing outside the envelope is fetched.
		 */
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
		{
			return new InputSource(new ByteArrayInputStream(new byte[0]));
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			super.characters(ch, start, length);
			if (_inner != null)
				_inner.characters(ch, start, length);
			else
				_buffer.append(ch, start, length);
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			super.endElement(uri, localName, qName);
			if (_inner != null)
				_inner.endElement(uri, localName, qName);
			
			// At the end of Body, an event is dispatched and, if it needs confirmation, confirmed.
			// An event whose id equals _confirmedSeq, such as 42 sent again after 42 was
			// confirmed, is only confirmed again, not dispatched.
			if (AMPCommandUtil.soapNameEquals(uri, localName, "Body")) {
				if (_event != null) {
	                Utils.i("Try to trigger Event, SequenceId: " + Integer.toString(_event.getSequenceId()));
		           	if (_event.needConfirm()) {
		           		if (_event.getSequenceId() != _confirmedSeq) {
		           			_event.dispatchEvent();
		           		}
		           		
		           		sendConfirm(_event);
		           		_confirmedSeq = _event.getSequenceId();
		           	}
		           	else
		           		_event.dispatchEvent();
	                
		          	_event = null;
				}
				
				// Ends the selected data handler's document and detaches it so later elements in
				// this envelope are not forwarded.
				if (_inner != null) {
					_inner.endDocument();
					_inner = null;
				}
			}
			else if (AMPCommandUtil.mobilityNameEquals(uri, localName, "Session")) {
				// A Session element's text is written to the profile file only when it differs
				// from the held session, but is set as the VoIP auth password every time it
				// arrives.
				if (_buffer.length() > 0) {
					String session = _buffer.toString();
					if (_session == null || !_session.equals(session)) {
						_session = session;
	
						try {
			   	        	FileConnection sessionDir = (FileConnection)_app.device().openConnection( 
								"file://" + _app.device().getUserProfilePath());
			   	        	if (!sessionDir.exists())
			   	        		sessionDir.mkdir();
	
			   	        	FileConnection sessionFile = (FileConnection)_app.device().openConnection(
							  "file://" + _app.device().getUserProfilePath() + "AMPSession");
			   	        	if (!sessionFile.exists())
			   	        		sessionFile.create();
	
			   	        	DataOutputStream dos = sessionFile.openDataOutputStream();
			   	        	dos.writeUTF(_session);
			   	        	dos.close();
						}
						catch (IOException e) {
							Utils.e("Exception writing session.", e);
						}
					}
					
					_app.getSettings().setVoIPAuthPassword(_session);
				}
			}
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			super.startElement(uri, localName, qName, attributes);
			
			// Cleared at each start tag so the buffer holds only the text of the latest element.
			if (_buffer.length() > 0)
				_buffer.delete(0, _buffer.length());
				
			if (_inner != null)
				_inner.startElement(uri, localName, qName, attributes);
			else {
				// Elements without a sequenceId attribute only reset the buffer.
				String sequenceIdStr = attributes.getValue("", "sequenceId");
		        if (sequenceIdStr == null || sequenceIdStr.length() == 0) 
		        	return;
	
		        int sequenceId = Integer.parseInt(sequenceIdStr);
			  	String typeStr = attributes.getValue("", "type");
			  	String confirm = attributes.getValue("", "confirm");//only used for event
			  	
			  	int type = Integer.parseInt(typeStr);
				String commandType = localName;
				// A prefix left in the local name is stripped, so "m:Foo" yields "Foo".
				int index = localName.indexOf(':');
	            if (index >= 0)
	            	commandType = localName.substring(index + 1);
				
				// Type 0 is a command response. It is routed only to a packet registered by a
				// synchronous send with the same sequence id, and only when that packet's response
				// bean accepts the element name through isMe.
				if (type == 0) { //for command response
					AmpPacket packet = (AmpPacket)_responseFactoryMap.get(new Integer(sequenceId));
					Utils.i("Parsing Response: " + commandType + " : " + sequenceId + " for packet " + packet);
					
					if (packet != null) {
						IAMPResponse rsp = (IAMPResponse)((IAMPCommand)packet.getData()).getResponseBean();
	
						if (rsp != null && rsp.isMe(commandType)) {
							_inner = rsp.getDataHandler();
							_inner.startDocument();
							
							_packet = packet;
	
							// The packet is rewritten as type 2 carrying the response bean, which
							// run reads back through getPacket.
							if (packet.getResponseId() > MIN_RESPONSE_ID) {
					            _packet.setType((short) 2);
					            _packet.setCommandId(rsp.getCommandCode());
					            _packet.setData(rsp);
				            }
						}
						else 
							Utils.e("Invalid response type: " + commandType, null);
					}
				}
				else if (type == 2) {
	    			// Type 2 is an event: AMPEventListener.create builds it, and its data handler
	    			// takes the following content until Body ends.
	    			Utils.i("Parsing Event: " + commandType + " : " + sequenceId);
	    			
	    			AMPEventListener event = AMPEventListener.create(commandType, sequenceId, confirm);
					if (event == null)
						Utils.e("Invalid event type: " + commandType, null);
					else {
						_inner = event.getDataHandler();
						_inner.startDocument();
						
						_event = event;
					}
				}
			}
		}
		
		public void endDocument() throws SAXException
		{
			super.endDocument();
			
			if (_inner != null)
				_inner.endDocument();
		}
		
		public void startDocument() throws SAXException
		{
			super.startDocument();
			
			if (_inner != null)
				_inner.startDocument();
		}
    }
}
