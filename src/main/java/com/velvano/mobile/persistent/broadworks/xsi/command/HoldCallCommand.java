/*
 * Adapts the shared hold command to XSI as a PUT whose path picks both the target and the action.
 * The inherited conference flag chooses between the conference path and the path built from the
 * inherited call's UID, and the inherited action picks the final segment.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * XSI hold or resume a call or the conference:
 * v1.0/user/<user>/calls/<callId>/hold or .../talk
 */
public class HoldCallCommand extends
		com.velvano.mobile.persistent.net.bean.command.HoldCallCommand implements
		IXSICommand {

	public HoldCallCommand() {
		super();
	}

	// HTTP Method: PUT; action 0 holds, anything else resumes talking
	public String getUrlPath(String userName) {
		// Example: conference false and action 0 gives v1.0/user/<user>/calls/<uid>/hold;
		// conference true and action 1 gives v1.0/user/<user>/calls/conference/talk.
		if (conference) {
			return (action == 0) ? "v1.0/user/" + userName
					+ "/calls/conference/hold" : "v1.0/user/"
					+ userName + "/calls/conference/talk";
		} else {
			return (action == 0) ? "v1.0/user/" + userName
					+ "/calls/" + call.getUID() + "/hold"
					: "v1.0/user/" + userName + "/calls/"
							+ call.getUID() + "/talk";
		}
	}

	/**
	 * The PUT has no body on HTTP, so nothing is written and 0 is returned.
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

	public String getMethod() {
		return "PUT";
	}

}
