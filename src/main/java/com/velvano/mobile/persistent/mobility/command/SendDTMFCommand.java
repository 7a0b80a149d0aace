package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;
import com.velvano.mobile.persistent.net.bean.command.SimCharCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Sends tone digits for a call, using callId and digits from the superclass.
 */
public class SendDTMFCommand extends SimCharCommand implements IAMPCommand
{

    private AMPCommandData _commandData = new AMPCommandData();

    
    /**
     * Get the command data of this command
     * 
     * @return AMPCommandData
     */
    public AMPCommandData getCommandData()
    {
        return _commandData;
    }
    
    /**
     * Get the commmand name of this command object.
     * @return commandName
     */
    public String getCommandName()
    {
        return "SendDTMF";
    }

	@Override
    public IMaxResponse getResponseBean() {
        return new SimpleResponse(this.getCommandId());
    }

    /**
     * Manually write the object using streams.
     */
	@Override
    public int writeObject(OutputStream dos) throws IOException {
    	AMPCommandUtil.writeObject(this, dos);
    	return 0;
    }

    /**
     * Write the call ID and the digits as an argument into the output.
     * 
     * @param writer Writer
     * @exception IOException
     */
    @Override
	public void writeParameters(Writer writer) throws IOException {
		// The call id is written as a plain parameter, while the digits go inside an Arguments
		// block.
		AMPCommandUtil.writeParameter(writer, "CallID", this.callId);
		writer.write("<Arguments>");
		writer.write("<Argument name=\"Digits\"");
		writer.write(">");
		// The digits are written without escaping, so they must not contain XML markup characters.
		writer.write(this.digits);
		writer.write("</Argument>");
		writer.write("</Arguments>");
	}
}
