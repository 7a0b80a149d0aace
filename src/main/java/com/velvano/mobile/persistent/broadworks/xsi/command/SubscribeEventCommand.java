/*
 * Builds a POST that subscribes to call events for one user: the user set with setMonitoredUser,
 * or else the requesting user. The body is a fixed XML subscription document encoded as UTF-8.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SubscribeEventCommand extends XSICommand {

	String muser = null;

	public SubscribeEventCommand(int commandId) {
		super(commandId);
	}

	public void setMonitoredUser(String user) {
		muser = user;
	}

	public String getMethod() {
		return "POST";
	}

	public String getUrlPath(String user) {
		// With no monitored user set, the requesting user is stored here and kept for later calls,
		// even if another user is passed then.
		if (muser == null)
			muser = user;
		return "../com.broadsoft.xsi-events/v2.0/user/" + muser;
	}

	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		w.write("<Subscription xmlns=\"http://schema.broadsoft.com/xsi\">");
		w.write("<event>Advanced Call(Xsi)</event>");		
		w.write("<channelSetId>MaxMobile</channelSetId>");
		w.write("<expires>3600</expires>");
		w.write("<applicationId>MaxMobile</applicationId>");
		w.write("</Subscription>");
		w.close();
	}

}
