package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.MakeCallResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that places a call; the command name and the To block come from the call fields of the
 * superclass.
 */
public class MakeCallCommand extends com.velvano.mobile.persistent.net.bean.command.MakeCallCommand implements IAMPCommand {

    
	/**
	 * Single-bit type values; only CT_VOICE is ever written by this class.
	 */
	private static final int CT_VOICE 		= 0x1;
	
	private static final int CT_NONE		= 0x00;
	@SuppressWarnings("unused")
	private static final int CT_MESSAGE		= 0x2;
	@SuppressWarnings("unused")
    private static final int CT_VIDEO       = 0x4;
    
	private AMPCommandData _commandData = new AMPCommandData();
    String tac;
    
    /**
     * Get the command data of this command
     * 
     * @return AMPCommandData
     */
	@Override
	public AMPCommandData getCommandData()
	{
		return _commandData;
	}

    /**
     * Get the implied response bean of this command.
     * @return
     */
	@Override
    public IMaxResponse getResponseBean() {
        return new MakeCallResponse();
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
     * Get the commmand name of this command object.
     * @return commandName
     */
    @Override
	public String getCommandName()
    {
    	// The same command is sent under a different name when callback is set, so the receiver
    	// tells the two apart by name alone.
    	return callback ? "CallMake" : "MakeCall";
    }

    /**
     * Write all the command parameters into the output.
     * 
     * @param Writer
     * @exception IOException
     */
	@Override
	public void writeParameters(Writer writer) throws IOException {
		
		// Type
		AMPCommandUtil.writeParameter(writer, "Type", String.valueOf(CT_VOICE));	// hardcoded to VOICE
		
		// To
		writer.write("<To>");
		// destLine must be set before writing. ID appears only when a user id exists, while
		// Address is always written.
		if(this.destLine.getUserId() != null)
			AMPCommandUtil.writeParameter(writer, "ID", this.destLine.getUserId().toString());
		AMPCommandUtil.writeParameter(writer, "Address", this.destLine.getAddress());
		writer.write("</To>");
	}
}
