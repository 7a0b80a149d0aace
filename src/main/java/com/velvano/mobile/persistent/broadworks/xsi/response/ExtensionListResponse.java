/*
 * Reads the reply to an extension directory request. The HTTP status comes from a wrapped
 * XSIResponse; on a 2xx status the XML body is parsed into Extension objects, and on any other
 * status the raw body is kept as the error message. The inner handler builds one Extension for
 * each "entry" or "userDetails" element and fills it from the text of its child elements. When
 * that element closes, the entry either updates the app's own extension (when its user ID matches
 * the configured user or login ID) or is appended to the inherited list.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExtensionListResponse extends com.velvano.mobile.persistent.net.bean.response.ExtensionListResponse {
	/**
	 * This class extends a different base, so status reading, body reading and XML parsing are
	 * delegated to this object.
	 */
	private XSIResponse xsiResp = null;

	public ExtensionListResponse(int commandCode) {
		super(commandCode);
		xsiResp = new XSIResponse(commandCode);
	}

	public int readObject(InputConnection ic) throws IOException {
		// This call must run before isResponseOK, because isResponseOK reads the status code that
		// this call stores inside xsiResp.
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
		Extension extension = null;
		/**
		 * Cleared at each start tag, so at an end tag it holds only the text read since the most
		 * recent start tag of any element.
		 */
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
			if (localName.equalsIgnoreCase("entry")
					|| localName.equalsIgnoreCase("userDetails")) {
				// The memo is filled only from "userId", so an entry without a userId element is
				// dropped from both the list and the own-extension update.
				if (extension.getMemo() != null) {
					// The check is case-insensitive and accepts either ID, so the user's own entry
					// is matched however the server spells the user ID or login ID.
					if (extension.getMemo().equalsIgnoreCase(
							MobileApp.instance().getSettings().getUserID())
							|| extension.getMemo()
									.equalsIgnoreCase(
											MobileApp.instance().getSettings()
													.getLoginID())) {
						// Fields are copied onto the existing own-extension object rather than
						// replacing it, so other holders of that object see the update.
						Extension myext = MobileApp.instance().myExt();
						myext.setType(extension.getType());
						myext.setSubType(extension.getSubType());
						myext.setFirstName(extension.getFirstName());
						myext.setLastName(extension.getLastName());
						myext.setDepartment(extension.getDepartment());
						myext.setUID(extension.getUID());
						myext.setMemo(extension.getMemo());
						// The line is set from the CLID of the updated own extension, after the
						// copies above.
						MobileApp.instance().getCallManager().setMyLine(
								myext.getCLID());
					} else {
						list.addElement(extension);
					}
				}
			} else if (localName.equalsIgnoreCase("lastName")) {
				extension.setLastName(value.toString());
			} else if (localName.equalsIgnoreCase("firstName")) {
				extension.setFirstName(value.toString());
			} else if (localName.equalsIgnoreCase("extension")) {
				extension.setAddress(value.toString());
			} else if (localName.equalsIgnoreCase("department")) {
				extension.setDepartment(value.toString());
			} else if (localName.equalsIgnoreCase("userId")) {
				extension.setUID(value.toString());
				// The user ID fills both UID and memo, and the memo is what the closing-tag check
				// compares.
				extension.setMemo(value.toString());
			}
		}

		public void startDocument() throws SAXException {
			// The list is recreated at the start of each parse, so a new response replaces earlier
			// results instead of adding to them.
			list = new Vector();
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (value.length() > 0)
				value.delete(0, value.length());

			if (localName.equalsIgnoreCase("entry")
					|| localName.equalsIgnoreCase("userDetails")) {
				// Each entry starts as a fresh Extension of type 1, and the child tags read after
				// this point fill it until its closing tag.
				extension = new Extension(0);
				extension.setType(1);
			}
		}
	}
}
