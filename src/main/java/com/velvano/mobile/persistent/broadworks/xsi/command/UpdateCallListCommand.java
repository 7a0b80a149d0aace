/*
 * Fetches the user's current call list with a GET on the calls path and parses the reply into an
 * UpdateCallListResponse. Over HTTP it writes no body; on other connection types the parent class
 * writes the command.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.UpdateCallListResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class UpdateCallListCommand extends com.velvano.mobile.persistent.net.bean.command.UpdateCallListCommand implements IXSICommand {

	public IMaxResponse getResponseBean() {
		return new UpdateCallListResponse(getCommandId());
	}
	
	public String getUrlPath(String user) {
		return "v1.0/user/"+user+"/calls";
	}
	
	public int writeObject(OutputConnection oc) throws IOException {
		return oc instanceof HttpConnection ? 0 : super.writeObject(oc);
	}
	
	public String getMethod() {
		return HttpConnection.GET;
	}
}
