package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.ExtensionListResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GetExtListCommand extends AmpCommand {

	protected int type;
	protected String cookie;

	public GetExtListCommand() {
		super(2);
		this.type = 0;
	}

	public GetExtListCommand(int type) {
		super(2);
		this.type = type;
	}

	public void setExtListType(int type) {
		this.type = type;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	@Override
	public void writeBody(OutputStream os) throws IOException {
		((DataOutputStream) os).writeInt(this.type);

	}

	@Override
	public IMaxResponse getResponseBean() {
		return new ExtensionListResponse(getCommandId());
	}

}
