/*
 * Maps a command id to one XSI user service and fetches it with GET, choosing the parser that
 * matches that service. getUrlPath and getResponseBean switch on the same seven ids, so a new
 * service needs a case in both; an id handled by neither gets an empty path and the superclass
 * response bean.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.BusyResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CallWaitResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CfaResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CnrResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CommPilotResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.DndResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.RnaResponse;

/**
 * XSI Mobile user configuration: reads a user service
 * (v1.0/user/<user>/services/<serviceName>) and picks the matching response
 * parser for the command id.
 */
public class GetExtCfgCommand extends XSICommand {

	/**
	 * @param cmdId
	 */
	public GetExtCfgCommand(int cmdId) {
		super(cmdId);
	}

	/**
	 * Example: id 65 yields v1.0/user/<user>/services/callforwardingnotreachable, and
	 * getResponseBean then returns a CnrResponse.
	 */
	public String getUrlPath(String userName) {
		// Stays empty for any id without a case below.
		String path = "";
		switch (getCommandId()) {
		case 10:
			path = "v1.0/user/" + userName + "/services/callforwardingbusy";
			break;		
		case 63:
			path = "v1.0/user/" + userName + "/services/callforwardingalways";
			break;
		case 65:
			path = "v1.0/user/" + userName + "/services/callforwardingnotreachable";
			break;
		case 12:
			path = "v1.0/user/" + userName + "/services/callforwardingnoanswer";
			break;
		case 61:
			path = "v1.0/user/" + userName + "/services/donotdisturb";
			break;
		case 67:
			path = "v1.0/user/" + userName + "/services/callwaiting";
			break;
		case 69:
			path = "v1.0/user/" + userName + "/services/CommPilotExpress";
			break;

		}
		return path;
	}

	public String getMethod() {
		return "GET";
	}

	/**
	 * Each case must match the service chosen in getUrlPath, or one service's reply is handed to
	 * another service's parser.
	 */
	public IMaxResponse getResponseBean() {
		IMaxResponse res = null;
		switch (getCommandId()) {
		case 10:
			res = new BusyResponse(getCommandId());
			break;
		case 63:
			res = new CfaResponse(getCommandId());
			break;
		case 12:
			res = new RnaResponse(getCommandId());
			break;
		case 65:
			res = new CnrResponse(getCommandId());
			break;			
		case 67:
			res = new CallWaitResponse(getCommandId());
			break;
		case 61:
			res = new DndResponse(getCommandId());
			break;
		case 69:
			res = new CommPilotResponse(getCommandId());
			break;
		// Ids without a specific parser fall back to the XSICommand default response bean.
		default:
			res = super.getResponseBean();
			break;

		}
		return res;
	}
}// GetExtCfgCommand
