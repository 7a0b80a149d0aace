/*
 * Builds a PUT request that turns call waiting on or off for a user; setData supplies the flag and
 * writeBody turns it into a one-element XML body.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SetWaitCommand extends XSICommand {
	private boolean actived;

	public SetWaitCommand() {
		super(68);
	}

	public String getUrlPath(String user) {
		return "v1.0/user/" + user + "/services/callwaiting";
	}

	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		w.write("<CallWaiting xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
		w.write("<isActive>");
		w.write(actived ? "true" : "false");
		w.write("</isActive>");
		w.write("</CallWaiting>");
		// Closing flushes the writer, without which the XML may not reach the stream.
		w.close();
	}

	public void setData(boolean actived) {
		this.actived = actived;
	}

	public String getMethod() {
		return "PUT";
	}
}
