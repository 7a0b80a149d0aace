/*
 * Reads a list of registered phone numbers and keeps the one flagged active. The status comes from
 * the inherited XSIResponse logic, and only a 2xx reply is parsed. The handler remembers the most
 * recent "phonenumber" text. When an "isactive" element closes with "true", that number becomes
 * the active one. A number therefore counts only if its phonenumber element comes before its
 * isactive element. When several numbers are active, the last one wins. The active number stays
 * null if none is active.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetRegisterResponse extends XSIResponse {
	/**
	 * Holds the most recent phone number read, waiting for its active flag.
	 */
	private String tempPhonenumber = null;
	private String activePhonenumber = null;

	public GetRegisterResponse(int commandCode) {
		super(commandCode);
	}

	public int readObject(InputConnection ic) throws IOException {
		responseCode = super.readObject(ic);

		if (isResponseOK()) {
			parse(ic, new DataHandler());
		} else {
			// get error message
			responseMessage = getContent((ContentConnection) ic);
		}
		return responseCode;
	}

	public String getActivePhoneNumber() {
		return activePhonenumber;
	}

	class DataHandler extends DefaultHandler {
		StringBuffer value = new StringBuffer();

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			value.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("phonenumber".equalsIgnoreCase(localName)) {
				tempPhonenumber = value.toString();
			} else if ("isactive".equalsIgnoreCase(localName)) {
				// Any text other than "true" (ignoring case) leaves the previously chosen active
				// number unchanged.
				if (value.toString().equalsIgnoreCase("true"))
					activePhonenumber = tempPhonenumber;
			}
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (value.length() > 0)
				value.delete(0, value.length());
		}
	}
}
