/*
 * Keep-alive command sent as a CAP serverStatusRequest, extending the shared KeepAliveCommand base
 * and writing through an inner CAPCommand that points back to it. It defaults to the
 * AttendantConsole user type, writes a user element with the id and application id, and builds no
 * response bean.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.persistent.IMaxResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class KeepAliveCommand extends
		com.velvano.mobile.persistent.net.bean.command.KeepAliveCommand
		implements ICAPCommand {

	CAPCommand _inner = new CAPCommand(getCommandId(), this);

	public KeepAliveCommand() {
		// Works because _inner is assigned by its field initializer before this constructor body
		// runs.
		setUserType(TYPE_ATTCONSOLE);
	}

	public String getCmdType() {
		return "serverStatusRequest";
	}

	public String getUser() {
		return _inner.getUser();
	}

	public String getUserType() {
		return _inner.getUserType();
	}

	public void setUser(String user) {
		_inner.setUser(user);
	}

	public void setUserType(String type) {
		_inner.setUserType(type);
	}

	public IMaxResponse getResponseBean() {
		return null;
	}

	/**
	 * The inner command writes the envelope and calls back into writeBody here, because this
	 * object is its _outer.
	 */
	public int writeObject(OutputStream os) throws IOException {
		return _inner.writeObject(os);
	}

	public void writeBody(OutputStream os) throws IOException {
		_inner.writeBody(os);
		OutputStreamWriter writer = new OutputStreamWriter(os, _inner
				.getEncoding());
		writer.write("<user");
		writer.write(" userType=\"");
		writer.write(getUserType());
		writer.write("\" id=\"");
		writer.write(getUser());
		writer.write("\"><applicationId>");
		writer.write(ICAPCommand.APP_ID);
		writer.write("</applicationId></user>");
		writer.flush();
	}

}
