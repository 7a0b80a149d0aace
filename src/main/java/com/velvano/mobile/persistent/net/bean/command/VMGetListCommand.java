/*
 * Builds command 4, whose body is the extension number and a start time as two four-byte ints, and
 * whose reply is parsed by a VMListResponse for the same id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.VMListResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class VMGetListCommand extends AmpCommand {

	protected int extNumber;
	protected int startTime;
	
	public VMGetListCommand() {
		super(4);
	}
	
	/**
	 * This form always sends a start time of 0; use setData to send another.
	 */
	public VMGetListCommand(int ext) {
		super(4);
		this.extNumber = ext;
		this.startTime = 0;		
	}
	
	public void setData(int ext, int startTime) {
		this.extNumber = ext;
		this.startTime = startTime;
	}
    
	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(this.extNumber);
		out.writeInt(this.startTime);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new VMListResponse(this.getCommandId());
	}

}
