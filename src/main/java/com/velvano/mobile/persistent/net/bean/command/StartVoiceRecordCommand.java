/*
 * Builds command 38, which sends the call state given to the constructor as one four-byte
 * big-endian int and expects a SimpleResponse carrying the same id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class StartVoiceRecordCommand extends AmpCommand {
	private int mCallState;

	public StartVoiceRecordCommand(int state) {
		super(38);
		mCallState = state;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}

	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(this.mCallState);
	}

}
