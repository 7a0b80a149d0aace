/*
 * Reads the activity table from an XSI reply by handing status reading and XML parsing to an
 * XSIResponse built with the same command code, and fills the inherited activities array. On a
 * good status the body is parsed by DataHandler. On any other status the body text becomes the
 * response message. DataHandler puts CommPilotExpress.None in slot 0 and adds one entry for each
 * later direct child of the root.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActivityTableResponse extends  com.velvano.mobile.persistent.net.bean.response.ActivityTableResponse {
    /**
     * Reads the status and runs the parse; isResponseOK reports this object's result.
     */
    private XSIResponse xsiResp = null;
    public ActivityTableResponse(int cmdCode) {
        super(cmdCode);
        xsiResp = new XSIResponse(commandCode);
    }

    public int readObject(InputConnection ic) throws IOException {
        responseCode = xsiResp.readObject(ic);
        if (isResponseOK()) {
            xsiResp.parse(ic, new DataHandler());
        } else {
            // ic must also be a ContentConnection on this path, or the cast throws.
            responseMessage = xsiResp.getContent((ContentConnection) ic);
        }

        return responseCode;
    }

    public boolean isResponseOK() {
        return xsiResp.isResponseOK();
    }

    class DataHandler extends DefaultHandler {
        String  profile;
        StringBuffer value = new StringBuffer();
        /**
         * Nesting level: 1 inside the root, 2 inside a child of the root.
         */
        int depth = 0;
        int index = 0;

        public void characters(char  ch[], int start, int length) throws SAXException {
            value.append(ch, start, length);
        }

        /**
         * depth is decremented before the test, so 1 means a direct child of the root just closed.
         * For example, children profile, busy and unavailable give a profile text and activities
         * None, fromString(busy), fromString(unavailable), null, null. Any non-profile children
         * after the fourth are dropped.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            depth--;
            if (depth == 1) {
                if ("profile".equalsIgnoreCase(localName))
                    profile = value.toString();
                else if (index <5)
                    activities[index++] = CommPilotExpress.fromString(localName);
            }
        }

        public void startDocument() throws SAXException {
            // Runs once per parse; a new handler per readObject means index starts at 0 here.
            activities = new ActivityTable.Activity[5];
            activities[index++] = CommPilotExpress.None;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            depth++;
            if (value.length() > 0)
            {
                value.delete(0, value.length());
            }
        }
    }
}
