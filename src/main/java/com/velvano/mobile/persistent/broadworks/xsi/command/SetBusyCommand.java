/*
 * Builds a PUT to the call forwarding busy service. Its XML body holds the active flag and, when
 * one is given, the forward-to number, both taken from setData.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SetBusyCommand extends XSICommand {
	
	private boolean actived ;
	private String fwdToNum ;

	public SetBusyCommand() {
		super(11);
	}

	public String getUrlPath(String user) {
		return "v1.0/user/" + user + "/services/callforwardingbusy";
	}

	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		w.write("<CallForwardingBusy xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
		w.write("<isActive>");
		w.write((actived) ? ("true") : ("false"));
		w.write("</isActive>");
		// A null or empty fwdToNum omits the element entirely rather than sending an empty one.
		if (fwdToNum != null && fwdToNum.length() > 0) {
			w.write("<forwardToPhoneNumber>");
			w.write(fwdToNum);
			w.write("</forwardToPhoneNumber>");
		}
		w.write("</CallForwardingBusy>");
		w.close();
	}
	
	/**
	 * Call this before writeBody; until then actived is false and fwdToNum is null.
	 */
	public void setData(boolean actived, String fwdToNum) {
		this.actived = actived;
		this.fwdToNum = fwdToNum;
	}

	public String getMethod() {
		return "PUT";
	}

}
