package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetActivityCommand extends AmpCommand {

	protected byte activity;

	public SetActivityCommand() {
		super(7);
	}

	public void setActivity(int activity) {
		this.activity = (byte) activity;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(7);
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		dos.writeByte(activity);
	}

}
