/*
 * Logs the user off with a GET on user/<user>/logoff. Over HTTP no body is written and 0 is
 * returned; other connections use the parent serialization. Replies become AVMResponse beans keyed
 * by the command id.
 */
package com.velvano.mobile.persistent.aws.vmp.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.aws.vmp.response.AVMResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class VMLogoffCommand extends com.velvano.mobile.persistent.net.bean.command.VMLogoffCommand implements IAVMCommand {

	public VMLogoffCommand() {
		super();
	}
	
	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection) {
	        return 0;
	    }
	    else {
	    	return super.writeObject(oc);
	    }
	}
	
	public IMaxResponse getResponseBean() {
		return new AVMResponse(getCommandId());
	}
	
	public String getMethod() {
		return "GET";
	}
	
	public String getUrlPath(String user) {
		// Only the user is needed here; user u1 gives user/u1/logoff.
		return "user/" + user + "/logoff";
	}

}
