/*
 * Shared base for XSI replies. It reads the status code from an HTTP connection, can read the body
 * as plain text, and can parse an XML body with a caller-supplied SAX handler. Callers run
 * readObject first and then either parse (on a 2xx status) or getContent. Status code and message
 * are kept in the inherited fields.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.MaxResponse;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XSIResponse extends MaxResponse {
	
	public XSIResponse(int commandCode) {
		super(commandCode);
	}

	/**
	 * The stream overload reads nothing and returns 0. Only the connection overload sets the
	 * status.
	 */
	public int readObject(InputStream dis) throws IOException
	{
		return 0;
	}

	public int readObject(InputConnection ic) throws IOException
	{
		if (ic instanceof HttpConnection) {
			HttpConnection hc = (HttpConnection)ic;
			responseCode = hc.getResponseCode();
		} else {
			Utils.w("the connection of command " + getCommandCode() + " is not HttpConnection");
			// A status of -1 makes isResponseOK report false, so callers skip parsing.
			responseCode = -1;
		}
		return responseCode;
	}

	public boolean isResponseOK() {
		return responseCode >= 200 && responseCode < 300;
	}

	protected String getContent(ContentConnection cc) {
		InputStream is = null;
		try {
			is = cc.openInputStream();
			if (is == null)
				return "";
			// The reader uses the platform's default charset, not the content type.
			InputStreamReader r = new InputStreamReader(is);

			int len;
			// The length only sets the buffer's starting size; 100 is used when the length is
			// unknown. Reading always continues to end of stream.
			if (cc.getLength() < 0)
				len = 100;
			else
				len = (int)cc.getLength();
			StringBuffer buff = new StringBuffer(len);
			while (true) {
				int c = r.read();
				if (c == -1) break;
				buff.append((char)c);
			}
			// The text is stored in the field as well as returned. If reading fails, the method
			// returns whatever responseMessage held before.
			responseMessage = buff.toString();
		}catch(Throwable e) {
			Utils.e("Exception for XSI read non-xml body", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Utils.e("Exception for XSI close non-xml body", e);
				}
			}
		}
		return responseMessage;
	}
	
	protected boolean parse(InputConnection ic, DefaultHandler handler) {
		if (ic instanceof ContentConnection) {
			ContentConnection cc = (ContentConnection)ic;

			String encoding = cc.getEncoding();
			String contentType = cc.getType();
			int len = (int)cc.getLength();
			// A zero length stops parsing. An unknown length (-1) still goes ahead.
			if (len == 0) {
				Utils.w("the response of XSI command " + getCommandCode() + " content length = " + len);
				return false;
			}
			// Only bodies whose content type contains "application/xml" are parsed; any other type
			// is logged and yields false.
			if (contentType != null && contentType.indexOf("application/xml") != -1) {
				String charset = "ISO-8859-1";
				// For "application/xml; charset=UTF-8", charpos points at "charset=", and skipping
				// its 8 characters gives "UTF-8". Everything after it, including any later
				// parameters, becomes the charset. Without a charset, ISO-8859-1 is used.
				int charpos = contentType.indexOf("charset=");
				if (charpos > 0)
					charset = contentType.substring(charpos + 8);

				try {
					InputStream is = cc.openInputStream();
					// A non-empty encoding header makes the device wrap the stream before it is
					// parsed.
					if (encoding != null && encoding.length() > 0)
						is = MobileApp.instance().device().encodingInputStream(is, encoding);
					
					
					InputSource isr = new InputSource(is);
					isr.setEncoding(charset);
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// Namespace awareness makes the parser supply local names, which every handler
					// here compares against.
					factory.setNamespaceAware(true);
					// do not resolve external entities; ignored where the parser lacks these features
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
					}
					// Any failure during parsing is logged, and the method returns false rather
					// than throwing.
					factory.newSAXParser().parse(isr, handler);
					
					return true;					
					
				}catch(Throwable e) {
					Utils.e("parse XSI response content error! ", e);
				}
			} else {
				Utils.w("the response of XSI command " + getCommandCode() + " is not application/xml: " + contentType);
			}
		} else {
			Utils.w("the connection of XSI command " + getCommandCode() + " is not ContentConnection");
		}
		return false;
	}
}
