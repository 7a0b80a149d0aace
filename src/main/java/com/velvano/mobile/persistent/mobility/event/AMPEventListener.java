package com.velvano.mobile.persistent.mobility.event;

import com.velvano.mobile.persistent.mobility.command.AMPCommandUtil;
import com.velvano.mobile.persistent.mobility.response.AMPDataHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xml.sax.helpers.DefaultHandler;

/**
 * An event from the AMP server (type="2"). Its children are collected by the data handler;
 * dispatchEvent() acts on them, and writeObject() sends the confirm: the event's element
 * echoed back with type="0".
 */
public abstract class AMPEventListener {
	protected String _type;
	protected int _sequenceId;
	protected boolean _confirm;
	protected String _session;
	protected AMPDataHandler _handler = new AMPDataHandler();

	public static AMPEventListener create(String commandType, int sequenceId, String confirm) {
		AMPEventListener event = null;
		if ("PresenceUpdate".equals(commandType))
			event = new PresenceUpdateListener();
		else if ("CallUpdate".equals(commandType))
			event = new CallUpdateListener();
		else if ("ReceiveIM".equals(commandType))
			event = new ReceiveIMListener();
		else if ("Unregistered".equals(commandType))
			event = new UnregisteredListener();

		if (event != null) {
			event._type = commandType;
			event._sequenceId = sequenceId;
			event._confirm = "true".equalsIgnoreCase(confirm) || "T".equals(confirm) || "1".equals(confirm);
		}
		return event;
	}

	public int getSequenceId() {
		return _sequenceId;
	}

	public boolean needConfirm() {
		return _confirm;
	}

	public void setSession(String session) {
		_session = session;
	}

	public DefaultHandler getDataHandler() {
		return _handler;
	}

	public abstract void dispatchEvent();

	protected String get(String name) {
		return _handler.getField(name);
	}

	public int writeObject(OutputStream os) throws IOException {
		Writer w = new OutputStreamWriter(os, "UTF-8");
		w.write("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + AMPCommandUtil.NS_SOAP + "\" xmlns:amp=\"" + AMPCommandUtil.NS_MOBILITY + "\">");
		w.write("<SOAP-ENV:Body>");
		AMPCommandUtil.writeParameter(w, "amp:Session", _session);
		w.write("<amp:" + _type + " sequenceId=\"" + _sequenceId + "\" type=\"0\" version=\"" + AMPCommandUtil.AMP_VERSION + "\"/>");
		w.write("</SOAP-ENV:Body></SOAP-ENV:Envelope>");
		w.flush();
		return 0;
	}

	public String toString() {
		return _type + " " + _sequenceId;
	}
}
