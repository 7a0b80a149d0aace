/*
 * Base reply that reads a leading int status into responseCode and then lets subclasses decode the
 * rest through readBody. Status 0 means success. Negative constants mark local failures.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.persistent.net.base.AmpResponse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

public class SimpleResponse extends AmpResponse {
    public static final int OK = 0;
    public static final int RSP_FAILED = 1;
    public static final int INVALID_PARAM = 2;
    public static final int WAIT_RSP_TIMEOUT = 3000;

    // negative codes are local failures.
    public static final int FAIL_EXCEIPTION = -1;
    public static final int FAIL_NETIO      = -2;
    public static final int FAIL_SEND_COMMAND = -3;
    public static final int FAIL_GET_RESPONSE = -4;
    
    public SimpleResponse(int commandCode) {
        super(commandCode);
    }

    public boolean isResponseOK() {
        return getResponseCode() == OK;
    }

    /**
     * Reads nothing from the connection and always reports 0.
     */
    public int readObject(InputConnection connection)
        throws IOException {
        // nothing to do.
        return 0;
    }

    public int readObject(InputStream is) throws IOException {
        // The stream must really be a DataInputStream. Any other InputStream makes the cast throw
        // ClassCastException.
        return readObject((DataInputStream) is);
    }
    /**
     * Final, so every subclass reads the status int before its body. readBody can therefore check
     * the status through getResponseCode, and may change responseCode before it is returned.
     */
    public final int readObject(DataInputStream dis) throws IOException {
        responseCode = dis.readInt();
        readBody(dis);
        return responseCode;
    }

    /**
     * Empty by default, so a reply with only a status needs no override.
     */
    protected void readBody(DataInputStream dis) throws IOException {}
}
