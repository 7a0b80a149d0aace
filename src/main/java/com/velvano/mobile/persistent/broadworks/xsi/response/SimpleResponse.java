/*
 * Reads a reply whose only content is a status and, possibly, a message. The status is read
 * through a wrapped XSIResponse, and the body is always stored as the response message. Any 2xx
 * status counts as success.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

public class SimpleResponse extends com.velvano.mobile.persistent.net.bean.response.SimpleResponse {
	private XSIResponse xsiResp = null;

	public SimpleResponse(int commandCode) {
		super(commandCode);
		xsiResp = new XSIResponse(commandCode);
	}

	public int readObject(InputConnection ic) throws IOException {
		responseCode = xsiResp.readObject(ic);	
		// get error message
		responseMessage = xsiResp.getContent((ContentConnection)ic);

		return responseCode;
	}
	
	public boolean isResponseOK() {
		return xsiResp.isResponseOK();
	}
}
