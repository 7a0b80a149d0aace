/*
 * Builds a PUT that sets the user's CommPilot Express profile from the current activity. writeBody
 * maps activity through ActivityTable to a CommPilotExpress value and writes it as the profile
 * element. writeObject buffers that body so it can be sent with content headers over HTTP, and
 * defers to the superclass for other connections.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class SetActivityCommand extends com.velvano.mobile.persistent.net.bean.command.SetActivityCommand implements IXSICommand {

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}

	public String getUrlPath(String user) {
		return ("v1.0/user/" + user + "/services/CommPilotExpress");
	}

	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		// The profile start tag is left open so the branches below can add attributes before
		// closing it.
		w.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><CommPilotExpress xmlns=\"http://schema.broadsoft.com/xsi-actions\"><profile ");
		CommPilotExpress cpe = (CommPilotExpress)ActivityTable.getActivity(activity);
		if (cpe == CommPilotExpress.AvailableInOffice || cpe == CommPilotExpress.AvailableOutOfOffice) {
			// Both available profiles are sent as "Available " followed by the value's toString.
			w.write(">Available " + cpe.toString());
		} else if (cpe == CommPilotExpress.None) {
			// None is sent as an empty element marked nil through the XML Schema instance
			// namespace.
			w.write("xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" >");
		} else {
			w.write(">" + cpe.toString());
		}			
		w.write("</profile></CommPilotExpress>");
		w.close();
	}

	public int writeObject(OutputConnection oc) throws IOException {
		int i = 0;
		if (oc instanceof HttpConnection) {   		
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			writeBody(baos);
			int size = baos.size();
			// Size counts bytes, one per character in ISO-8859-1, so it matches the Content-Length
			// header set below.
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

	public String getMethod() {
		return "PUT";
	}

}
