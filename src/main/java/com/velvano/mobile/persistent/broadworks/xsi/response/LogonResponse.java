/*
 * Reads a logon reply. The status is taken through a wrapped XSIResponse, and the body is always
 * read as text, whatever the status. The invalid-user check uses status 401. The
 * invalid-mobile-number and invalid-license checks need status 400 together with a marker string
 * in the body. The other checks always report false.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

public class LogonResponse extends com.velvano.mobile.persistent.net.bean.response.LogonResponse {
	private XSIResponse xsiResp = null;
	
	public LogonResponse(int cmdCode) {
		super(cmdCode);
		xsiResp = new XSIResponse(commandCode);
	}

	public int readObject(InputConnection ic) throws IOException
	{
		responseCode = xsiResp.readObject(ic);	
		// get error message
		responseMessage = xsiResp.getContent((ContentConnection)ic);

		return responseCode;
	}
	
	public boolean isResponseOK() {
		return xsiResp.isResponseOK();
	}
	
	
	public boolean isInvalidUser() {
		return getResponseCode() == 401;
	}
	
	public boolean isInvalidExt() {
		return false;
	}
	
	public boolean isInvalidPassword() {
		return false;
	}	

	public boolean isInvalidPort() {
		return false;
	}
	
	public boolean isVersionMismatch() {
		return false;
	}
	
	public boolean isInvalidMobileNumber() {
		// Both the status code and the marker text must match; a 400 without the marker is not
		// reported here.
		return getResponseCode() == 400 &&
					getResponseMessage().indexOf("[Error 8252]") != -1;
	}

	public boolean isInvalidLicense() {
		return getResponseCode() == 400 &&
					getResponseMessage().indexOf("[Error 4410]") != -1;
	}


}
