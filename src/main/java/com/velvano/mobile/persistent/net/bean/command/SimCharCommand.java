/*
 * Builds command 23, whose body is only the digits string written through EntryHelper; the reply
 * is a SimpleResponse carrying the same id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class SimCharCommand extends AmpCommand {
	
    protected String callId;
    protected String digits;
    
    public SimCharCommand() {
    	super(23);
    }
    
    public SimCharCommand(String digits) {
    	super(23);
    	this.digits = digits;
    }
    
    public void setData(String callId, String digits) {
    	this.callId = callId;
    	this.digits = digits;
    }
    
	@Override
	public IMaxResponse getResponseBean() {
    	return new SimpleResponse(this.getCommandId());
    }
    
	/**
	 * digits is null unless the one-argument constructor or setData supplied it, so the
	 * no-argument constructor must be followed by setData before writing.
	 */
	public void writeBody(DataOutputStream out) throws IOException {
		EntryHelper.writeString(out, this.digits);
	}

}
