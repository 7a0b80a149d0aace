/*
 * Reads a server version string and a client version string for command code 1000. Both start as
 * the local app version, so the getters return that version if no body is read.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class GetServerVersionResponse extends SimpleResponse {
    protected String serverVer;
    protected String clientVer;

    public GetServerVersionResponse() {
        super(1000);
        // Seeds both fields with the local version, so neither getter returns null before readBody
        // replaces them.
        serverVer = clientVer = MobileApp.instance().getAppVersion(null);
    }

    public void readBody(DataInputStream dataInputStream) throws IOException {
        serverVer = EntryHelper.readString(dataInputStream);
        clientVer = EntryHelper.readString(dataInputStream);
    }

    public String getServerVersion() {
        return serverVer;
    }

    public String getClientVersion() {
        return clientVer;
    }
}
