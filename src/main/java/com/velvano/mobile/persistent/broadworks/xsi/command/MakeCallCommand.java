/*
 * Builds the XSI request for placing a call, with a second mode chosen by isType(32768) that
 * stores a speed-dial 8 entry instead. In call mode it is a POST to a calls/new path carrying the
 * number in the URL and no body. In the other mode it is a PUT of an XML entry to the speeddial8
 * service, answered in both cases by a SimpleResponse.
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

public class MakeCallCommand extends com.velvano.mobile.persistent.net.bean.command.MakeCallCommand implements IXSICommand {

	public String getUrlPath(String user) {
		String s ;
		if (isType(32768)) {
			s = "v1.0/user/" + user + "/services/speeddial8";
		} else {
			// '#' has to be percent-encoded in the URL path
			StringBuffer numberUrl = new StringBuffer(destNumber);
			// Each '#' is replaced in place by "%23". The index then points at the inserted '%'
			// and scanning continues past the new text, so "12#34" becomes "12%2334".
			for (int i = 0; i < numberUrl.length(); i ++) {
				if (numberUrl.charAt(i) == '#') {
					numberUrl.deleteCharAt(i);
					numberUrl.insert(i, "%23");
				}
			}
			s = "v1.0/user/" + user + "/calls/new/" + numberUrl.toString();
		}
		return s;
	}

	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		w.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><SpeedDial8 xmlns=\"http://schema.broadsoft.com/xsi-actions\"><speedDialEntry>");
		w.write("<speedCode>");
		w.write(defaultTrkCode);
		w.write("</speedCode>");
		w.write("<phoneNumber>");
		w.write(destNumber);
		w.write("</phoneNumber>");
		w.write("<description>MaxMobile</description>");
		w.write("</speedDialEntry></SpeedDial8>");
		w.close();
	}

	public int writeObject(OutputConnection oc) throws IOException {
		int i = 0;
		// For HTTP in call mode nothing is written and 0 is returned, because the call request
		// carries no body.
		if (oc instanceof HttpConnection) {
			if (isType(32768)) {
				// A zero defaultTrkCode aborts with -1 before any header or byte is written.
				if (defaultTrkCode == 0) {
					return -1;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
				writeBody(baos);
				int size = baos.size();
				if (size > 0) {
					HttpConnection hc = (HttpConnection)oc;
					hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
					hc.setRequestProperty("Content-Length",Integer.toString(size));
					hc.openOutputStream().write(baos.toByteArray(), 0, size);
				}
				baos.close();
			}
		} else {
			i = super.writeObject(oc);
		}
		return i;
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}

	public String getMethod() {
		return isType(32768) ? "PUT" : HttpConnection.POST;
	}

}
