/*
 * Parses the voice-mail list XML into VoiceMail objects kept in the inherited list. readObject
 * gets the status through an AVMResponse and, if it is OK, hands the connection to its parse with
 * a DataHandler. The handler collects the text between tags in one buffer, creates a VoiceMail at
 * each vmail start tag, fills its fields as child elements close, and adds it to the list when
 * vmail ends.
 */
package com.velvano.mobile.persistent.aws.vmp.response;

import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.util.DateFormat;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VMListResponse extends com.velvano.mobile.persistent.net.bean.response.VMListResponse {
	private AVMResponse avmResp = null;

	public VMListResponse(int cmdId) {
		super(cmdId);
		avmResp = new AVMResponse(cmdId);
	}

	public int readObject(InputConnection ic) throws IOException {
		responseCode = avmResp.readObject(ic);
		if (!isResponseOK()) {
			return responseCode;
		}
		
		// Parse failures are only logged inside parse; the status code is still returned and list
		// keeps whatever the handler built.
		avmResp.parse(ic, new DataHandler());
		
		return responseCode;
	}

	public boolean isResponseOK() {
		return avmResp.isResponseOK() || (responseCode == HttpConnection.HTTP_NOT_MODIFIED);
	}

	class DataHandler extends DefaultHandler {
		VoiceMail vmail = null;
		StringBuffer value = new StringBuffer();

		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			value.append(ch, start, length);
		}

		public void startDocument() throws SAXException {
			// The list is replaced at each document start, so a new parse never appends to an
			// earlier result.
			list = new Vector();
		}

		public void endDocument() throws SAXException {
			super.endDocument();
		}

		/**
		 * Child elements are matched by local name only, so each assumes a vmail start tag has
		 * already created vmail.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equalsIgnoreCase("vmail")) {
				list.addElement(vmail);
			}
			else if (localName.equalsIgnoreCase("fileName")) {
				vmail.setFileName(value.toString());
			}
			else if (localName.equalsIgnoreCase("name")) {
				vmail.setFirstName(value.toString());
			}
			else if (localName.equalsIgnoreCase("number")) {
				vmail.setNumber(value.toString());
			}
			else if (localName.equalsIgnoreCase("duration") && value.length() > 0) {
				// Empty text is skipped; non-numeric text throws NumberFormatException out of the
				// handler, which ends the parse.
				vmail.setDurationSeconds(Integer.parseInt(value.toString()));
			}
			else if (localName.equalsIgnoreCase("rate") && value.length() > 0) {
				vmail.setRate(Integer.parseInt(value.toString()));
			}
			else if (localName.equalsIgnoreCase("type") && value.length() > 0) {
				String flags = value.toString().toLowerCase();
				// The first matching word wins, checked as saved, urgent, heard, then new: "new
				// urgent" gives 1, and text with none of them keeps the type set at the vmail
				// start.
				if (flags.indexOf("saved") >= 0) {
					vmail.setVmType(3);
				} else if (flags.indexOf("urgent") >= 0) {
					vmail.setVmType(1);
				} else if (flags.indexOf("heard") >= 0) {
					vmail.setVmType(8);
				} else if (flags.indexOf("new") >= 0) {
					vmail.setVmType(2);
				}
				
				// confidential is checked on its own, so it can combine with any type.
				if (flags.indexOf("confidential") >= 0) {
					vmail.setVMConfidential(true);
				}
			}
			else if (localName.equalsIgnoreCase("date") && value.length() > 0) {
				try {
					// The parsed date becomes whole seconds since the epoch, cast to int;
					// unparseable text is logged and leaves the time as it was.
					vmail.setTime((int) (DateFormat.parse("dd MMM yyyy HH:mm:ss z", value.toString()).getTime() / 1000));
				}
				catch (Exception e) {
					Utils.e("DateFormat.parse got exception " + value.toString(), e);
				}
			}
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Clearing the buffer at every start tag means each end tag sees only the text since
			// the most recent start tag; this.value is needed because the local value below
			// shadows the field.
			if (this.value.length() > 0) {
				this.value.delete(0, this.value.length());
			}
			
			if (localName.equalsIgnoreCase("vmail")) {
				int vmid = 0;
				// A missing or empty vmid attribute gives id 0.
				String value = attributes.getValue("", "vmid");
				if (value != null && value.length() > 0) {
					vmid = Integer.parseInt(value);
				}
				vmail = new VoiceMail(vmid);
				// The file name starts as the vmid text and is replaced if a fileName element
				// follows; type 2 and 3 seconds are defaults that type and duration elements
				// override.
				vmail.setFileName(value);
				vmail.setVmType(2);
				vmail.setDurationSeconds(3);
			}
		}
	}

}
