/*
 * Decodes a logon reply: a client ID and a second result code (realRet). Three known realRet
 * values are turned into local response codes. The status checks test either realRet or the header
 * response code. The redirect getters return fixed values, and nothing in this class assigns
 * portal or callPath.
 */
package com.velvano.mobile.persistent.net.bean.response;

import java.io.DataInputStream;
import java.io.IOException;

public class LogonResponse extends SimpleResponse {
    public static final String CALL_PATH_VOIP_ONLY = "VOIPOnly";
    public static final String CALL_PATH_CELLULAR_ONLY = "CellularOnly";
    public static final String CALL_PATH_AUTO_DETECT = "AutoDetect";
    public static final String CALL_PATH_USER_DECIDE = "UserDecide";

    protected Object clientID = null;
    protected String portal;
    protected String callPath;
    /**
     * The body's own result code, kept apart from the header response code so that
     * isInvalidPassword, isInvalidMobileNumber and isInvalidLicense do not depend on the remapping
     * below.
     */
    private int realRet = 0;

    public LogonResponse(int cmdCode) {
        super(cmdCode);
    }

    public boolean isRedirected() {
        return false;
    }
    
    public String getRedirectedServer() {
        return "";
    }
    
    public String getRedirectedVmGateway() {
        return "";
    }

    public Object getClientID() {
        return clientID;
    }

    public String getPortal() {
        return portal;
    }

    public void readBody(DataInputStream dataInputStream) throws IOException {
        clientID = new Integer(dataInputStream.readInt());
        realRet = dataInputStream.readInt();
        
        // Overwrites the header code read by readObject. readObject returns responseCode after
        // readBody, so callers receive 9, 10 or 11 for these results, and isResponseOK becomes
        // false. Any other realRet leaves the header code unchanged.
        if ( realRet == 3004) {
            // invalid password.            
            responseCode = 9;            
        }
        else if ( realRet ==  3131) {
            // invalid phone number 
            responseCode = 10;
        }
        else if ( realRet == 3077) {
            // invalid license.
            responseCode = 11;
        }
    }

    public String getCallPath() {
        return callPath;
    }

    public boolean isUnauthorized() {
        return false;
    }

    public boolean isInvalidUser() {
        return false;
    }

    public boolean isInvalidExt() {
        // Compares against the header response code, not realRet. The same goes for isInvalidPort
        // and isVersionMismatch.
        return getResponseCode() == 6;
    }

    public boolean isInvalidPassword() {
        return realRet == 3004;
    }

    public boolean isInvalidPort() {
        return getResponseCode() == 7;
    }

    public boolean isVersionMismatch() {
        return getResponseCode() == 4;
    }

    public boolean isInvalidMobileNumber() {
        return realRet == 3131;
    }

    public boolean isInvalidLicense() {
        return realRet == 3077;
    }
}
