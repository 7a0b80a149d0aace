package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DropCallCommand extends AmpCommand {
    protected String callID;
    protected int otherPad;
    protected CallingEntry call;

	public DropCallCommand() {
		super(20);
	}

	public DropCallCommand(int otherPad) {
		super(20);
		this.otherPad = otherPad;
	}

	public void setData(int otherPad, String callID){
		this.otherPad = otherPad;
		this.callID=callID;
	}
	
	public void setData(CallingEntry call){
		this.call = call;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(20);
	}

	@Override
	public void writeBody(OutputStream os) throws IOException {
		((DataOutputStream) os).writeInt(call != null ? (Integer) call.getOther().getUserId() : otherPad);
	}
}
