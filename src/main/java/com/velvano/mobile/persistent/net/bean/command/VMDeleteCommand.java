/*
 * Builds command 29, whose body is only the vmfn string written through EntryHelper, and expects a
 * SimpleResponse carrying the same id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class VMDeleteCommand extends AmpCommand {

    protected int vmid;
    protected String vmfn;

    public VMDeleteCommand() {
    	super(29);
    }
    
    public VMDeleteCommand(int vmid, String vmfn) {
    	super(29);
    	this.vmid = vmid;
    	this.vmfn = vmfn;
    }
    
    public void setData(int vmid, String vmfn) {
    	this.vmid = vmid;
    	this.vmfn = vmfn;
    }
    
    @Override
	public IMaxResponse getResponseBean() {
    	return new SimpleResponse(this.getCommandId());
    }
    
	/**
	 * vmfn is null if the no-argument constructor was used and setData was never called.
	 */
	public void writeBody(DataOutputStream out) throws IOException {
		EntryHelper.writeString(out, this.vmfn);
	}
}
