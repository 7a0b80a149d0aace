/*
 * Builds command 17, which sends the caller's pad and the call state as four-byte ints, then the
 * destination number through EntryHelper, and takes a SimpleResponse carrying the same id as the
 * reply.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class TransferCommand extends AmpCommand {
	private String destNumber;

	private int state;

	private int myPad;

	public TransferCommand(int myPad, String destNumber, int state) {
		super(17);
		this.myPad = myPad;
		this.destNumber = destNumber;
		this.state = state;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	/**
	 * state goes out before destNumber here, which differs from the constructor's parameter order.
	 */
	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(this.myPad);
		out.writeInt(this.state);
		EntryHelper.writeString(out, this.destNumber);
	}
}
