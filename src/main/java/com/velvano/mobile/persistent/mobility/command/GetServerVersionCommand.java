/*
 * Writes nothing to the stream and returns -10001 from writeObject instead of the 0 the other
 * commands return. getResponseBean wraps whatever version string was passed to setVersion. It
 * still carries AMPCommandData and the name GetServerVersion, so it satisfies IAMPCommand like the
 * other commands.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.GetServerVersionResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that gets the server version
 */
public class GetServerVersionCommand extends com.velvano.mobile.persistent.net.bean.command.GetServerVersionCommand implements IAMPCommand {

    /**
     * Stays null until setVersion is called; getResponseBean passes it on as is, so setVersion
     * must run before the response is built.
     */
    private String  _version;
    
    private AMPCommandData  _commandData = new AMPCommandData();

    public GetServerVersionCommand() {

        super(1000);
    }

    @Override
    public AMPCommandData getCommandData() {
        return _commandData;
    }
    
    public void setVersion(String version) {
        
        _version = version;
    }
    
    @Override
    public String getCommandName() {
        
        return "GetServerVersion";
    }
    
    /**
     * The stream is left untouched; how the caller acts on the returned value is decided outside
     * this class.
     */
    @Override
    public int writeObject( OutputStream os )
                    throws IOException {

        // Nothing is written for this command
        return -10001;
    }

    @Override
    public void writeParameters( Writer writer )
                           throws IOException {

    }
    
    @Override
    public IMaxResponse getResponseBean() {
        
        return new GetServerVersionResponse( _version );
    }

}
