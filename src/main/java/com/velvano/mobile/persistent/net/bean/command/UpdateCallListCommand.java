/*
 * Builds command 24, a request with no body: writeBody writes no bytes, and the reply is read into
 * a SimpleResponse carrying the same command id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.IOException;
import java.io.DataOutputStream;

public class UpdateCallListCommand extends AmpCommand {

	public UpdateCallListCommand() {
		super(24);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	@Override
	public void writeBody(DataOutputStream out) throws IOException {
	}
}
