package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Command that tells the server to create a conference with two
 * or more existing calls.
 */
public class ConferenceCommand extends AMPCommand {
    
    /**
     * Each setData call appends two ids, so calling it twice sends four members.
     */
    private Vector  _callIds = new Vector();

    public ConferenceCommand() {

        super(43);
    }
    
    @Override
    public String getCommandName() {
        
        return "MakeConference";
    }
    
    /**
     * Sets the call ids to make conference with
     * 
     * @param firstCallId the first call to put in conference
     * @param secoondCallId the second call to put in conference
     */
    public void setData(String firstCallId, String secoondCallId) {
        
        _callIds.addElement( firstCallId );
        _callIds.addElement( secoondCallId );
    }
    
    @Override
    public IMaxResponse getResponseBean() {
        
        return new SimpleResponse( getCommandId() );
    }
    
    @Override
    public void writeParameters( Writer writer )
                           throws IOException {
        
        // Members is written even when no call ids were set.
        writer.write( "<Members>" );

        for ( int i = 0; i < _callIds.size(); i++ ) {

            // Each id is converted with toString, so a null element throws. Empty ids are dropped
            // by writeParameter.
            AMPCommandUtil.writeParameter( writer, "CallID", _callIds.elementAt( i ).toString() );
        }
        
        writer.write( "</Members>" );
    }

}
