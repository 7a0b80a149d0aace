package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class KeepAliveCommand extends AmpCommand {
	public KeepAliveCommand() {
		super(100);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}

	public void writeBody(DataOutputStream dos) throws IOException {
	}

}
