/*
 * Holds the ring-no-answer settings from a reply: an enable byte, a ring-down action int, a
 * destination number string and a destination ID int, read in that order.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;

public class RnaResponse extends SimpleResponse {

    private byte bEnable;
    private int nRingDownAction;
    private String nDestNum;
    private int nDestID;

    public RnaResponse(int commandCode) {
        super(commandCode);
    }

    public void readBody(DataInputStream dataInputStream) throws IOException {
        // The first field is one byte, unlike the int that starts the similar busy and forward
        // replies, so these layouts cannot share a reader.
        bEnable = dataInputStream.readByte();
        nRingDownAction = dataInputStream.readInt();
        nDestNum = EntryHelper.readString(dataInputStream);
        nDestID = dataInputStream.readInt();
    }

    public byte getEnable() {
        return bEnable;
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
