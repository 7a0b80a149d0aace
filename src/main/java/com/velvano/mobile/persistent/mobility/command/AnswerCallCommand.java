/*
 * Adapts the shared AnswerCallCommand bean to AMP by adding per-request AMPCommandData. It
 * serializes through AMPCommandUtil as an AnswerCall element that carries the inherited call's UID
 * as CallID.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that tells the server to pick up a call
 */
public class AnswerCallCommand extends com.velvano.mobile.persistent.net.bean.command.AnswerCallCommand implements IAMPCommand {

	private AMPCommandData  _commandData = new AMPCommandData();

    public AnswerCallCommand() {

        // Passes 21 to the parent; getResponseBean builds its SimpleResponse with the same literal
        // 21.
        super(21);
    }
    
	@Override
	public AMPCommandData getCommandData() {
		return _commandData;
	}
    
    @Override
    public String getCommandName() {
        
        return "AnswerCall";
    }
    
    @Override
    public IMaxResponse getResponseBean() {
        
        return new SimpleResponse( 21 );
    }
    
    @Override
    public int writeObject( OutputStream dos )
    						    throws IOException {
        
            // Returns 0 after AMPCommandUtil has written and flushed the envelope.
            AMPCommandUtil.writeObject(this, dos);
            return 0;
    }
    
    @Override
    public void writeParameters( Writer writer )
                        throws IOException {
        
        // The call field is inherited. If its UID is null or empty, writeParameter omits CallID
        // and the AnswerCall element has no children.
        AMPCommandUtil.writeParameter( writer, "CallID", call.getUID() );
    }

}
