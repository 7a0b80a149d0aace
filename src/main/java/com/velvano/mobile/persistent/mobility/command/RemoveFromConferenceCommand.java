/*
 * Builds a RemoveConference request that drops one participant from a conference, identified
 * either by a call ID or by a line. setData fills all three fields at once, and writeParameters
 * chooses which identifier to send.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.Writer;

public class RemoveFromConferenceCommand extends AMPCommand {

    /** Conference ID. */
    private String _confId;

    /** CallID of participant. Exclusive with _line. */
    private String _call;

    /** Line of participant. Exclusive with _call. */
    private CLID _line;

    /**
     * A Constructor, specify the type number of this command.
     */
    public RemoveFromConferenceCommand()
    {
    	super(202);
    }
    
    public String getCommandName()
    {
        return "RemoveConference";
    }

    /**
     * The first argument, named callId, is stored as the conference ID.
     */
    public void setData(String callId, String call, CLID line)
    {
        _confId = callId;
        _call = call;
        _line = line;
    }

    /**
     * Get the implied response bean of this command.
     */
    @Override
    public IMaxResponse getResponseBean()
    {
        return new SimpleResponse(this.getCommandId());
    }

    public void writeParameters(Writer writer) throws IOException
    {
        AMPCommandUtil.writeParameter(writer, "ConfID", _confId);
        // A non-null _call takes priority over _line; if both are null, only ConfID is written.
        if(_call != null)
        {
            AMPCommandUtil.writeParameter(writer, "Call", _call);
        }
        else if(_line != null)
        {
            writer.write("<Line>");
            // ID is skipped when null and Address when null or empty, so a line with neither still
            // produces an empty Line element.
            if(_line.getUserId() != null)
                AMPCommandUtil.writeParameter(writer, "ID", _line.getUserId().toString());
            if(_line.getAddress() != null && _line.getAddress().length() > 0)
                AMPCommandUtil.writeParameter(writer, "Address", _line.getAddress());
            writer.write("</Line>");
        }
    }
    
}
