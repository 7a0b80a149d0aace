/*
 * Builds command 5, whose body is vmName, vmOffset and vmTime, and whose reply is a
 * VMDownloadResponse given a path built from the folder, name and extension.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.VMDownloadResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class VMDownloadCommand extends AmpCommand {
 
	protected int vmid;
	protected int vmOffset;
	protected String vmFolder;
	protected String vmName;
	protected int vmTime;
    protected String vmExt;
	
	public VMDownloadCommand() {
	    	super(5);
	}
	
	public void setData(int vmid, int vmOffset, String vmfolder, String vmname, String vmext) {
		this.vmid = vmid;
		this.vmOffset = vmOffset;
		this.vmFolder = vmfolder;
		this.vmName = vmname;
		this.vmExt = vmext;
		// vmTime is only ever set to 0, so each request sends a zero time.
		this.vmTime = 0;
	}
	@Override
	public IMaxResponse getResponseBean() {
	    	// For example, folder "vm", name "msg7" and extension ".wav" give "vm/msg7.wav". The
	    	// extension is appended with no separator, so it must carry its own dot.
	    	return new VMDownloadResponse(this.getCommandId(), this.vmFolder+"/"+vmName+vmExt);
	}
	public void writeBody(DataOutputStream out) throws IOException {
		EntryHelper.writeString(out, this.vmName);
		out.writeInt(this.vmOffset);
		out.writeInt(this.vmTime);
	}
}
