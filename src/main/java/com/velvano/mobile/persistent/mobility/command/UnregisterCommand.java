/*
 * Builds the AMP "Unregister" request on top of LogoffCommand and keeps its AMP session data in
 * its own AMPCommandData. AMPCommandUtil writes the request with one User parameter taken from
 * that data. The reply is read as a SimpleResponse with a widened success test.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;
import com.velvano.mobile.persistent.net.bean.command.LogoffCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class UnregisterCommand extends LogoffCommand implements IAMPCommand {
	
	private AMPCommandData _commandData;
	
	public UnregisterCommand()
	{
		_commandData = new AMPCommandData();
	}
	
	public AMPCommandData getCommandData(){
		return _commandData;
	}

	public String getCommandName() {
		return "Unregister";
	}
	
	public IMaxResponse getResponseBean()
	{
		return new SimpleResponse(getCommandId())
		{
			// Besides the inherited success check, response codes -406 and -404 are also accepted
			// as success.
			public boolean isResponseOK()
			{
				return super.isResponseOK()|| 
					responseCode == -406 || responseCode == -404;
			}
		};
	}

	public int writeObject(OutputStream dos) throws IOException{
		AMPCommandUtil.writeObject(this, dos);
		return 0;
	}
	
	@Override
	public void writeParameters(Writer writer) throws IOException {
		AMPCommandUtil.writeParameter(writer, "User", _commandData.getUser());
	}
}
