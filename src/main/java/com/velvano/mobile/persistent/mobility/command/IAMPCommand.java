package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxCommand;

import java.io.IOException;
import java.io.Writer;

/**
 * An interface defining the methods unique to all AMP commands.
 */
public interface IAMPCommand extends IMaxCommand {
    
    /**
     * Holds the session and sequence id, which the envelope writer reads before it writes the
     * command element.
     */
    public AMPCommandData getCommandData();
    
    public String getCommandName();
    
    /**
     * Writes only the inner elements, not the enclosing command tags.
     */
    public void writeParameters( Writer writer ) throws IOException;

}
