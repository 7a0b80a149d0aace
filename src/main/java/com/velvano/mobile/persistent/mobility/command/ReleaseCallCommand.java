/*
 * Sends a ReleaseCall request for the call held by the inherited DropCallCommand, using the shared
 * envelope writer in AMPCommandUtil and expecting a SimpleResponse keyed by the command ID.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class ReleaseCallCommand extends com.velvano.mobile.persistent.net.bean.command.DropCallCommand implements IAMPCommand {

	private AMPCommandData _commandData = new AMPCommandData();
	
	public AMPCommandData getCommandData() {
		return _commandData;
	}

	public String getCommandName() {
		return "ReleaseCall";
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	public int writeObject(OutputStream dos) throws IOException {
  	    AMPCommandUtil.writeObject(this, dos);
  	    return 0;
	}

	  @Override
	  public void writeParameters(Writer writer) throws IOException {
	    // The inherited call must be set before writing, because its UID is read without a null
	    // check.
	    AMPCommandUtil.writeParameter(writer, "CallID", this.call.getUID());
	  }
	
}
