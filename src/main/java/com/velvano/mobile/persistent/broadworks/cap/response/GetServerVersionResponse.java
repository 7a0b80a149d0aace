/*
 * Adapts CAP parsing to the shared server-version response type by delegating to an inner
 * CAPResponse and copying its result code and parsed version back after each read.
 */
package com.velvano.mobile.persistent.broadworks.cap.response;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

public class GetServerVersionResponse 
extends com.velvano.mobile.persistent.net.bean.response.GetServerVersionResponse {
	CAPResponse _inner;
	public GetServerVersionResponse(int commandCode, String user, String version) {
    	// The anonymous subclass routes isMe back to this class, so the inner parser accepts only
    	// infoResponse commands.
    	_inner = new CAPResponse(commandCode,user) {
    		public boolean isMe(String cmdType) {
    			return GetServerVersionResponse.this.isMe(cmdType);
    		}
    	};
    	super.serverVer = version;
    }
	
	public boolean isMe(String cmdType) 
	{
		return "infoResponse".equalsIgnoreCase(cmdType) ;
	}

	public boolean isResponseOK() {
		return _inner.isResponseOK();
	}
	
	public int readObject(InputStream is)
	throws IOException {
		int rc = _inner.readObject(is);
		// The version parsed from the reply replaces the one passed to the constructor.
		super.responseCode = _inner.getResponseCode();
		super.serverVer = _inner.getServerVersion();
		return rc;
	}

	public int readObject(InputConnection ic)
	throws IOException {
		int rc = _inner.readObject(ic);
		super.responseCode = _inner.getResponseCode();
		super.serverVer = _inner.getServerVersion();
		return rc;
	}
}
