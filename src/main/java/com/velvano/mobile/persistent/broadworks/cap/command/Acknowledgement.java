/*
 * Writes a CAP acknowledgement body that names the user by type, id and UID, with a
 * registerResponse message and the application id; the envelope comes from CAPCommand.writeObject.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.persistent.IMaxResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class Acknowledgement extends CAPCommand {

	public Acknowledgement(int commandId) {
		super(commandId);
	}

	/**
	 * Must be set with setUID before writeBody, because writing a null string throws
	 * NullPointerException.
	 */
	private String _uid;

	public void setUID(String uid) {
		_uid = uid;
	}

	public String getCmdType() {
		return "acknowledgement";
	}

	public void writeBody(OutputStream os) throws IOException {
		super.writeBody(os);
		OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());
		writer.write("<user");
		writer.write(" userType=\"");
		writer.write(getUserType());
		writer.write("\" id=\"");
		writer.write(getUser());
		writer.write("\" userUid=\"");
		writer.write(_uid);
		writer.write("\">");
		writer.write(" <message messageName=\"registerResponse\"/>");
		writer.write("<applicationId>");
		writer.write(ICAPCommand.APP_ID);
		writer.write("</applicationId></user>");
		writer.flush();
	}

	/**
	 * No reply bean is built for an acknowledgement.
	 */
	public IMaxResponse getResponseBean() {
		return null;
	}

}
