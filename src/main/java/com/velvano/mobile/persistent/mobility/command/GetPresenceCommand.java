/*
 * Queries presence for a target. setData stores the target string, and AMPCommand serializes it as
 * a child of a GetPresence element in the SOAP envelope.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.GetPresenceResponse;

import java.io.IOException;
import java.io.Writer;

/**
 * Query the presence of at least one user
 */
public class GetPresenceCommand extends AMPCommand {

    private String _target;
    
    public GetPresenceCommand() {
        
        super( 207 );
    }

    public void setData(String target) {
        
        _target = target;
    }
    
    @Override
    public String getCommandName() {

        return "GetPresence";
    }
    
    @Override
    public void writeParameters( Writer writer )
                           throws IOException {
        
        // A null or empty target leaves GetPresence with no child element, because writeParameter
        // skips such values.
        AMPCommandUtil.writeParameter( writer, "Target ", _target );
    }

    @Override
    public IMaxResponse getResponseBean() {
        
        // The response is created with the id returned by getCommandId.
        return new GetPresenceResponse( getCommandId() );
    }
}
