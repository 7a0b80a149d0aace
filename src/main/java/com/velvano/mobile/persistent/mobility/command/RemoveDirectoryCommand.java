/*
 * Builds a SOAP request that removes directory contacts and writes it to a stream as UTF-8. The
 * contacts are either a single ID/Address pair or a batch of users. Callers fill the command
 * through one of the setData overloads and then call writeObject. Whether a user vector has been
 * set decides the shape of the Contacts body. Session and sequence id come from the AMPCommandData
 * held by the command, and the response bean carries this command's id.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.RemoveDirectoryResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

public class RemoveDirectoryCommand extends AmpCommand
        implements IAMPCommand
{

    private String _Id;
    private String _Address;
    /**
     * When non-null, each element must be a CLID, and the vector takes precedence over _Id and
     * _Address in writeObject.
     */
    private Vector _users;
    private AMPCommandData _commandData = new AMPCommandData();

    /**
     * A Constructor
     */
    public RemoveDirectoryCommand()
    {
        super(34);
    }
    
    /**
     * These values are written only when no user vector is set, as a single Entry through
     * writeParameters.
     */
    public void setData(String ID, String Address)
    {
        _Id = ID;
        _Address = Address;    
    }
    
    /**
     * Setting a vector, even an empty one, switches writeObject to batch mode, and an empty vector
     * yields an empty Contacts element.
     */
    public void setData(Vector users)
    {
        _users = users;
    }

    /**
     * Get the command data of this command
     * 
     * @return AMPCommandData
     */
    public AMPCommandData getCommandData()
    {
        return _commandData;
    }

    /**
     * Get the commmand name of this command object.
     * @return commandName
     */
    public String getCommandName()
    {
            return "RemoveDirectory";
    }

    /**
     * Write all the command parameters into the output.
     * 
     * @param Writer
     * @exception IOException
     */
    public void writeParameters(Writer writer) throws IOException
    {
        AMPCommandUtil.writeParameter(writer, "ID", _Id);
        AMPCommandUtil.writeParameter(writer, "Address", _Address);
    }


    /**
     * Get the implied response bean of this command.
     * @return
     */
    @Override
    public IMaxResponse getResponseBean() {
    	
        return new RemoveDirectoryResponse(this.getCommandId());
    }
    
    /**
     * Manually write the object using streams.
     */
    public int writeObject(OutputStream dos) throws IOException {
        // Returns 0 whatever was written.
        writeObject(this, dos);
        return 0;
    }
    
    /**
     * Writes the SOAP envelope with the entry wrapped in a Contacts element.
     */
    public void writeObject (IAMPCommand command ,OutputStream dos) throws IOException {
        Writer writer = getWriter(dos);
        writer.write("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"");
        writer.write("http://schemas.xmlsoap.org/soap/envelope/");
        writer.write("\" xmlns:amp=\""); 
        writer.write("http://schemas.pbx.example/mobility/");
        writer.write("\">"); 
        writer.write("<SOAP-ENV:Body>"); 
        
      // The Session element is left out when the session is null or empty.
      String session = command.getCommandData().getSession();
      if ( (session != null)
            && (session.length() > 0) ) {
          writer.write("<amp:Session>");
          writer.write(session);
          writer.write("</amp:Session>");
      }
        
       String commandName = command.getCommandName();
       writer.write("<amp:" + commandName + " sequenceId=\"" + command.getCommandData().getSequenceId() + "\" version=\""
             + "1.0" + "\">");
       
   	   writer.write("<Contacts>");
       
       // This single-entry path is used only while no vector has been set.
       if (_users == null) {
       writer.write("<Entry>");
       command.writeParameters(writer);
       writer.write("</Entry>");
       }
       for (int i = 0; _users != null && i < _users.size(); i++) {
           CLID c = (CLID) _users.elementAt(i);
           writer.write("<Entry>");
           // A null user id is passed on as null rather than as the string "null".
           AMPCommandUtil.writeParameter(writer, "ID", c.getUserId() == null ? null : c.getUserId().toString());
           AMPCommandUtil.writeParameter(writer, "Address", c.getAddress());
           writer.write("</Entry>");
       }

             writer.write("</Contacts>");
       
       writer.write("</amp:" + commandName + ">");
       writer.write("</SOAP-ENV:Body>");
       writer.write("</SOAP-ENV:Envelope>");
       
       // Flushing pushes the characters buffered in the OutputStreamWriter into the stream; the
       // writer is not closed, so the caller's stream stays open.
       writer.flush();
    }
    
    private static Writer getWriter(OutputStream dos) throws UnsupportedEncodingException {
        try {
            return  new OutputStreamWriter(dos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The exception is logged and then rethrown unchanged to the caller.
            Utils.e("Unexpected error! ", e);
            throw e;
        }       
    }
    
}
