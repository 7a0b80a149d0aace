package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.MatchUsersResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command carrying one search criterion; the reply bean is tied to this command's id.
 */
public class MatchUsersCommand extends AmpCommand
        implements IAMPCommand
{
    
    private String _criterion;
    private AMPCommandData _commandData = new AMPCommandData();

    /**
     * A Constructor
     */
    public MatchUsersCommand()
    {
        super(205);
    }
    
    /**
     * Sets the only parameter. Calling it again replaces the earlier criterion, and until it is
     * called the criterion is null.
     */
    public void setData(String criterion)
    {
        _criterion = criterion;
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
        return "MatchUsers";
    }

    /**
     * Write all the command parameters into the output.
     * 
     * @param Writer
     * @exception IOException
     */
    public void writeParameters(Writer writer) throws IOException
    {
        // This is the whole payload: a single Criterion element and no Arguments block.
        AMPCommandUtil.writeParameter(writer, "Criterion", _criterion);
    }


    /**
     * Get the implied response bean of this command.
     * @return
     */
    @Override
    public IMaxResponse getResponseBean() {
        // The reply is built with this command's id so it can be matched to the request.
        return new MatchUsersResponse(this.getCommandId());
    }

    /**
     * Manually write the object using streams.
     */
    @Override
    public int writeObject(OutputStream dos) throws IOException {
        AMPCommandUtil.writeObject(this, dos);
        return 0;
    }
   
}
