/*
 * Builds the CAP registerRequest body with the user type, the user id and, when one is set, a
 * password, and creates a RegisterResponse bean for the reply.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.cap.response.RegisterResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class RegisterRequest extends CAPCommand {

	String _pass;
	boolean _secure;

	public RegisterRequest(int commandId) {
		super(commandId);
	}

	/**
	 * The password is written only when it is non-null and non-empty, so setPass(x, "") sends no
	 * securePassword element.
	 */
	public void setPass(boolean secure, String pass) {
		_secure = secure;
		_pass = pass;
	}

	/**
	 * The response bean carries the command id and the user set before sending.
	 */
	public IMaxResponse getResponseBean() {
		return new RegisterResponse(getCommandId(), _user);
	}

	public String getCmdType() {
		return "registerRequest";
	}

	public void writeBody(OutputStream os) throws IOException {
		super.writeBody(os);
		OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());
		writer.write("<user");
		writer.write(" userType=\"");
		writer.write(getUserType());
		writer.write("\">");
		writer.write("<id>");
		writer.write(getUser());
		writer.write("</id>");
		if (_pass != null && _pass.length() > 0) {
			writer.write("<securePassword>");
			writer.write(_pass);
			writer.write("</securePassword>");
		}
		writer.write("<applicationId>");
		writer.write(ICAPCommand.APP_ID);
		writer.write("</applicationId></user>");
		writer.flush();
	}

}
