/*
 * Reads a forwarding setting: whether it is active, the number calls go to, and how many rings
 * come first. The status is read by the XSIResponse base; on success the XML body fills the three
 * fields, and on failure the body text becomes the error message. If the status fails or an
 * element is missing, the defaults stay in place: false, an empty string and 0.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RnaResponse extends XSIResponse {
	private boolean actived = false;
	private String fwdToNum = "";
	private int numRings = 0;

	public RnaResponse(int commandCode) {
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

	public boolean actived() {
		return actived;
	}

	public String fwdToNum() {
		return fwdToNum;
	}

	public int numRings() {
		return numRings;
	}

	class DataHandler extends DefaultHandler {
		StringBuffer value = new StringBuffer();

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			value.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Element names are matched case-insensitively. The flag is true only when the text
			// equals "true", ignoring case.
			if ("isActive".equalsIgnoreCase(localName))
				actived = value.toString().equalsIgnoreCase("true");
			else if ("forwardToPhoneNumber".equalsIgnoreCase(localName))
				fwdToNum = value.toString();
			else if ("numberOfRings".equalsIgnoreCase(localName))
				numRings = Integer.parseInt(value.toString());
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (value.length() > 0)
				value.delete(0, value.length());
		}
	}
}
