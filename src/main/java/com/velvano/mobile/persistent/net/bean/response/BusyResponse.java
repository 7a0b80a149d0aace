/*
 * Holds the busy-handling settings from a reply: two ints, a string and an int, read in that order
 * by readBody and returned by the four getters.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;

public class BusyResponse extends SimpleResponse {

    private int nWaitType;
    private int nRingDownAction;
    private String nDestNum;
    private int nDestID;

    public BusyResponse(int commandCode) {
        super(commandCode);
    }

    /**
     * The reads must stay in this order, since the fields follow each other on the stream with no
     * tags. Until this runs, the ints are 0 and the string is null.
     */
    public void readBody(DataInputStream dataInputStream) throws IOException {
        nWaitType = dataInputStream.readInt();
        nRingDownAction = dataInputStream.readInt();
        nDestNum = EntryHelper.readString(dataInputStream);
        nDestID = dataInputStream.readInt();
    }

    public int getWaitType() {
        return nWaitType;
    }

    public int getAction() {
        return nRingDownAction;
    }

    public String getDestNum() {
        return nDestNum;
    }

    public int getDestID() {
        return nDestID;
    }
}
