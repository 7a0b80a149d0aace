/*
 * Reads the reply to a call-log request. The status is checked through a wrapped XSIResponse; on
 * success the XML is parsed into CallHistory records in the inherited newList, and on failure the
 * body text becomes the error message. The most recently opened "placed", "received" or "missed"
 * element sets a direction, and every later "callLogsEntry" takes that direction. An entry is kept
 * only if it has a non-empty phone number. Each kept entry gets a call count of 1 and its start
 * time in seconds.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import com.velvano.mobile.model.bean.CallHistory;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.util.DateFormat;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetCallLogResponse extends
		com.velvano.mobile.persistent.net.bean.response.GetCallLogResponse {
	private XSIResponse xsiResp = null;

	public GetCallLogResponse(int commandCode) {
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
		/**
		 * The direction persists across entries. It is set when a section tag opens and applies to
		 * every entry after it until another section tag appears.
		 */
		int direction = 0;
		CallHistory call = null;
		StringBuffer value = new StringBuffer();

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			value.append(ch, start, length);
		}

		public void endDocument() throws SAXException {
			super.endDocument();
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equalsIgnoreCase("callLogsEntry")) {
				// Entries without a phone number are discarded.
				if (call.getNumber() != null && call.getNumber().length() > 0) {
					call.setCallCount(1);
					newList.addElement(call);
				}
			} else if (localName.equalsIgnoreCase("name")) {
				call.setFormattedName(value.toString());
			} else if (localName.equalsIgnoreCase("phoneNumber")) {
				call.setNumber(value.toString());
			} else if (localName.equalsIgnoreCase("time")) {
				String date = value.toString();
				try {
					// On success the time is converted from milliseconds to whole seconds and
					// narrowed to int. If the text cannot be parsed, a warning is logged and the
					// start time stays at the CallHistory default.
					Date time = DateFormat.parse("yyyy-MM-dd'T'HH:mm:ss.SSSZ",date);
					call.setStartTime((int) (time.getTime() / 1000L));
				} catch (Exception e) {
					Utils.w("parse calllog time error: " + date);
				}
			}
		}

		public void startDocument() throws SAXException {
			newList = new Vector();
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (value.length() > 0)
				value.delete(0, value.length());

			// call direction codes: placed = 4, received = 2, missed = 8
			if (localName.equalsIgnoreCase("placed")) {
				direction = 4;
			} else if (localName.equalsIgnoreCase("received")) {
				direction = 2;
			} else if (localName.equalsIgnoreCase("missed")) {
				direction = 8;
			} else if (localName.equalsIgnoreCase("callLogsEntry")) {
				// The new entry's id is the current list size, so kept entries get 0, 1, 2 and so
				// on. A discarded entry's id is reused by the next entry.
				call = new CallHistory(newList.size());
				call.setCallDirection(direction);
			}
		}
	}
}
