package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.BusyResponse;
import com.velvano.mobile.persistent.net.bean.response.FwdDndResponse;
import com.velvano.mobile.persistent.net.bean.response.MsgNotificationResponse;
import com.velvano.mobile.persistent.net.bean.response.RnaResponse;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GetExtCfgCommand extends AmpCommand {

	protected int myExtNumber;

	public GetExtCfgCommand(int cmd) {
		super(cmd);
	}

	public GetExtCfgCommand(int cmd, int myExtNumber) {
		super(cmd);
		this.myExtNumber = myExtNumber;
	}

	public void setMyExtNumber(int myExtNumber) {
		this.myExtNumber = myExtNumber;
	}

	@Override
	public IMaxResponse getResponseBean() {
		SimpleResponse resp = null;
		switch (getCommandId()) {
		case 8:
			resp = new FwdDndResponse(getCommandId());
			break;
		case 10:
			resp = new BusyResponse(getCommandId());
			break;
		case 12:
			resp = new RnaResponse(getCommandId());
			break;
		case 14:
			resp = new MsgNotificationResponse(getCommandId());
			break;
		}
		return resp;
	}

	@Override
	public void writeBody(OutputStream os) throws IOException {
		((DataOutputStream) os).writeInt(this.myExtNumber);
	}

}
