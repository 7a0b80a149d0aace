package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.GetCallLogResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GetCallLogCommand extends AmpCommand {

	protected Object _cookie;

	public GetCallLogCommand() {
		super(40);
	}

	public GetCallLogCommand(int time) {
		super(40);
		this._cookie = new Integer(time);
	}

	public void setData(Object cookie) {
		this._cookie = cookie;
	}

	@Override
	public void writeBody(OutputStream os) throws IOException {
		if (this._cookie != null) {
			((DataOutputStream) os).writeInt(((Integer) this._cookie).intValue());
		}
		else {
			((DataOutputStream) os).writeInt(0);
		}
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new GetCallLogResponse(40);
	}

}
