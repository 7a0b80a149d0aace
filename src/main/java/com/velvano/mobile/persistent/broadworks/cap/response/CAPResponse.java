/*
 * Parses a CAP XML reply with SAX and decides whether it is acceptable. The inner handler checks
 * the root protocol, the command type and the returned user id, and on any mismatch sets
 * responseCode to -1 with an explaining message. Subclasses choose the accepted command type
 * through isMe and extend the handler through getDataHandler to pick out their own fields.
 * readObject hands the stream and a fresh handler to CAPProcessor.parse.
 */
package com.velvano.mobile.persistent.broadworks.cap.response;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.MaxResponse;
import com.velvano.mobile.persistent.broadworks.cap.CAPProcessor;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CAPResponse extends MaxResponse {
   protected  String _respMsg="";
   protected  String _version ="";
   protected String _user;
   public class CAPDataHandler extends DefaultHandler {
	   /**
	    * Holds the text since the most recent start tag: it is cleared at each start tag and
	    * filled by characters, so at a leaf's end tag it holds that element's full text.
	    */
	   protected StringBuffer value = new StringBuffer();
	   public void characters(char[] ch, int start, int length)
       throws SAXException{
         super.characters(ch, start, length);
         value.append(ch, start, length);
       }
       public void endElement(String uri, String localName, String qName)
       throws SAXException{
         super.endElement(uri, localName, qName);
         // The id check runs at the end tag because only there is the element's text complete; the
         // comparison ignores case.
         if( "id".equalsIgnoreCase(localName) &&
        		 !_user.equalsIgnoreCase(value.toString())) {
        		 responseCode = -1;
        		 _respMsg = "Wrong user for CAPResponse: "+ value.toString();
        	 }
         }
         
       public void startElement(
         String uri, String localName, String qName,Attributes attributes)
       throws SAXException {
         super.startElement(uri, localName, qName, attributes);
         if (value.length()>0) {
      	   value.delete(0,value.length());
         }
         if ("BroadsoftDocument".equalsIgnoreCase(localName)) {
      	   String prot =attributes.getValue("", "protocol");
      	   if( !prot.equalsIgnoreCase("CAP")) {
      		 responseCode = -1;
      		 _respMsg = "Wrong protocol for CAPResponse: "+ prot ;
      	   }
      	 _version =attributes.getValue("", "version");
         }
         if ("command".equalsIgnoreCase(localName)) {
      	   String cmdType =attributes.getValue("", "commandType");
      	   // The base isMe returns false, so a plain CAPResponse marks every command element as
      	   // the wrong type and only subclasses that override isMe accept one.
      	   if( !isMe(cmdType)) {
      		 responseCode = -1;
      		 _respMsg = "Wrong type for CAPResponse: "+ cmdType;
      	   }
         }
       }
       
       public void endDocument ()
       throws SAXException
       {
     	   super.endDocument();
     	   if ( responseCode != 0 ) {
			 Utils.w("Response:"+ responseCode+":"+_respMsg );
     	   }
       }
	}
	public CAPResponse(int commandCode, String user) {
		super(commandCode);
		_user = user;
	}

	public boolean isResponseOK() {
		return responseCode == 0 ;
	}
	
	public String getServerVersion() {
		return _version;
	}

	public boolean isMe(String cmdType) 
	{
		return false;
	}

	public CAPDataHandler getDataHandler() {
		return new CAPDataHandler();
	}
	
	public String getResponseMessage() {
		return _respMsg;
	}
	
	
	public int readObject(InputStream is)
	throws IOException {
		// A successful parse returns 0 even when the handler has set responseCode to -1, so
		// callers read the verdict from isResponseOK rather than from this return value.
		if ( CAPProcessor.parse(is,getDataHandler())) {
			return 0;
		} else {
			return responseCode = -1;
		}
	}

	public int readObject(InputConnection ic)
	throws IOException {
		return readObject(ic.openDataInputStream());
	}

}
