/*
 * Requests call logs as a ListCallLogs element that optionally carries the inherited cookie. It
 * reuses GetCallLogCommand for the _cookie field and adds AMPCommandData so that AMPCommandUtil
 * can write the session and sequence id.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.ListCallLogsResponse;
import com.velvano.mobile.persistent.net.bean.command.GetCallLogCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Command that tells the server to list call logs
 */
public class ListCallLogsCommand extends GetCallLogCommand implements IAMPCommand {

    private AMPCommandData  _commandData = new AMPCommandData();

    public ListCallLogsCommand() {

        super(40);
    }
    
    @Override
    public AMPCommandData getCommandData() {
        return _commandData;
    }
    
    @Override
    public String getCommandName() {
        
        return "ListCallLogs";
    }

    @Override
    public void writeParameters( Writer writer )
                        throws IOException {
    
        // With no cookie the ListCallLogs element has no children; a cookie whose toString is
        // empty is also dropped by writeParameter.
        if (_cookie != null) {
          AMPCommandUtil.writeParameter(writer, "Cookie", _cookie.toString() );
        }
    }

    @Override
    public IMaxResponse getResponseBean() {

        // The response is created with the id returned by getCommandId.
        return new ListCallLogsResponse( getCommandId() );
    }
    
    @Override
    public int writeObject( OutputStream dos )
                    throws IOException {

            // Returns 0 once AMPCommandUtil has written and flushed the request.
            AMPCommandUtil.writeObject(this, dos);
            return 0;
    }
}
