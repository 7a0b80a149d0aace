package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.GetLineInfoResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetLineInfoCommand extends AmpCommand {
	private int linePad;

	public GetLineInfoCommand(int pad) {
		super(36);
		linePad = pad;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new GetLineInfoResponse();
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		dos.writeInt(linePad);
	}

}
