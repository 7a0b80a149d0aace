/*
 * Carries one XSI event channel request whose body can absorb later channel (101), post (100) and
 * event-response (102) commands. merge and writeBody share commandQ under its lock: merge decides
 * which commands stay queued, and writeBody emits them after this command's own payload, then
 * empties the queue. writeObject buffers the body and, on the first non-empty write, sets XML and
 * chunked headers and marks the channel connected, which stops later bodies from repeating the
 * create or response payload.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IAccumulableCommand;
import com.velvano.mobile.persistent.IMaxCommand;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.EventChannelResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * For create event channel cmdId 101; for queued event posts cmdId 100;
 * for event responses to server cmdId 102;
 * 
 */
public class EventChannelCommand extends XSICommand implements
		IAccumulableCommand {

	private String eventId;
	private long sendTime = 0;
	private long timeout = 0;
	/**
	 * False until the first non-empty write; while false, writeObject sets headers and writeBody
	 * prepends this command's own payload.
	 */
	private boolean connected = false;
	private boolean sentFinished = false;
	/**
	 * Commands waiting to be written; merge and writeBody change it only while holding its lock.
	 */
	private Vector commandQ = new Vector();
	private String channelSet = "MaxMobile";
	private int statusCode = 200;
	private String reason = "OK";

	/**
	 * @param cmdId
	 */
	public EventChannelCommand(int cmdId) {
		super(cmdId);
		sendTime = 0;
		timeout = 0;
		connected = false;
	}

	/**
	 * A null reason keeps the current one, which is "OK" unless set before.
	 */
	void setData(String ecSet, String eventId, int statusCode, String reason) {
		channelSet = ecSet;
		this.eventId = eventId;
		this.statusCode = statusCode;
		if (reason != null)
			this.reason = reason;
	}

	public boolean canSendNow() {
		return true;
	}

	/**
	 * Returns false, leaving newCmd unmerged, for any id other than 100, 101 and 102; front is not
	 * used. Example: a queue [100] plus a 102 becomes [102], while [102] plus a 100 stays [102].
	 */
	public boolean merge(IMaxCommand newCmd, boolean front) {
		synchronized (commandQ) {
			switch (newCmd.getCommandId()) {
			case 100:// add newCmd only if nothing is queued
				if (commandQ.size() == 0)
					commandQ.addElement(newCmd);
				break;
			case 101:// replaced by new connection
				// A 101 replaces everything queued, and clearing connected makes the next write
				// send headers and a payload again.
				commandQ.removeAllElements();
				commandQ.addElement(newCmd);
				connected = false;
				break;
			case 102:
				// Only the last element is checked: a trailing 100 is dropped before the 102 is
				// appended.
				if (commandQ.size() > 0) {
					IMaxCommand cmd = (IMaxCommand) commandQ
							.elementAt(commandQ.size() - 1);
					if (cmd.getCommandId() == 100)// remove last post
						commandQ.removeElementAt(commandQ.size() - 1);
				}
				commandQ.addElement(newCmd);
				break;

			default:
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores the current time, and keeps the previous timeout when the given one is negative.
	 */
	public void setMinAccumulativeTime(long timeout) {
		sendTime = System.currentTimeMillis();
		if (timeout >= 0)
			this.timeout = timeout;
	}

	public String getUrlPath(String userName) {
		return "../com.broadsoft.async/xsi-events/v2.0/channel";
	}

	public String getMethod() {
		return "POST";
	}

	public IMaxResponse getResponseBean() {
		return new EventChannelResponse(getCommandId(), this);
	}

	/**
	 * Buffering first gives the body length; an empty body writes nothing and leaves connected
	 * unchanged, and 0 is returned either way.
	 */
	public int writeObject(OutputConnection conn) throws IOException {
		if (conn instanceof HttpConnection) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(128);
			writeBody(out);
			int bodyLen = out.size();
			if (bodyLen > 0) {
				HttpConnection hc = (HttpConnection) conn;
				// headers are only sent when the chunked stream is opened
				if (!connected) {
					hc.setRequestProperty("Content-Type",
							"application/xml;charset=ISO-8859-1");
					hc.setRequestProperty("Transfer-Encoding", "chunked");
				}

				OutputStream hos = hc.openOutputStream();
				hos.write(out.toByteArray(), 0, bodyLen);
				connected = true;
			}
			out.close();
			return 0;
		}
		return super.writeObject(conn);
	}

	/**
	 * Writes the channel creation or event response payload when not yet
	 * connected, followed by the bodies of all queued commands.
	 * Channel payload: <Channel xmlns="http://schema.broadsoft.com/xsi" >
	 * <channelSetId>..</channelSetId> <priority>1</priority>
	 * <weight>50</weight> <expires>3600</expires> </Channel>
	 */
	public void writeBody(OutputStream out) throws IOException {
		OutputStreamWriter osw = new OutputStreamWriter(out,
				"ISO-8859-1");
		if (!connected) {// create request body
			switch (getCommandId()) {
			case 101:
				osw
						.write("<Channel xmlns=\"http://schema.broadsoft.com/xsi\" >");
				osw.write("<channelSetId>" + channelSet + "</channelSetId>");
				osw.write("<priority>1</priority>");
				osw.write("<weight>50</weight>");
				osw.write("<expires>3600</expires>");
				osw.write("</Channel>");
				break;
			case 102:
				osw
						.write("<xsi:EventResponse xmlns:xsi=\"http://schema.broadsoft.com/xsi\" >");
				osw.write("<xsi:eventID>" + eventId + "</xsi:eventID>");
				osw.write("<xsi:statusCode>" + statusCode + "</xsi:statusCode>");
				osw.write("<xsi:reason>" + reason + "</xsi:reason>");
				osw.write("</xsi:EventResponse>");
				break;
			}
		}
		synchronized (commandQ) {
			for (int i = 0; i < commandQ.size(); i++) {
				IMaxCommand cmd = (IMaxCommand) commandQ.elementAt(i);
				// Flushing pushes the writer's buffered characters into out so they come before
				// the bytes the queued command writes directly.
				osw.flush();
				cmd.writeBody(out);
			}
			// Draining the queue here means each merged command is written only once.
			commandQ.removeAllElements();
		}
		osw.close();
	}

	public boolean hasSentFinished() {
		return sentFinished;
	}

	public void setSentFinished(boolean sentFinish) {
		sentFinished = sentFinish;
	}

	public boolean canMergeWith(IMaxCommand newCmd) {
		switch (newCmd.getCommandId()) {
		case 101:
		case 100:
		case 102:
			return true;
		}
		return false;
	}

}// EventChannelCommand
