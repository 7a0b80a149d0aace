/*
 * Sends a ServerInfo request that reports the client platform and app version and sets the
 * KA.Interval argument inside a MetaArgs block. It extends the shared KeepAliveCommand and
 * serializes through AMPCommandUtil like the other AMP commands.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that tells the server what parameters it prefers for keep-alive
 */
public class KeepAliveCommand
        extends com.velvano.mobile.persistent.net.bean.command.KeepAliveCommand implements IAMPCommand {

    private AMPCommandData  _commandData = new AMPCommandData();
    
    @Override
    public AMPCommandData getCommandData() {
        return _commandData;
    }

    @Override
    public void writeParameters( Writer writer )
                           throws IOException {
        
        // Both values are read from the MobileApp singleton at write time, not stored on the
        // command; a null or empty value drops that element.
        AMPCommandUtil.writeParameter( writer, "ClientPlatform", MobileApp.instance().device().getPlatform() );
        AMPCommandUtil.writeParameter( writer, "ClientVersion", MobileApp.instance().getAppVersion( null ) );
        
        // Written directly, without escaping, because the argument's name, type and value are all
        // fixed literals.
        writer.write( "<MetaArgs>" );
        writer.write( "<Argument name=\"KA.Interval\"" );
        writer.write( " type=\"Integer\"" );
        writer.write( ">" );
        // The interval value is always the literal 90, typed as Integer by the attribute above.
        writer.write( "90" );
        writer.write( "</Argument>" );
        writer.write( "</MetaArgs>" );
    }

    @Override
    public int writeObject( OutputStream dos ) throws IOException {
        
        // Returns 0 after the envelope is written and flushed.
        AMPCommandUtil.writeObject( this, dos );
        return 0;
    }
    
    @Override
    public String getCommandName() {
    
        return "ServerInfo";
    }
    
    @Override
    public IMaxResponse getResponseBean() {
        
        // Returns null, so no response object is supplied for this command.
        return null;
    }

}
