/*
 * Deactivates the mobile location through XSI BroadWorks Anywhere, with the inherited mobileNumber
 * choosing the request. When it is non-empty the command PUTs a location document for that number
 * with isActive false; when it is null or empty it GETs the broadworksanywhere service with no
 * body. getMethod, getUrlPath and writeBody apply the same non-empty test, so they always agree.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * v1.0/user/<user>/services/broadworksanywhere/location/<mobileNumber>
 * 
 */
public class LogoffCommand extends
		com.velvano.mobile.persistent.net.bean.command.LogoffCommand implements
		IXSICommand {

	public String getMethod() {
		return (mobileNumber != null && mobileNumber.length() > 0) ? "PUT"
				: "GET";
	}

	public String getUrlPath(String userName) {
		return (mobileNumber != null && mobileNumber.length() > 0) ? "v1.0/user/"
				+ userName + "/services/broadworksanywhere/location/" + mobileNumber
				: "v1.0/user/" + userName + "/services/broadworksanywhere";
	}

	/**
	 * The body is built in memory so its exact size can go out as Content-Length; in the GET case
	 * the body is empty, nothing is written and only 0 is returned.
	 */
	public int writeObject(OutputConnection conn) throws IOException {
		if (conn instanceof HttpConnection) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(128);
			writeBody(out);
			int bodyLen = out.size();
			if (bodyLen > 0) {
				HttpConnection hc = (HttpConnection) conn;
				hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
				hc.setRequestProperty("Content-Length", Integer.toString(bodyLen));
				OutputStream hos = hc.openOutputStream();
				hos.write(out.toByteArray(), 0, bodyLen);
			}
			out.close();
			return 0;
		}
		return super.writeObject(conn);
	}

	public void writeBody(OutputStream out) throws IOException {
		if (mobileNumber != null && mobileNumber.length() > 0) {
			OutputStreamWriter osw = new OutputStreamWriter(out, "ISO-8859-1");
			osw.write("<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
			osw.write("<phoneNumber>");
			osw.write(mobileNumber);
			osw.write("</phoneNumber>");
			osw.write("<description>mobile</description>");
			osw.write("<isActive>false</isActive>");
			osw.write("</BroadWorksAnywhereLocation>");
			// Closing the writer flushes the XML into out.
			osw.close();
		}
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
}
