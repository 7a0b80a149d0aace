/*
 * Base class for HTTP-backed responses: readObject takes the status code from an HttpConnection
 * and keeps it in responseCode, isResponseOK tests that code against the 2xx range, and getContent
 * reads a plain-text body into responseMessage.
 */
package com.velvano.mobile.persistent;

import com.velvano.mobile.model.helper.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public abstract class HTTPResponse extends MaxResponse {

    public HTTPResponse(int commandCode) {
        super(commandCode);
    }

    public int readObject(InputStream dis) throws IOException {
        // Reads nothing from a bare stream and reports 0.
        return 0;
    }

    public int readObject(InputConnection ic) throws IOException {
        int responseCode;

        if (ic instanceof HttpConnection) {
            HttpConnection hc = (HttpConnection) ic;
            // Stored in the inherited field as well as returned, so isResponseOK later judges this
            // same code; for example, 204 passes and 304 fails.
            this.responseCode = responseCode = hc.getResponseCode();
        } else {
            Utils.w("the connection of command " + getCommandCode() + " is not HttpConnection");
            // -1 lies outside 200..299, so a non-HTTP connection always reads as not OK.
            this.responseCode = responseCode = -1;
        }

        return responseCode;
    }

    /**
     * Assume that http response code 2xx is success.
     */
    public boolean isResponseOK() {
        return (responseCode >= 200) && (responseCode < 300);
    }

    /**
     * Get non-xml body
     */
    protected String getContent(ContentConnection cc) {
        InputStream is = null;

        try {
            is = cc.openInputStream();
            // A null stream yields an empty string and leaves responseMessage unchanged.
            if (is == null)
                return "";

            InputStreamReader r = new InputStreamReader(is);

            // the length is -1 when unknown
            StringBuffer buff = new StringBuffer(Math.max(0, (int) cc.getLength()));
            // Reads one char at a time until end of stream, decoding with the platform default
            // charset because the reader is built without one.
            for (; ; ) {
                int c = r.read();
                if (c == -1)
                    break;
                buff.append((char) c);
            }
            responseMessage = buff.toString();
        } catch (Throwable e) {
            Utils.e("Exception for HTTPResponse read non-xml body", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Utils.e("Exception for HTTPResponse close non-xml body", e);
                }
            }
        }

        // If reading threw, this returns the earlier responseMessage value.
        return responseMessage;
    }
}
