/*
 * Builds the XSI request that either registers a BroadWorks Anywhere location or reads the
 * service. When phoneNumber is non-empty, getMethod, getUrlPath and writeBody agree on a PUT of an
 * XML location to a location-specific path. Otherwise they yield a GET on the service path with no
 * body. writeObject buffers the body, sets content headers and writes it for HTTP connections, and
 * defers to the superclass for any other connection.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.LogonResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class LogonCommand extends com.velvano.mobile.persistent.net.bean.command.LogonCommand implements IXSICommand {
	
	public String getMethod() {
		// This uses the same non-empty test as getUrlPath and writeBody, so method, path and body
		// always switch together.
		return (phoneNumber != null && phoneNumber .length() > 0)? "PUT" : HttpConnection.GET ;
	}

	public String getUrlPath(String user) {
		return (phoneNumber != null && phoneNumber .length() > 0) ? 
				("v1.0/user/" + user + "/services/broadworksanywhere/location/" + phoneNumber) :
					("v1.0/user/" + user + "/services/broadworksanywhere");
	}

	public int writeObject(OutputConnection oc) throws IOException {
		int i = 0;
		if (oc instanceof HttpConnection) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			writeBody(baos);
			int size = baos.size();
			// An empty body, as in the GET case, leaves the request without content headers or
			// payload, and 0 is still returned.
			if (size > 0) {
				HttpConnection hc = (HttpConnection)oc;
				hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
				hc.setRequestProperty("Content-Length",Integer.toString(size));
				hc.openOutputStream().write(baos.toByteArray(), 0, size);
			}
			baos.close();
		} else {
			i = super.writeObject(oc);
		}
		return i;
	}
	
	public void writeBody(OutputStream os) throws IOException {
		if (phoneNumber != null && phoneNumber.length() > 0) {
			OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
			w.write("<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
			w.write("<phoneNumber>");
			w.write(phoneNumber);
			w.write("</phoneNumber><description>MaxMobile</description><isActive>");
			w.write((cellCall)?("true"):("false"));
			w.write("</isActive>");
			w.write("<broadworksCallControl>true</broadworksCallControl>");
			w.write("</BroadWorksAnywhereLocation>");
			w.close();
		}
	}

	public IMaxResponse getResponseBean() {
		return new LogonResponse(getCommandId());
	}

}
