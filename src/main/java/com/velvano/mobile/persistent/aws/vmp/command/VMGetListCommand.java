/*
 * Requests the user's voicemail list with a GET on user/<user>/voicemail. On HTTP connections
 * writeObject writes no body and adds If-Modified-Since only when startTime is set, which makes
 * the request conditional on that time. Other connections use the parent serialization. Replies
 * are parsed by a VMListResponse, and getProcessor returns the constructor's processor.
 */
package com.velvano.mobile.persistent.aws.vmp.command;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IForwardedCommand;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.aws.vmp.response.VMListResponse;
import com.velvano.mobile.util.DateFormat;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class VMGetListCommand extends com.velvano.mobile.persistent.net.bean.command.VMGetListCommand implements IAVMCommand, IForwardedCommand {

	private IProcessor _ip;

	public VMGetListCommand(IProcessor ip) {
		super();
		_ip = ip;
	}
	
	public IProcessor getProcessor() {
		return _ip;
	}
	
	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection) {
	        HttpConnection hc = (HttpConnection)oc;
            // startTime counts seconds and is scaled by 1000L to milliseconds. A value of 0 leaves
            // the header out, so the request is unconditional.
            if (startTime != 0) {
    	        try {
    	            String ims = DateFormat.format("", TimeZone.getTimeZone("GMT"), new Date(startTime * 1000L));
    	            hc.setRequestProperty("If-Modified-Since", ims);
    	        } catch (Exception e) {
    	            // A formatting error is logged and swallowed, and the request proceeds without
    	            // the header.
    	            Utils.e("DateFormat.format got exception " + startTime, e);
    	        }
            }
	        // A GET carries no body, so nothing is written and 0 is returned.
	        return 0;
	    }
	    else {
	    	return super.writeObject(oc);
	    }
	}

	public IMaxResponse getResponseBean() {
		return new VMListResponse(getCommandId());
	}
	
	public String getMethod() {
		return "GET";
	}
	
	public String getUrlPath(String user) {
		// The list path has no vmid; user u1 gives user/u1/voicemail.
		return "user/" + user + "/voicemail";
	}
	

}
