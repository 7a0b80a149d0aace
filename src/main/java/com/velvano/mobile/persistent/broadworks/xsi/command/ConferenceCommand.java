/*
 * Builds the XSI conference request from one or two call IDs set by setData, and whether the first
 * ID is present chooses both the URL and the method. With only the second ID it PUTs to
 * conference/<id> with no body; with both it POSTs an XML Conference document naming the two
 * calls.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class ConferenceCommand extends XSICommand {
	protected String firstCallID;
	protected String secondCallID;

	public ConferenceCommand() {
		super(43);
	}

	public void setData(String id1, String id2) {
		this.firstCallID = id1;
		this.secondCallID = id2;
	}

	/**
	 * Example: setData(null, "b") gives v1.0/user/<user>/calls/conference/b, while setData("a",
	 * "b") gives v1.0/user/<user>/calls/conference.
	 */
	public String getUrlPath(String userName) {
		if (firstCallID == null) {
			return "v1.0/user/" + userName + "/calls/conference/"
					+ secondCallID;
		} else {
			return "v1.0/user/" + userName + "/calls/conference";
		}
	}

	public String getMethod() {
		if (firstCallID == null)
			return "PUT";
		else
			return "POST";
	}

	public void writeBody(OutputStream out) throws IOException {
		if (firstCallID != null) {
			OutputStreamWriter osw = new OutputStreamWriter(out,
					"ISO-8859-1");
			osw.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			osw
					.write("<Conference xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
			osw.write("<conferenceDetails>");
			osw.write("<call><callId>" + firstCallID + "</callId></call>");
			osw.write("<call><callId>" + secondCallID + "</callId></call>");
			osw.write("</conferenceDetails></Conference>");
			// Closing the writer flushes the XML and also closes out.
			osw.close();
		}
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
}
