/*
 * Sends the XSI event channel heartbeat: a fixed ChannelHeartBeat element POSTed to the channel
 * URL with a chunked XML body. It implements the accumulable interface but refuses every merge and
 * reports its sending as finished at once, so it is never combined with the channel commands.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IAccumulableCommand;
import com.velvano.mobile.persistent.IMaxCommand;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * Event channel heartbeat: POSTs <xsi:ChannelHeartBeat/> to the channel URL.
 */
public class KeepAliveCommand extends
		com.velvano.mobile.persistent.net.bean.command.KeepAliveCommand implements
		IXSICommand, IAccumulableCommand {

	public KeepAliveCommand() {
		super();
	}

	public String getUrlPath(String userName) {
		return "../com.broadsoft.async/xsi-events/v2.0/channel";
	}

	public void writeBody(OutputStream out) throws IOException {
		OutputStreamWriter osw = new OutputStreamWriter(out, "ISO-8859-1");
		osw
				.write("<xsi:ChannelHeartBeat xmlns:xsi=\"http://schema.broadsoft.com/xsi\" />");
		osw.close();
	}

	/**
	 * The body is buffered first so its size is known; a non-empty body is written after the
	 * content-type and chunked headers are set, and 0 is returned.
	 */
	public int writeObject(OutputConnection conn) throws IOException {
		if (conn instanceof HttpConnection) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(128);
			writeBody(out);
			int bodyLen = out.size();
			if (bodyLen > 0) {
				HttpConnection hc = (HttpConnection) conn;
				hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
				hc.setRequestProperty("Transfer-Encoding", "chunked");
				OutputStream hos = hc.openOutputStream();
				hos.write(out.toByteArray(), 0, bodyLen);
			}
			out.close();
			return 0;
		}
		return super.writeObject(conn);
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}

	public String getMethod() {
		return "POST";
	}

	/**
	 * Always reports false; the other accumulation hooks likewise refuse merges or ignore their
	 * arguments.
	 */
	public boolean canSendNow() {
		return false;
	}

	public boolean merge(IMaxCommand newCmd, boolean front) {
		return false;
	}

	/**
	 * The minimum accumulation time is ignored.
	 */
	public void setMinAccumulativeTime(long m) {
	}

	public boolean hasSentFinished() {
		return true;// not wait for response
	}

	public boolean canMergeWith(IMaxCommand newCmd) {
		return false;
	}

}// KeepAliveCommand
