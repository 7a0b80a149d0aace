/*
 * Builds command 25, whose body is empty because writeBody writes no bytes, and pairs it with a
 * SimpleResponse carrying the same command id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class SimOnHookCommand extends AmpCommand {

	public SimOnHookCommand() {
		super(25);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	public void writeBody(DataOutputStream out) throws IOException {
	}
}
