/*
 * Deletes one voicemail with an HTTP DELETE on user/<user>/voicemail/<vmid>. Non-HTTP connections
 * fall back to the parent class's serialization, and replies become AVMResponse beans keyed by the
 * command id.
 */
package com.velvano.mobile.persistent.aws.vmp.command;

import com.velvano.mobile.persistent.IForwardedCommand;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.aws.vmp.response.AVMResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class VMDeleteCommand extends com.velvano.mobile.persistent.net.bean.command.VMDeleteCommand implements IAVMCommand, IForwardedCommand {

	private IProcessor _ip;

	public VMDeleteCommand(IProcessor ip) {
		super();
		_ip = ip;
	}
	
	public IProcessor getProcessor() {
		return _ip;
	}
	
	public int writeObject(OutputConnection oc) throws IOException {
		// Over HTTP this request has no body, so nothing is written and 0 is returned.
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
		return "DELETE";
	}
	
	public String getUrlPath(String user) {
		// vmid is inherited from the parent class; user u1 and vmid 7 give user/u1/voicemail/7.
		return "user/" + user + "/voicemail/" + vmid;
	}

}
