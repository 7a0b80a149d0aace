/*
 * Builds the CAP unRegister body, carrying a logout reason plus the user type, id and application
 * id. It builds no reply bean of its own: the inherited getResponseBean returns null because this
 * constructor leaves _outer null.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class Unregister extends CAPCommand {

	public Unregister(int commandId) {
		super(commandId);
	}

	/**
	 * Default reason, used unless setReason replaces it before writing.
	 */
	String _reason = "ClientLogout";

	public void setReason(String reason) {
		_reason = reason;
	}

	public String getCmdType() {
		return "unRegister";
	}

	public void writeBody(OutputStream os) throws IOException {
		super.writeBody(os);
		OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());
		writer.write("<user");
		writer.write(" userLogoutReason=\"");
		writer.write(_reason);
		writer.write("\" userType=\"");
		writer.write(getUserType());
		writer.write("\" id=\"");
		writer.write(getUser());
		writer.write("\"><applicationId>");
		writer.write(ICAPCommand.APP_ID);
		writer.write("</applicationId></user>");
		writer.flush();
	}

}
