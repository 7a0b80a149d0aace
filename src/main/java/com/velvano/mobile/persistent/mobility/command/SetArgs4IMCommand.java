/*
 * Sends a SetArgs request that changes settings on the object named by a fixed ObjID, with an
 * optional autoanswer argument. writeObject builds the whole SOAP envelope itself, using a soap
 * prefix and a lowercase amp:session element. It writes the argument inline, so it never reaches
 * the empty writeParameters. setData must be called before writing for autoanswer to be included.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class SetArgs4IMCommand extends
AMPCommand {
    private String _autoanswer;
    
    
    /**
     * A Constructor, specify the type number of this command.
     */
    public SetArgs4IMCommand()
    {
    	super(71);
    }
    
    public void setData(String autoanswer) {
    	_autoanswer=autoanswer;
    }

@Override
public String getCommandName()
{
    return "SetArgs";
}

      /**
       * Left empty because the two-argument writeObject writes the ObjID and Arguments directly.
       */
      @Override
      public void writeParameters(Writer writer) throws IOException
      {
      }

      /**
       * Get the implied response bean of this command.
       * @return
       */
      @Override
      public IMaxResponse getResponseBean() {
    	  return new SimpleResponse(this.getCommandId());
      }

      /**
       * Manually write the object using streams.
       */
  @Override
  public int writeObject(OutputStream dos) throws IOException {
      writeObject(this, dos);
      return 0;
  }
      
      public void writeObject (IAMPCommand command ,OutputStream dos) throws IOException {
          // Characters are encoded as UTF-8; the writer is flushed at the end but not closed, so
          // the caller keeps the stream.
          Writer writer = getWriter(dos);
          writer.write("<soap:Envelope xmlns:soap=\"");
          writer.write("http://schemas.xmlsoap.org/soap/envelope/");
          writer.write("\" xmlns:amp=\""); 
          writer.write("http://schemas.pbx.example/mobility/");
          writer.write("\">"); 
          writer.write("<soap:Body>"); 
          String session = command.getCommandData().getSession();
          if ( (session != null)
              && (session.length() > 0) ) {
            writer.write("<amp:session>");
            writer.write(session);
            writer.write("</amp:session>");
          }
          
         String commandName = command.getCommandName();
         // The type attribute is always 1 and the sequence ID comes from the command data; for
         // example, 12 gives type="1" sequenceId="12" version="1.0".
         writer.write("<amp:" + commandName + " type=\"1\" sequenceId=\"" + command.getCommandData().getSequenceId() + "\" version=\""
               + "1.0" + "\">");
         writer.write("<ObjID>");
         writer.write("LyncUserSetting.IM");
         writer.write("</ObjID>");
         
         
         writer.write("<Arguments>");
         // With a null autoanswer, the Arguments element is still written but left empty.
         if(_autoanswer!=null)
         {
	         writer.write("<Argument name=\"autoanswer\">"+_autoanswer+"</Argument>");
         }
              writer.write("</Arguments>");
         writer.write("</amp:" + commandName + ">");
         writer.write("</soap:Body>");
         writer.write("</soap:Envelope>");
         
         writer.flush();
          }
      
      private static Writer getWriter(OutputStream dos) throws UnsupportedEncodingException {
          try {
              // Every Java platform must support UTF-8, so the catch only logs and rethrows.
              return  new OutputStreamWriter(dos, "UTF-8");
          } catch (UnsupportedEncodingException e) {
              Utils.e("Unexpected error! ", e);
              throw e;
          }       
      }
      
      /**
       * Returns true only for a non-null string of length one or more.
       */
      public static boolean notEmpty(String str)
      {
          return (str != null && str.length() > 0);
      }
   
}
