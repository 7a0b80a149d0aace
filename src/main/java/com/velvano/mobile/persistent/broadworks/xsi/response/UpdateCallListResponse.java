package com.velvano.mobile.persistent.broadworks.xsi.response;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateCallListResponse extends com.velvano.mobile.persistent.net.bean.response.UpdateCallListResponse {
	private XSIResponse xsiResp = null;

	public UpdateCallListResponse(int commandCode) {
		super(commandCode);
		xsiResp = new XSIResponse(commandCode);
	}

	public int readObject(InputConnection ic) throws IOException {
		responseCode = xsiResp.readObject(ic);

		if (isResponseOK()) {
			xsiResp.parse(ic, new DataHandler());
		} else {
			// get error message
			responseMessage = xsiResp.getContent((ContentConnection) ic);
		}
		return responseCode;
	}

	public boolean isResponseOK() {
		return xsiResp.isResponseOK();
	}

	class DataHandler extends DefaultHandler {
		StringBuffer value = new StringBuffer();

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			value.append(ch, start, length);
		}

		public void startDocument() throws SAXException {
			_callList = new Vector();
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equalsIgnoreCase("callId")) {
				_callList.addElement(value.toString());
			}
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (value.length() > 0)
				value.delete(0, value.length());
		}
	}
}
