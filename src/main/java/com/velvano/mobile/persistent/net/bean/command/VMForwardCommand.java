/*
 * Builds command 37, whose body is vmfn followed by one entry per destination, and whose reply is
 * a SimpleResponse carrying the same id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class VMForwardCommand extends AmpCommand {
 
	protected int vmid;
	protected String vmfn;
    protected String senderName;
    protected Vector destList;
	
	public VMForwardCommand() {
		super(37);
	}
	
	public VMForwardCommand(int vmid, String vmfn, Vector dl) {
		super(37);
		this.vmid = vmid;
		this.vmfn = vmfn;
		this.destList = dl;
	}
	
	public void setData(int vmid, String vmfn, String senderName, Vector dl) {
		this.vmid = vmid;
		this.vmfn = vmfn;
		this.senderName = senderName;
		this.destList = dl;
	}
	
	@Override
	public IMaxResponse getResponseBean() {
	    return new SimpleResponse(this.getCommandId());
	}
	
	/**
	 * destList must be non-null and hold only Extension objects, or the size call or the cast
	 * throws. Each entry is a zero byte plus a four-byte extension number, so two destinations add
	 * 4 + 2 × 5 = 14 bytes after the string.
	 */
	public void writeBody(DataOutputStream out) throws IOException {
		EntryHelper.writeString(out, this.vmfn);
		out.writeInt(this.destList.size());
		
		for (int i =0; i<this.destList.size(); i++) {
			out.writeByte(0);
			out.writeInt(((Extension)destList.elementAt(i)).getExtNumber());
		}
				
	}
}
