/*
 * Fetches the list of services the XSI server offers the user with a GET on
 * v1.0/user/<user>/services, under command id 104, using the default response bean.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;

/**
 * get XSI server supplied services. URL: v1.0/user/<user>/services
 */

public class GetServicesCommand extends XSICommand {
	public GetServicesCommand() {
		super(104);
	}

	public String getMethod() {
		return "GET";
	}

	public String getUrlPath(String userName) {
		return "v1.0/user/" + userName + "/services";
	}

	public IMaxResponse getResponseBean() {
		return super.getResponseBean();
	}
}
