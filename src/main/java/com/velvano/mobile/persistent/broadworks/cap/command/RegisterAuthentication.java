/*
 * Builds the CAP registerAuthentication body, with the user type as an attribute and the id as a
 * child element. It creates a ResponseAuthentication bean for the reply, using the same command id
 * and user.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.cap.response.ResponseAuthentication;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class RegisterAuthentication extends CAPCommand {

	public RegisterAuthentication(int commandId) {
		super(commandId);
	}

	public IMaxResponse getResponseBean() {
		return new ResponseAuthentication(getCommandId(), _user);
	}

	public String getCmdType() {
		return "registerAuthentication";
	}

	/**
	 * User type and user must both be set first, because passing a null string to write throws
	 * NullPointerException.
	 */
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
		writer.write("<applicationId>");
		writer.write(ICAPCommand.APP_ID);
		writer.write("</applicationId></user>");
		writer.flush();
	}

}
