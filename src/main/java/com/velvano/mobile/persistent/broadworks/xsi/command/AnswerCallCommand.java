/*
 * Adapts the shared answer-call command to XSI as a PUT on the call's talk path under the user,
 * built from the UID of the inherited call and answered by a SimpleResponse with the same command
 * id.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * XSI answer call.
 * 
 * HTTP Method: PUT URL: v1.0/user/<user>/calls/<callId>/talk
 */
public class AnswerCallCommand extends
		com.velvano.mobile.persistent.net.bean.command.AnswerCallCommand
		implements IXSICommand {

	public AnswerCallCommand() {
		super();
	}

	public String getUrlPath(String userName) {
		return "v1.0/user/" + userName + "/calls/"
				+ call.getUID() + "/talk";
	}

	public String getMethod() {
		return "PUT";
	}

	/**
	 * On an HTTP connection the PUT goes out with an empty body, so nothing is written and 0 is
	 * returned; other connection types fall back to the superclass encoding.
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
