/*
 * Builds a StartMonitor request. setUserId stores the user that writeParameters later emits as the
 * only parameter, and the reply is read into a SimpleResponse tied to this command's id.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.Writer;

public class StartMonitorCommand extends AMPCommand{
	
	private String _userId;
	
	public StartMonitorCommand() {
		super(203);
	}
	
	public void setUserId(String userId) {
		this._userId = userId;
	}
	
	@Override
	public String getCommandName() {
		return "StartMonitor";
	}
	
	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
	
	@Override
	public void writeParameters(Writer writer)throws IOException {
		// Call setUserId before this method; otherwise _userId is still null when it is written as
		// User.
		AMPCommandUtil.writeParameter(writer, "User", this._userId);
	}
}
