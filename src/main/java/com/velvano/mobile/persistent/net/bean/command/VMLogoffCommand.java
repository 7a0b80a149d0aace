/*
 * Builds command 27, whose body is empty because writeBody writes no bytes, and whose reply is a
 * SimpleResponse carrying the same command id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class VMLogoffCommand extends AmpCommand {

	public VMLogoffCommand() {
		super(27);
	}

	public void writeBody(DataOutputStream out) throws IOException {
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}
}
