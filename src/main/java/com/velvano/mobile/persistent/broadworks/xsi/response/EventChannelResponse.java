/*
 * Reads an event channel reply. After the status is read, a good status makes readObject parse the
 * connection again and again until parse returns false, and then marks the owning command as
 * sent-finished. The handler records which of Channel or Event was opened last and takes channelId
 * and expires only while that is Channel. Any other status stores the body text as the response
 * message.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.broadworks.xsi.command.EventChannelCommand;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventChannelResponse extends XSIResponse {
    /**
     * 0 until a Channel or Event start tag, then 2 or 3. It is a response field, so it carries
     * across the handlers of the repeated parses.
     */
    private int type = 0;
    private String channelId = null;
    /**
     * Kept as an Integer so that null marks that no expires element has been read.
     */
    private Integer expires = null;
    private EventChannelCommand command = null;
    public EventChannelResponse(int commandCode, EventChannelCommand cmd) {
        super(commandCode);
        command = cmd;
    }

    public int readObject(InputConnection ic) throws IOException {
        // The status returned here is ignored; the result comes from getResponseCode at the end.
        super.readObject(ic);
        // Each pass gets a new handler, but the results land in response fields, so later passes
        // can overwrite channelId and expires. readObject does not return until a parse returns
        // false.
        if (this.isResponseOK()) {
            while (this.parse(ic, new DataHandler()));
            command.setSentFinished(true);
            Utils.w("EventChannelResponse.readObject finish!!!");
        } else {
            this.responseMessage = this.getContent((ContentConnection) ic);
        }

        return this.getResponseCode();
    }

    class DataHandler extends DefaultHandler {
        StringBuffer value = new StringBuffer();

        public void characters(char ch[], int start, int length) throws SAXException {
            value.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            // type 2: inside a Channel element, type 3: inside an Event element
            if (type == 2) {
                // Taken only after the latest Channel start tag and before any Event start tag.
                // Integer.valueOf throws NumberFormatException if the expires text is not a plain
                // decimal integer, including when it has surrounding whitespace.
                if ("channelId".equalsIgnoreCase(localName))
                    channelId = value.toString();
                else if ("expires".equalsIgnoreCase(localName))
                    expires = Integer.valueOf(value.toString());
            } else if (type == 3) {
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (value.length() > 0) {
                value.delete(0, value.length());
            }
            // End tags never reset type, so it stays 2 or 3 for all later elements until the other
            // start tag appears.
            if ("Channel".equalsIgnoreCase(localName)) {
                type = 2;
            } else if ("Event".equalsIgnoreCase(localName)) {
                type = 3;
            }
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public int getExpires() {
        // Returns -1 when no expires element was read under Channel; for example, the text 3600
        // gives 3600.
        return expires != null ? expires.intValue() : -1;
    }
}
