/*
 * Handles unregistering in two ways, chosen by setData. With mobileCall set, it PUTs an inactive
 * location entry for the mobile number. Otherwise it sends a GET to the top-level
 * broadworksanywhere service path. Only the mobile case writes a body.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class UnregisterCommand extends XSICommand {

	protected String mobileNumber;
	protected boolean mobileCall;

	public UnregisterCommand() {
		super(2003);
	}

	public String getUrlPath(String user) {
		return mobileCall ?
			"v1.0/user/" + user + "/services/broadworksanywhere/location/" + mobileNumber
			: "v1.0/user/" + user + "/services/broadworksanywhere";
	}
	
	public void setData(boolean mcall, String mnumber) {
		mobileCall = mcall;
		mobileNumber = mnumber;
	}
	
	public void writeBody(OutputStream os) throws IOException {
		// With mobileCall false nothing is written, so the buffer in XSICommand stays empty and no
		// content headers or body are sent.
		if (mobileCall) {
			OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
			w.write("<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
			w.write("<phoneNumber>");
			w.write(mobileNumber);
			w.write("</phoneNumber><description>mobile</description><isActive>false</isActive>");
			w.write("</BroadWorksAnywhereLocation>");
			w.close();
		}
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
	
	public String getMethod() {
		return mobileCall ? "PUT" : "GET";//PUT for mobile, GET for bwa
	}
}
