/*
 * Builds the XSI request for the BroadWorks Anywhere service, configured through setData. With
 * mobileCall set it is a PUT of an XML location for mobileNumber to the location path, answered by
 * a SimpleResponse. Otherwise it is a GET of the service, answered by a GetRegisterResponse.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.GetRegisterResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class RegisterCommand extends XSICommand {
	protected boolean mobileCall = false;
	protected String mobileNumber;
	
	public RegisterCommand() {
		super(2001);
	}

	public String getUrlPath(String user) {
		return mobileCall ? 
				("v1.0/user/" + user + "/services/broadworksanywhere/location/" + mobileNumber) :
					("v1.0/user/" + user + "/services/broadworksanywhere");
	}

	/**
	 * Call this before the request is built, since mobileCall picks method, path, body and
	 * response type together.
	 */
	public void setData(String mnumber, boolean useMobileCall) {
		mobileNumber = mnumber;
		mobileCall = useMobileCall;
	}

	public void writeBody(OutputStream os) throws IOException {
		if (mobileCall) {
			OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
			w.write("<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi-actions\">");
			w.write("<phoneNumber>");
			w.write(mobileNumber);
			w.write("</phoneNumber><description>MaxMobile</description><isActive>");
			// This always writes true, because this branch only runs when mobileCall is set.
			w.write((mobileCall)?("true"):("false"));
			w.write("</isActive>");
			w.write("<broadworksCallControl>true</broadworksCallControl>");
			w.write("</BroadWorksAnywhereLocation>");
			w.close();
		}
	}

	public IMaxResponse getResponseBean() {
		return mobileCall ? new SimpleResponse(getCommandId()) :
			new GetRegisterResponse(getCommandId());
	}

	public String getMethod() {
		return mobileCall ? "PUT" : "GET";
	}

}
