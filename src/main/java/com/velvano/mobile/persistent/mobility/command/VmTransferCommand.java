/*
 * Builds the AMP "VMTransfer" request from the fields inherited from ToVmCommand, writes it
 * through AMPCommandUtil, and reads the reply as a SimpleResponse.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;
import com.velvano.mobile.persistent.net.bean.command.ToVmCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class VmTransferCommand extends ToVmCommand implements IAMPCommand{

	private AMPCommandData _commandData;
	
	public VmTransferCommand()
	{
		_commandData = new AMPCommandData();
	}
	
	public AMPCommandData getCommandData(){
		return _commandData;
	}

	public String getCommandName() {
		return "VMTransfer";
	}

	public IMaxResponse getResponseBean(){
		return new SimpleResponse(getCommandId());
	}

	public int writeObject(OutputStream dos) throws IOException{
		AMPCommandUtil.writeObject(this, dos);
		return 0;
	}
	
	@Override
	public void writeParameters(Writer writer) throws IOException {
		// The call object's UID takes precedence, and callID is used only when no call object is
		// set; on the next line, dest's address likewise wins over destExt.
		AMPCommandUtil.writeParameter(writer, "Callid", call != null ? call.getUID() : callID);
		AMPCommandUtil.writeParameter(writer, "To", dest != null ? dest.getAddress() : destExt);
	}
}
