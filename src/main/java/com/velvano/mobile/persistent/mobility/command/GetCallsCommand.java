/*
 * Sends a ListCalls request with no arguments. It reuses UpdateCallListCommand for its command
 * identity and adds AMPCommandData for the session and sequence id. AMPCommandUtil builds the
 * envelope, and the empty writeParameters leaves ListCalls with only its sequenceId and version
 * attributes.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.GetCallsResponse;
import com.velvano.mobile.persistent.net.bean.command.UpdateCallListCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that instructs the server to list all calls on the server
 * corresponding to the given client
 */
public class GetCallsCommand extends UpdateCallListCommand implements IAMPCommand {

    private AMPCommandData  _commandData = new AMPCommandData();

    @Override
    public AMPCommandData getCommandData() {
        return _commandData;
    }
    
    @Override
    public IMaxResponse getResponseBean() {
        // GetCallsResponse is constructed without a command id, unlike the responses of most
        // commands in this package.
        return new GetCallsResponse();
    }
    
    @Override
    public int writeObject( OutputStream dos )
                    throws IOException {

            // Returns 0 once the envelope is written and flushed.
            AMPCommandUtil.writeObject(this, dos);
            return 0;
    }
    
    @Override
    public String getCommandName() {
    
        return "ListCalls";
    }
    
    @Override
    public void writeParameters( Writer writer ) throws IOException {

    }
    
}
