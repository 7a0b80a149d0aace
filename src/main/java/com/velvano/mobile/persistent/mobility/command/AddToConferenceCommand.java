package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.Writer;

/**
 * Command that adds user or call to a conference.
 */
public class AddToConferenceCommand extends AMPCommand {

    private String  _confId;
    private String  _call;
    private CLID    _line;
    
    public AddToConferenceCommand() {

        super(201);
    }
    
    @Override
    public String getCommandName() {
        
        return "AddToConference";
    }
    
    /**
     * Sets the data for the command
     * 
     * @param confId  the conference id
     * @param call    the call id, or null
     * @param line    the line to add, or null
     */
    public void setData(String confId, String call, CLID line) {
        
        _confId = confId;
        _call = call;
        _line = line;
    }
    
    @Override
    public IMaxResponse getResponseBean() {
        
        return new SimpleResponse( getCommandId() );
    }

    @Override
    public void writeParameters( Writer writer )
                           throws IOException {
        
        // ConfID is left out when it is null or empty.
        AMPCommandUtil.writeParameter(writer, "ConfID", _confId);
        
        // A call id takes precedence over a line. When both are set, only Call is sent and the
        // line is ignored.
        if (_call != null) {
            AMPCommandUtil.writeParameter(writer, "Call", _call);
        }
        else if (_line != null) {
            // Line is written whenever a line is given, so a CLID without an id or address yields
            // an empty Line element.
            writer.write( "<Line>" );
            
            if (_line.getUserId() != null) {
                AMPCommandUtil.writeParameter(writer, "ID", _line.getUserId().toString() );
            }
            
            if (_line.getAddress() != null && _line.getAddress().length() > 0) {
                AMPCommandUtil.writeParameter(writer, "Address", _line.getAddress());
            }
            
            writer.write( "</Line>" );
        }
    }

}
