/*
 * Reads a CAP registerResponse reply, keeping the user's uid from the userUid attribute of the
 * user element and turning a failure element into responseCode -1 with its failureCause as the
 * message.
 */
package com.velvano.mobile.persistent.broadworks.cap.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegisterResponse extends CAPResponse {
    private String _uid;
	public RegisterResponse(int commandCode,String user) {
		super(commandCode, user);
	}
	
	public String getUID() {
		return _uid;
	}

	public boolean isMe(String cmdType) 
	{
		return "registerResponse".equalsIgnoreCase(cmdType) ;
	}

	public CAPDataHandler getDataHandler() {
		return new CAPDataHandler() {
			public void startElement(
		         String uri, String localName, String qName,Attributes attributes)
		       throws SAXException {
		         // Calling the base first keeps its protocol, command type and user id checks in
		         // force.
		         super.startElement(uri, localName, qName, attributes);
		         if ("failure".equalsIgnoreCase(localName)) {
		        	 responseCode = -1;
		        	 _respMsg = attributes.getValue("", "failureCause");
		         } else if( "user".equalsIgnoreCase(localName)) {
		        	 _uid = attributes.getValue("", "userUid");
		         }
		       }

		};
	}
}
