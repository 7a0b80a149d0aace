package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Rejects a call that is identified either by a CallingEntry or by a raw call id plus an
 * other-party value.
 */
public class RejectCallCommand extends AmpCommand
	implements IAMPCommand
{
  	
    protected CallingEntry call;
  	
  	protected int otherPad;
	
	protected String callID;
	
    private AMPCommandData _commandData = new AMPCommandData();

	/**
	 * A Constructor, specify the type number of this command.
	 */
	public RejectCallCommand()
	{
		super(69);
	}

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
    	return "RejectCall";
    }

    /**
     * Raw form of the data, used only while no CallingEntry is set.
     */
    public void setData(int otherPad, String callID) {
    	this.otherPad = otherPad;
    	this.callID = callID;
    }
    
    public void setData(CallingEntry call) {
    	this.call = call;
    }


    /**
     * Get the implied response bean of this command.
     * @return
     */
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
     * Write all the command parameters into the output.
     * 
     * @param Writer
     * @exception IOException
     */
	public void writeParameters(Writer writer) throws IOException {
	     
        // A set CallingEntry takes precedence over the raw call id.
        if (call != null)
        	AMPCommandUtil.writeParameter(writer, "CallID", call.getUID());
        else
        	AMPCommandUtil.writeParameter(writer, "CallID", callID);
	}
	
    /**
     * Write the data after parameters.
     * 
     * @param os OutputStream
     * @exception IOException
     */
    public void writeBody(OutputStream os) throws IOException {
    	// The caller must pass a DataOutputStream or the cast throws. In the entry form, the other
    	// party's user id must be a non-null Integer. Either way, writeInt writes four big-endian
    	// bytes.
    	if (call != null)
    		((DataOutputStream)os).writeInt((Integer)call.getOther().getUserId());
    	else
    		((DataOutputStream)os).writeInt(otherPad);
    }

}
