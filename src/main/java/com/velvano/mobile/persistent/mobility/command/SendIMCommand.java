package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Sends an instant message with its own envelope, which has no generic parameter step.
 */
public class SendIMCommand extends AMPCommand {

    /** Message. */
    private String _Content;
    /** User to send the message to. */
    private String _Recipient;
    
    
    /**
     * A Constructor, specify the type number of this command.
     */
    public SendIMCommand()
    {
    	super(72);
    }
    
    
    /**
     * Get the implied response bean of this command.
     */
    @Override
    public IMaxResponse getResponseBean()
    {
        return new SimpleResponse(this.getCommandId());
    }

    /**
     * Get the commmand name of this command object.
     * @return commandName
     */
    public String getCommandName()
    {
        return "SendIM";
    }

    /**
     * Set data for command.
     * @param recipient address of the user to send the message to
     * @param content message text, wrapped in a CDATA section
     */
    public void setData(String recipient, String content)
    {
        // A null content becomes the literal text null inside the CDATA section. For example,
        // "a]]>b" is stored as "<![CDATA[a]]]]><![CDATA[>b]]>".
        _Recipient = recipient;
        // split any CDATA terminator so the message cannot close the section early
        _Content = "<![CDATA[" + (content != null ? content.replace("]]>", "]]]]><![CDATA[>") : null) + "]]>";
    }

    @Override
    public int writeObject(OutputStream dos) throws IOException {
        // This calls the local envelope writer, which reads the recipient and content from this
        // object and not from the command argument.
        writeObject(this, dos);
        return 0;
    }
    
    public void writeObject (IAMPCommand command ,OutputStream dos) throws IOException {
        Writer writer = getWriter(dos);
        writer.write("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"");
        writer.write("http://schemas.xmlsoap.org/soap/envelope/");
        writer.write("\" xmlns:amp=\""); 
        writer.write("http://schemas.pbx.example/mobility/");
        writer.write("\">"); 
        writer.write("<SOAP-ENV:Body>"); 
        
      String session = command.getCommandData().getSession();
      // The Session element is left out when the session is null or empty.
      if ( (session != null)
            && (session.length() > 0) ) {
          writer.write("<amp:Session>");
          writer.write(session);
          writer.write("</amp:Session>");
      }
        
       String commandName = command.getCommandName();
       writer.write("<amp:" + commandName + " sequenceId=\"" + command.getCommandData().getSequenceId() + "\" version=\""
             + "1.0" + "\">");
       
       // CallID and recipient ID are always sent empty; only Address identifies the recipient.
       AMPCommandUtil.writeParameter(writer, "CallID", "");
       	   writer.write("<Recipient>");
              	AMPCommandUtil.writeParameter(writer, "ID", "");
              	AMPCommandUtil.writeParameter(writer, "Address", _Recipient);
       	   writer.write("</Recipient>");
       	// _Content already holds the CDATA wrapper built in setData.
       	AMPCommandUtil.writeParameter(writer, "Message", _Content);
       writer.write("</amp:" + commandName + ">");
       writer.write("</SOAP-ENV:Body>");
       writer.write("</SOAP-ENV:Envelope>");
       
       // This flushes so that the buffered UTF-8 bytes reach dos; it does not close the caller's
       // stream.
       writer.flush();
    }
    
    private static Writer getWriter(OutputStream dos) throws UnsupportedEncodingException {
        try {
            return  new OutputStreamWriter(dos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Utils.e("Unexpected error! ", e);
            throw e;
        }       
    }
}
