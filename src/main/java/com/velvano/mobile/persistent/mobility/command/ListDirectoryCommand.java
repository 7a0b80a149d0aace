/*
 * Sends a parameterless ListDirectory request. It reuses GetExtListCommand for its command
 * identity and adds AMPCommandData for the envelope values. AMPCommandUtil writes the SOAP
 * envelope, and the ListDirectory element carries only its sequenceId and version attributes.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.ListDirectoryResponse;
import com.velvano.mobile.persistent.net.bean.command.GetExtListCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that tells the server to list the contents of My Directory for the given Id.
 */
public class ListDirectoryCommand extends GetExtListCommand implements IAMPCommand {

    private AMPCommandData  _commandData = new AMPCommandData();

    @Override
    public AMPCommandData getCommandData() {
        return _commandData;
    }
    
    @Override
    public String getCommandName() {
        
        return "ListDirectory";
    }

    @Override
    public IMaxResponse getResponseBean() {

        // The response is created with the id returned by the inherited getCommandId.
        return new ListDirectoryResponse( getCommandId() );
    }
    
    @Override
    public int writeObject( OutputStream dos )
                    throws IOException {

            // Writing and flushing happen inside AMPCommandUtil; the stream stays open and 0 is
            // returned.
            AMPCommandUtil.writeObject(this, dos);
            return 0;
    }

    /**
     * Writes nothing, so the request carries no child elements beyond what the envelope adds.
     */
    @Override
    public void writeParameters( Writer writer )
                        throws IOException {
	    
	}
}
