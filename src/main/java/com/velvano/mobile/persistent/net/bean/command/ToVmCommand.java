/*
 * Builds command 19, answered by a SimpleResponse carrying the same id. writeBody writes the other
 * party's user id, the call status value and the destination address, in that order. It reads call
 * and dest, so setData(CallingEntry, CLID) must run before the command is written.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class ToVmCommand extends AmpCommand {
	
    protected int callPad;
    protected String callID;
    protected int callState;
    protected String destExt;
    protected CallingEntry call;
    protected CLID dest;
    
    public ToVmCommand() {
    	super(19);
    }
    
    public ToVmCommand(int callPad, int callState, String destExt) {
    	super(19);
    	this.callPad = callPad;
    	this.callState = callState;
    	this.destExt = destExt;
    }
    
    public void setData(String callID, int callPad, int callState, String destExt) {
    	this.callID = callID;
    	this.callPad = callPad;
    	this.callState = callState;
    	this.destExt = destExt;
    }
    
    public void setData(CallingEntry call, CLID dest) {
    	this.call = call;
    	this.dest = dest;
    }
    
    @Override
	public IMaxResponse getResponseBean() {
    	return new SimpleResponse(this.getCommandId());
    }
    
	public void writeBody(DataOutputStream out) throws IOException {
		// The cast needs getUserId to return an Integer; any other type throws ClassCastException,
		// a null id fails on unboxing, and a null call throws NullPointerException before any byte
		// is written.
		out.writeInt((Integer)this.call.getOther().getUserId());        	
    	out.writeInt(this.call.getStatus().getValue());
    	EntryHelper.writeString(out, this.dest.getAddress());
	}

}
