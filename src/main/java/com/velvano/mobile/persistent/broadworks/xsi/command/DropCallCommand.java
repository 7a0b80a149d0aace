/*
 * Adapts the shared drop-call command to XSI as a DELETE on the call path, which ends in the UID
 * of the inherited call.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * XSI drop call.
 * HTTP Method: DELETE URL: v1.0/user/<user>/calls/<callId>
 */
public class DropCallCommand extends
		com.velvano.mobile.persistent.net.bean.command.DropCallCommand implements
		IXSICommand {

	public DropCallCommand() {
		super();
	}

	public String getUrlPath(String userName) {
		return "v1.0/user/" + userName + "/calls/"
				+ call.getUID();
	}

	public String getMethod() {
		return "DELETE";
	}

	/**
	 * For HTTP the DELETE needs no body, so nothing is written and 0 is returned; other
	 * connections use the superclass writeObject.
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
