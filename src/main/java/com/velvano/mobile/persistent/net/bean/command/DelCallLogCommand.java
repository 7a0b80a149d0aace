package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class DelCallLogCommand extends AmpCommand {
	private int startTime;
	private int direction;
	private String number;

	public DelCallLogCommand() {
		super(42);
		this.startTime = 0;
		this.direction = 0;
		this.number = "";
	}

	public DelCallLogCommand(int startTime, int direction, String number) {
		super(42);
		this.startTime = startTime;
		this.direction = direction;
		this.number = number;
	}

	public void SetData(int startTime, int direction, String number){
		this.startTime = startTime;
		this.direction = direction;
		this.number = number;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(22);
	}

	public void writeBody(DataOutputStream os) throws IOException {
		os.writeInt(this.startTime);
		os.writeInt(this.direction);
		EntryHelper.writeString(os, number);
	}
}
