package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class HandsFreeCommand extends AmpCommand {

	public static final int HF_TYPE_TURN_OFF = 0;

	public static final int HF_TYPE_HANDSFREE = 1;

	public static final int HF_TYPE_DIALTONE = 2;

	public static final int HF_TYPE_TRANSIENT = 4;

	private int type;

	public HandsFreeCommand(int nType) {
		super(51);
		this.type = nType;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(51);
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		dos.writeInt(type);
	}
}
