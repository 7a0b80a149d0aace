package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class HoldCallCommand extends AmpCommand {
    protected String callID;
    protected int otherPad;
    protected int action;
    protected CallingEntry call;
    protected boolean conference;

    protected static final int HOLD = 0;
    protected static final int UNHOLD = 1;

	public HoldCallCommand() {
		super(22);
	}

	public HoldCallCommand(int otherPad, boolean unhold) {
		super(22);
		this.otherPad = otherPad;
		this.action = unhold ? UNHOLD : HOLD;
	}
	
	public void setData(String callID, int otherPad, boolean unhold, boolean conf) {
		this.callID = callID;
		this.otherPad = otherPad;
		this.action = unhold ? UNHOLD : HOLD;
		this.conference = conf;
	}
	
	public void setData(CallingEntry call, boolean unhold, boolean conf) {
		this.call = call;
		this.action = unhold ? UNHOLD : HOLD;
		this.conference = conf;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(22);
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		((DataOutputStream) dos).writeInt(call != null ? (Integer) call.getOther().getUserId() : this.otherPad);
		((DataOutputStream) dos).writeInt(this.action);
	}
}
