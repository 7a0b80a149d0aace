/*
 * Adapts the shared call-log query to XSI as a GET on the user's callLogs directory, parsed by
 * GetCallLogResponse; both constructors only pass through to the superclass.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.GetCallLogResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * XSI Call Logs Command.
 * HTTP Method: GET URL: v1.0/user/<user>/directories/callLogs
 */
public class GetCallLogCommand extends
		com.velvano.mobile.persistent.net.bean.command.GetCallLogCommand implements
		IXSICommand {

	public GetCallLogCommand() {
		super();
	}

	public GetCallLogCommand(int callType) {
		super(callType);
	}

	public String getUrlPath(String userName) {
		return "v1.0/user/"
				+ userName
				+ "/directories/callLogs";
	}

	public String getMethod() {
		return "GET";
	}

	/**
	 * A GET carries no body, so HTTP connections get nothing written and a 0 return; others use
	 * the superclass encoding.
	 */
	public int writeObject(OutputConnection conn) throws IOException {
		if (conn instanceof HttpConnection)
			return 0;
		else
			return super.writeObject(conn);
	}

	public IMaxResponse getResponseBean() {
		return new GetCallLogResponse(getCommandId());
	}
}
