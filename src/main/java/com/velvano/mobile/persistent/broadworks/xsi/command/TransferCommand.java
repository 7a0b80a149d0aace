/*
 * Builds a transfer request for the call in firstCallID. The blind flag chooses between a blind
 * transfer to an address, sent as POST, and a consult transfer onto a second call, sent as PUT.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

public class TransferCommand extends XSICommand {

	protected boolean blind;
	protected String firstCallID;
	protected Object dest;

	public TransferCommand() {
		super(17);
	}

	public void setData(boolean blind, String first, Object second) {//clid for blind, callid for consult
		this.blind = blind;
		firstCallID = first;
		dest = second;
	}


	public String getUrlPath(String user) {
		//v1.0/user/<uid>/calls/<call-id>/blind-transfer/<address> || v1.0/user/<uid>/calls/<call-id>/consult-transfer/<call-id>
		return blind ? "v1.0/user/" + user + "/calls/" + firstCallID + "/blind-transfer/" + ((CLID) dest).getAddress()
			: "v1.0/user/" + user + "/calls/" + firstCallID + "/consult-transfer/" + dest;
	}
	
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
	
	public String getMethod() {
		return blind ? "POST" : "PUT";
	}
}
