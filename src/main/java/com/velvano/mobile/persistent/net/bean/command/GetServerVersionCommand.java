package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.GetServerVersionResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetServerVersionCommand extends AmpCommand {
	String mDeviceName;
	
	public GetServerVersionCommand(int cmdCode) {
		super(cmdCode);
	}
	
	public GetServerVersionCommand(String mDeviceName) {
		super(1000);
		this.mDeviceName = mDeviceName;
	}
	
	public void setDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}
	
	@Override
	public IMaxResponse getResponseBean() {
		return new GetServerVersionResponse();
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		if (null != this.mDeviceName) {
			EntryHelper.writeString(dos, mDeviceName);
		}
	}
}
