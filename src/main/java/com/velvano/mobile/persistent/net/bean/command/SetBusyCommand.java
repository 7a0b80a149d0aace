package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.RingDownAction;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetBusyCommand extends AmpCommand {

	private int callWaitType;

	private RingDownAction action;

	public SetBusyCommand(int callWaitType, RingDownAction action) {
		super(11);
		this.callWaitType = callWaitType;
		this.action = action;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(11);
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		dos.writeInt(callWaitType);
		EntryHelper.writeRingDownAction(action, dos);
	}

}
