/*
 * Reads the reply to the register command. On a success status it parses the body as a series of
 * XML event documents, split by DocInputStream at the Event tags, and logs the text of each
 * element. On failure it stores the body as the response message. Each document gets a fresh SAX
 * parser with external entities switched off where supported.
 */
package com.velvano.mobile.persistent.aws.swp.response;

import com.velvano.mobile.io.DocInputStream;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.aws.swp.ASWProcessor;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ASWEventResponse extends ASWResponse {

	public ASWEventResponse(int commandCode) {
		super(commandCode);
	}
	
	/**
	 * 
	 * @see com.velvano.mobile.persistent.IMaxResponse#readObject(InputConnection)
	 */
	public int readObject(InputConnection ic) throws IOException {
		responseCode = super.readObject(ic);
		if(isResponseOK()) {
			parse(ic, new DataHandler());
		} else {
			responseMessage = getContent((ContentConnection)ic);
		}
		return responseCode;
	}
	
	protected boolean parse(InputConnection ic, DefaultHandler handler) {
		if(ic instanceof ContentConnection) {
			ContentConnection cc = (ContentConnection)ic;
			String encoding = cc.getEncoding();
			String contentType = cc.getType();
			int len = (int)cc.getLength();
			// Only a zero length is rejected; an unknown length (-1) still goes on to parsing.
			if(len == 0) {
				Utils.w("the response of ASW command " + getCommandCode() + " content length = " + len);
			} else if(contentType == null || contentType.indexOf("application/xml") == -1) {
				Utils.w("the response of ASW command " + getCommandCode() + " is not application/xml: " + contentType);
			} else {
				// The charset comes from the Content-Type, e.g. "application/xml;charset=UTF-8"
				// gives charpos 16 and "UTF-8"; without "charset=", ISO-8859-1 is used.
				String charset = "ISO-8859-1";
				int charpos = contentType.indexOf("charset=");
				if(charpos > 0)
					charset = contentType.substring(charpos + 8);
				
				try {
					InputStream is = cc.openInputStream();
					// A non-empty content encoding wraps the raw stream in the device's decoder
					// before the document splitter sees it.
					if(encoding != null && encoding.length() > 0)
						is = MobileApp.instance().device().encodingInputStream(is, encoding);
					is = new DocInputStream(is, ASWProcessor.TAG_DOC_BEGIN, ASWProcessor.TAG_DOC_END);
					InputSource isr = new InputSource(is);
					isr.setEncoding(charset);
					// parse one event document after another until the stream ends or fails
					while(true) 
					newParser().parse(isr, handler);
				} catch(Throwable e) {
					// The loop has no normal exit, so it ends only through a thrown error, which
					// lands here and is logged.
					Utils.e("parse ASW response content error! ", e);
				}
			}
		} else {
			Utils.w("the connection of ASW command " + getCommandCode() + " is not ContentConnection");
		}
		// Every path ends here and returns false.
		return false;
	}

	// creates a parser that does not resolve external entities where the platform supports it
	private static SAXParser newParser() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch(Exception e) {
			// feature not supported by this parser
		}
		return factory.newSAXParser();
	}
	
	/**
	 * Logs the text gathered since the most recent start tag at each end tag; for
	 * <Event><a>x</a></Event> it logs "x" at </a> and again at </Event>, as no start tag clears
	 * the buffer in between.
	 */
	class DataHandler extends DefaultHandler {
		StringBuffer value = new StringBuffer();
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			value.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			Utils.i(value.toString());
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(value.length() > 0)
				value.delete(0, value.length());
		}
		
	}

}
