/*
 * Reads a CAP responseAuthentication reply, taking the nonce and the algorithm from the text of
 * their elements and treating a failure element as an error whose message is its failureCause
 * attribute.
 */
package com.velvano.mobile.persistent.broadworks.cap.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResponseAuthentication extends CAPResponse {
    String _nonce = "";
    /**
     * The method stays MD5 and the nonce stays empty when the reply has no algorithm or nonce
     * element.
     */
    String _method = "MD5";
    String _user;

    public ResponseAuthentication(int commandCode,String user) {
		super(commandCode, user);
	}
    
    public String getNonce() {
		return _nonce;
	}
    
    public String getMethod() {
		return _method;
	}

	public boolean isMe(String cmdType) 
	{
		return "responseAuthentication".equalsIgnoreCase(cmdType) ;
	}

	public CAPDataHandler getDataHandler() {
		return new CAPDataHandler() {
            public void endElement(String uri, String localName, String qName)
            throws SAXException{
              // The base start tag handler cleared value at the opening tag, so here value holds
              // just this element's text, such as the nonce string.
              super.endElement(uri, localName, qName);
              if( "algorithm".equalsIgnoreCase(localName)) {
            	  _method = value.toString();
              } else if( "nonce".equalsIgnoreCase(localName)) {
            	  _nonce = value.toString();
              }
            }

			public void startElement(
		         String uri, String localName, String qName,Attributes attributes)
		       throws SAXException {
		         super.startElement(uri, localName, qName, attributes);
		         if ("failure".equalsIgnoreCase(localName)) {
		        	 responseCode = -1;
		        	 _respMsg = attributes.getValue("", "failureCause");
		         }
		       }

		};
	}
}
