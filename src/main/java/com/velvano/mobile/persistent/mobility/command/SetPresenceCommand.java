package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.Writer;

/**
 * Sets either a plain presence value or a social text. Only one of the two is sent.
 */
public class SetPresenceCommand extends AMPCommand {

    /** Presence to set. */
    private String _presence;
    
    String _socialText;
    
    /**
     * This records which setter was called last. It starts as true, so if no setter is called,
     * Presence is written with null.
     */
    boolean hasPresence = true;
    
    /**
     * A Constructor, specify the type number of this command.
     */
    public SetPresenceCommand()
    {
    	super(206);
    }
    
    public void setData(String presence)
    {
        _presence = presence;
        hasPresence = true;
    }
    
    /**
     * The last setter called wins. For example, setData("Away") followed by setSocialData("Lunch")
     * sends only the social text.
     */
    public void setSocialData(String socialText)
    {
        _socialText = socialText;
        hasPresence = false;
    }

    /**
     * Get the commmand name of this command object.
     * 
     * @return commandName
     */
    public String getCommandName()
    {
        return "SetPresence";
    }

    /**
     * Write all the command parameters into the output.
     * 
     * @param Writer
     * @exception IOException
     */
    public void writeParameters(Writer writer) throws IOException
    {
        if(hasPresence)
            AMPCommandUtil.writeParameter(writer, "Presence", _presence);
        else
        {
            writer.write("<PresenceEx>");
            writer.write("<Category name=\"social\">");
            // The social text is escaped here, while the plain presence value goes through
            // writeParameter.
            writer.write(AMPCommandUtil.escapeXml(_socialText));
            writer.write("</Category>");
            writer.write("</PresenceEx>");
        }
    }

    /**
     * Get the implied response bean of this command.
     */
    @Override
    public IMaxResponse getResponseBean()
    {
        return new SimpleResponse(this.getCommandId());
    }
}
