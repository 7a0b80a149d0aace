/*
 * Builds a PUT to the call forwarding always service. setData supplies the active flag, an
 * optional forward-to number and the ring splash flag, and writeBody writes them as XML in that
 * order.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SetCfaCommand extends XSICommand {
	
	private boolean actived ;
	private String fwdToNum ;
	private boolean ringSplash ;

	public SetCfaCommand() {
		super(64);
	}

	public String getUrlPath(String user) {
		return "v1.0/user/" + user + "/services/callforwardingalways";
	}

	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		w.write("<CallForwardingAlways xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
		w.write("<isActive>");
		w.write((actived) ? ("true") : ("false"));
		w.write("</isActive>");
		// A null or empty fwdToNum drops the element, while isActive and ringSplash are always
		// sent.
		if (fwdToNum != null && fwdToNum.length() > 0) {
			w.write("<forwardToPhoneNumber>");
			w.write(fwdToNum);
			w.write("</forwardToPhoneNumber>");
		}
		w.write("<ringSplash>");
		w.write((ringSplash) ? ("true") : ("false"));
		w.write("</ringSplash>");
		w.write("</CallForwardingAlways>");
		w.close();
	}
	
	/**
	 * Until this is called, both flags are false and fwdToNum is null, so only the flags are
	 * written.
	 */
	public void setData(boolean actived, String fwdToNum, boolean ringSplash) {
		this.actived = actived;
		this.fwdToNum = fwdToNum;
		this.ringSplash = ringSplash;
	}

	public String getMethod() {
		return "PUT";
	}

}
