/*
 * Register command: a GET to "register" whose reply is parsed by ASWEventResponse as a stream of
 * event documents; the user argument is not used.
 */
package com.velvano.mobile.persistent.aws.swp.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.aws.swp.response.ASWEventResponse;

public class RegisterCommand extends ASWCommand {
	public RegisterCommand(int commandId) {
		super(commandId);
	}

	public String getMethod() {
		return "GET";
	}

	public String getUrlPath(String user) {
		return "register";
	}
	
	public IMaxResponse getResponseBean() {
		return new ASWEventResponse(getCommandId());
	}

}
