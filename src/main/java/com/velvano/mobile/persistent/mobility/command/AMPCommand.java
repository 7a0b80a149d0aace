/*
 * Base for AMP commands built on MaxCommand. Each instance owns one AMPCommandData, and
 * writeObject hands the whole request to AMPCommandUtil. AMPCommandUtil wraps the request in a
 * SOAP envelope and calls back getCommandName and writeParameters to fill in the command element.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.MaxCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public abstract class AMPCommand extends MaxCommand implements IAMPCommand {

    // Command Data
    private AMPCommandData _commandData = new AMPCommandData();

    public AMPCommand(int commandId) {
        super(commandId);
    }

    @Override
    public AMPCommandData getCommandData() {
        return _commandData;
    }

    // Write Request
    // ~~~~~~~~~~~~~

    @Override
    public int writeObject( OutputStream dos )
                            throws IOException {
        // AMPCommandUtil wraps dos in a UTF-8 writer and flushes it but does not close it, so the
        // caller still owns the stream; 0 is returned once writing succeeds.
        AMPCommandUtil.writeObject(this, dos);
        return 0;
    }

    /**
     * Writes nothing by default, which leaves the command element with only its attributes;
     * commands with arguments override this.
     */
    @Override
    public void writeParameters( Writer writer )
                            throws IOException {
    }

    // Command attributes
    // ~~~~~~~~~~~~~~~~~~

    /**
     * Gets the AMP command name as understood by the AMP Server.
     *
     * @return the command name
     */
    @Override
    public abstract String getCommandName();
    
    @Override
    public abstract IMaxResponse getResponseBean();

}
