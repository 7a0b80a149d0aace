/*
 * Reads an active flag and a ring-splash flag from an XSI reply. The status is read first. A good
 * status runs a SAX parse of the body that sets both flags from elements found at any depth, and
 * any other status stores the body text as the response message. Each flag stays false if its
 * element is absent.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DndResponse extends XSIResponse {

    private boolean actived = false;

    private boolean ringSplash = false;

    public DndResponse(int commandCode) {
        super(commandCode);
    }

    public int readObject(InputConnection ic) throws IOException {
        responseCode = super.readObject(ic);
        if (isResponseOK())
        {
            // parse reads from the same ic that super.readObject has already read the status from.
            this.parse(ic, new DataHandler());
        }
        else
        {
            this.responseMessage = this.getContent((ContentConnection)ic);
        }
        return this.responseCode;
    }

    class DataHandler extends DefaultHandler
    {
        StringBuffer value = new StringBuffer();

        public void characters(char  ch[], int start, int length) throws SAXException {
            value.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Each flag is true only for the text true, compared without case; a repeated element
            // overwrites the earlier value.
            if ("isActive".equalsIgnoreCase(localName))
                actived = value.toString().equalsIgnoreCase("true");
            else if ("ringSplash".equalsIgnoreCase(localName))
                ringSplash = value.toString().equalsIgnoreCase("true");

        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Without this reset, text between tags would build up and spoil the next value read.
            if (value.length() > 0)
            {
                value.delete(0, value.length());
            }
        }
    }

    public boolean actived() {
        return actived;
    }

    public boolean ringSplash() {
        return ringSplash;
    }

}
