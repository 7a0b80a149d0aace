/*
 * Unregister command: a GET to "unregister", answered with the base ASWResponse.
 */
package com.velvano.mobile.persistent.aws.swp.command;

public class UnregisterCommand extends ASWCommand {
	public UnregisterCommand(int commandId) {
		super(commandId);
	}

	public String getMethod() {
		return "GET";
	}

	public String getUrlPath(String user) {
		return "unregister";
	}
	
}
