/*
 * Adapts the shared system-configuration command to XSI, where only command id 6 has a mapping: it
 * GETs the user's CommPilotExpress service and parses the reply as an ActivityTableResponse.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.ActivityTableResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * system configuration
 * 
 * CommPilot Express - XSI: downloads the activity table from
 * v1.0/user/<user>/services/CommPilotExpress.
 */
public class GetSysCfgCommand extends
		com.velvano.mobile.persistent.net.bean.command.GetSysCfgCommand implements
		IXSICommand {

	public GetSysCfgCommand(int cmdId) {
		super(cmdId);
	}

	public IMaxResponse getResponseBean() {
		IMaxResponse res = null;
		switch (getCommandId()) {
		case 6:
			res = new ActivityTableResponse(getCommandId());
			break;
		default:
			// Other ids keep the superclass response bean and, in getUrlPath, an empty path.
			res = super.getResponseBean();
			break;
		}
		return res;
	}

	/**
	 * HTTP GETs carry no body, so nothing is written and 0 is returned.
	 */
	public int writeObject(OutputConnection conn) throws IOException {
		if (conn instanceof HttpConnection)
			return 0;
		else
			return super.writeObject(conn);
	}

	public String getUrlPath(String userName) {
		String path = "";
		switch (getCommandId()) {
		case 6:
			path = "v1.0/user/" + userName + "/services/CommPilotExpress";
			break;
		}
		return path;
	}

	public String getMethod() {
		return "GET";
	}
}
