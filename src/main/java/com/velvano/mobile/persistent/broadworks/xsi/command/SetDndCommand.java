/*
 * Builds a PUT to the do not disturb service. Its XML body holds the active and ring splash flags
 * given to setData.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SetDndCommand extends XSICommand {
	
	private boolean actived ;
	private boolean ringSplash ;

	public SetDndCommand() {
		super(62);
	}

	public String getUrlPath(String user) {
		return "v1.0/user/" + user + "/services/donotdisturb";
	}

	/**
	 * Both flags are always written, as true or false, in isActive then ringSplash order.
	 */
	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		w.write("<DoNotDisturb xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
		w.write("<isActive>");
		w.write((actived) ? ("true") : ("false"));
		w.write("</isActive>");
		w.write("<ringSplash>");
		w.write((ringSplash) ? ("true") : ("false"));
		w.write("</ringSplash>");
		w.write("</DoNotDisturb>");
		w.close();
	}
	
	/**
	 * Without this call both flags stay false, and the body sends false for each.
	 */
	public void setData(boolean actived, boolean ringSplash) {
		this.actived = actived;
		this.ringSplash = ringSplash;
	}

	public String getMethod() {
		return "PUT";
	}

}
