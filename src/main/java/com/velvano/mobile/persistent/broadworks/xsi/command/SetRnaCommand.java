/*
 * Builds a PUT request that sets a user's no-answer call forwarding, with an XML body holding the
 * active flag, an optional forward-to number and the ring count. setData must fill these values
 * before writeBody runs.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SetRnaCommand extends XSICommand {
	private String fwdToNum;
	private boolean actived;
	private int numRings;

	public SetRnaCommand() {
		super(13);
	}

	public String getUrlPath(String user) {
		return "v1.0/user/" + user + "/services/callforwardingnoanswer";
	}

	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		w
				.write("<CallForwardingNoAnswer xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
		w.write("<isActive>");
		w.write(actived ? "true" : "false");
		w.write("</isActive>");
		// The forward-to element is left out when the number is null or empty, so only the flag
		// and ring count are sent.
		if (fwdToNum != null && fwdToNum.length() > 0) {
			w.write("<forwardToPhoneNumber>");
			w.write(fwdToNum);
			w.write("</forwardToPhoneNumber>");
		}
		w.write("<numberOfRings>");
		w.write(Integer.toString(numRings));
		w.write("</numberOfRings>");
		w.write("</CallForwardingNoAnswer>");
		// Closing flushes the writer's buffered characters into the stream.
		w.close();
	}

	public void setData(boolean actived, String fwdToNum, int numRings) {
		this.actived = actived;
		this.fwdToNum = fwdToNum;
		this.numRings = numRings;
	}

	public String getMethod() {
		return "PUT";
	}

}
