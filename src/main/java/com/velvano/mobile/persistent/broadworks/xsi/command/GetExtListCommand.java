/*
 * Adapts the shared extension-list command to XSI as a GET on the user's enterprise directory,
 * parsed into an ExtensionListResponse; the constructors pass their arguments straight to the
 * superclass.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.ExtensionListResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * XSI Contact List Command, reads the enterprise directory.
 * HTTP Method: GET URL: v1.0/user/<user>/directories/enterprise
 */
public class GetExtListCommand extends
		com.velvano.mobile.persistent.net.bean.command.GetExtListCommand implements
		IXSICommand {

	public GetExtListCommand() {
		super();
	}

	public GetExtListCommand(int type) {
		super(type);
	}

	public String getUrlPath(String userName) {
		return "v1.0/user/" + userName
				+ "/directories/enterprise";
	}

	public String getMethod() {
		return "GET";
	}

	/**
	 * GET requests send no body: HTTP connections get nothing written and 0 back, others keep the
	 * superclass encoding.
	 */
	public int writeObject(OutputConnection conn) throws IOException {
		if (conn instanceof HttpConnection)
			return 0;
		else
			return super.writeObject(conn);
	}

	public IMaxResponse getResponseBean() {
		return new ExtensionListResponse(getCommandId());
	}
}
