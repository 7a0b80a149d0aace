/*
 * Reads a CAP monitoringUsersResponse reply; when a monResult reports success False it gathers
 * each following failedUser into one message of id and failure reason pairs.
 */
package com.velvano.mobile.persistent.broadworks.cap.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SetFavoritesResponse extends CAPResponse {
	public SetFavoritesResponse(int commandCode,String user) {
		super(commandCode,user);
	}

	public boolean isMe(String cmdType) 
	{
		return "monitoringUsersResponse".equalsIgnoreCase(cmdType) ;
	}

	public CAPDataHandler getDataHandler() {
		return new CAPDataHandler() {
		    StringBuffer buffer;
			public void startElement(
		         String uri, String localName, String qName,Attributes attributes)
		       throws SAXException {
		         super.startElement(uri, localName, qName, attributes);
		         if ("monResult".equalsIgnoreCase(localName) &&
		        	 attributes.getValue("", "success").equalsIgnoreCase("False")) {
		        	 responseCode = -1;
		        	 // Failed users are recorded only after a failing monResult creates this
		        	 // buffer; a second failing monResult starts a fresh buffer and drops the
		        	 // earlier entries.
		        	 buffer = new StringBuffer();
		         } else if( "failedUser".equalsIgnoreCase(localName) &&
		        		 buffer != null) {
		        	 buffer.append(attributes.getValue("", "id"));
		        	 buffer.append(" : ");
		        	 buffer.append(attributes.getValue("", "failureReason"));
		        	 buffer.append(" & ");
		         }
		       }
		       
		       public void endDocument ()
		       throws SAXException
		       {
		     	   super.endDocument();
		     	   // With users a and b failing for reasons r1 and r2 the message becomes "a : r1
		     	   // & b : r2 & "; an empty or absent buffer leaves the message unchanged.
		     	   if (buffer!=null&&buffer.length()>0) {
		     		   _respMsg = buffer.toString();
		     	   }
		       }
		};
	}
}
