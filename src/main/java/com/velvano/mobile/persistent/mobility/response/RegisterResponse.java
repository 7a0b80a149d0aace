package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.persistent.mobility.AMPProcessor;
import com.velvano.mobile.persistent.mobility.ResponseCode;
import com.velvano.mobile.persistent.net.bean.response.LogonResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply to Register: &lt;ResponseCode&gt; and the arguments ClientID, Portal, CallPath,
 * and Server / VmGateway when redirected. The session itself is read by the processor.
 */
public class RegisterResponse extends LogonResponse implements IAMPResponse {
	private String _server = "";
	private String _vmGateway = "";

	public RegisterResponse() {
		super(0);
	}

	public boolean isMe(String commandType) {
		return "Register".equals(commandType);
	}

	public DefaultHandler getDataHandler() {
		return new AMPDataHandler() {
			protected void done() {
				responseCode = getCode();
				responseMessage = getMessage();
				clientID = arguments.get("ClientID");
				portal = (String)arguments.get("Portal");
				callPath = (String)arguments.get("CallPath");
				_server = get(arguments, "Server");
				_vmGateway = get(arguments, "VmGateway");
			}
		};
	}

	public int readObject(InputStream is) throws IOException {
		return AMPProcessor.parse(is, getDataHandler()) ? 0 : (responseCode = -1);
	}

	public boolean isRedirected() {
		return responseCode == ResponseCode.REDIRECTED;
	}

	public String getRedirectedServer() {
		return _server;
	}

	public String getRedirectedVmGateway() {
		return _vmGateway;
	}

	public boolean isUnauthorized() {
		return responseCode == ResponseCode.UNAUTHORIZED;
	}

	public boolean isInvalidUser() {
		return responseCode == ResponseCode.NOT_FOUND;
	}

	public boolean isInvalidPassword() {
		return responseCode == ResponseCode.UNAUTHORIZED;
	}

	public boolean isVersionMismatch() {
		return responseCode == ResponseCode.VERSION_NOT_SUPPORT;
	}

	public boolean isInvalidLicense() {
		return responseCode == ResponseCode.FORBIDDEN;
	}
}
