/*
 * Adds the XSI interface to the shared extension-status command but supplies no URL path or
 * method, returning null for both.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

public class GetExtStatusCommand extends
		com.velvano.mobile.persistent.net.bean.command.GetExtStatusCommand implements
		IXSICommand {

	public GetExtStatusCommand() {
		super();
	}

	public String getUrlPath(String userName) {
		return null;
	}

	public String getMethod() {
		return null;
	}
}// GetExtStatusCommand
