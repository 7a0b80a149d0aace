/*
 * Sends an existing call to voicemail as a POST whose path carries the call's UID. Over HTTP no
 * body is written and the reply is read as a simple response; other connection types fall back to
 * the parent's writer.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class ToVmCommand extends com.velvano.mobile.persistent.net.bean.command.ToVmCommand implements IXSICommand {

	public String getUrlPath(String user) {
		return "v1.0/user/" + user + "/calls/" + call.getUID() + "/vm-transfer";
	}

	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection)
			return 0;
		else
			return super.writeObject(oc);
	}
	
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
	
	public String getMethod() {
		return HttpConnection.POST;
	}
}
