package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class LogoffCommand extends AmpCommand {
    protected int extNumber;
    protected String mobileNumber;
    protected boolean cellCall;

	public LogoffCommand() {
		super(1);
	}

	public LogoffCommand(int extNumber) {
		super(1);
		this.extNumber = extNumber;
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		dos.writeInt(extNumber);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(1) {
			
			@Override
			public boolean isResponseOK() {
				return super.isResponseOK() 
					|| (responseCode == 3013)
					|| (responseCode == 3009);
			}
		};
	}

	public void setData(int extno, String mnumber, boolean cellCall) {
		extNumber = extno;
		this.cellCall = cellCall;
		mobileNumber = mnumber;
	}
}
