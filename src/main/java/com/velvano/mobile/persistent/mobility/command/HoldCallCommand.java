/*
 * Adapts the shared HoldCallCommand bean to AMP. The inherited conference and action fields pick
 * both the command name and the identifying parameter. AMPCommandUtil wraps the result in the SOAP
 * envelope, with session and sequence id from AMPCommandData.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that tells the server to Place a call/conference on hold or resume from hold
 */
public class HoldCallCommand extends com.velvano.mobile.persistent.net.bean.command.HoldCallCommand implements IAMPCommand {

    private AMPCommandData  _commandData = new AMPCommandData();

    @Override
    public AMPCommandData getCommandData() {
        return _commandData;
    }
    
    @Override
    public String getCommandName() {
        
        // An action of 0 means hold, and any other value means resume; conference selects the
        // Conference variant. Example: conference true with action 1 gives ResumeConference, while
        // conference false with action 0 gives HoldCall.
        return conference ? 
                    (action == 0 ? 
                    "HoldConference" : "ResumeConference") : 
                    (action == 0 ? 
                    "HoldCall" : "ResumeCall");
    }
    
    @Override
    public IMaxResponse getResponseBean() {
        
        return new SimpleResponse( getCommandId() );
    }
    
    @Override
    public int writeObject( OutputStream dos )
                    throws IOException {

            AMPCommandUtil.writeObject(this, dos);
            return 0;
    }
    
    @Override
    public void writeParameters( Writer writer ) throws IOException {

        // Both branches send call.getUID(); only the element name changes, ConfID for conferences
        // and CallID otherwise, matching the name chosen in getCommandName.
        if ( conference ) {
            AMPCommandUtil.writeParameter( writer, "ConfID", call.getUID() );
        } else {
            AMPCommandUtil.writeParameter( writer, "CallID", call.getUID() );
        }
    }
}
