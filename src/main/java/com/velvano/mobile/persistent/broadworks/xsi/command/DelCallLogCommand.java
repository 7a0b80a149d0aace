/*
 * Adapts the shared delete-call-log command to XSI as a DELETE on the user's callLogs directory,
 * answered by a SimpleResponse carrying the same command id.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * XSI delete call log from server.
 * HTTP Method: DELETE URL: v1.0/user/<user>/directories/callLogs
 */
public class DelCallLogCommand extends
		com.velvano.mobile.persistent.net.bean.command.DelCallLogCommand implements
		IXSICommand {

	public DelCallLogCommand() {
		super();
	}

	public String getUrlPath(String userName) {
		return "v1.0/user/" + userName + "/directories/callLogs";
	}

	public String getMethod() {
		return "DELETE";
	}

	/**
	 * HTTP requests go out with no body and the method returns 0; other connection types keep the
	 * superclass encoding.
	 */
	public int writeObject(OutputConnection conn) throws IOException {
		if (conn instanceof HttpConnection)
			return 0;
		else
			return super.writeObject(conn);
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
}
