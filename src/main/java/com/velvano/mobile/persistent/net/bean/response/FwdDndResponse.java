/*
 * Holds the forward or do-not-disturb settings from a reply: a feature flag, a ring-down action, a
 * destination number string and a destination ID, read in that order.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;

public class FwdDndResponse extends SimpleResponse {
    
    private int nFeatureFlag    = 0;    
    private int nRingDownAction = 0;
    private String sDestNumber;    
    private int nDestID         = 0;        

    public FwdDndResponse(int commandCode) {
        super(commandCode);
    }

    /**
     * Field order on the wire is int, int, string, int. Until this runs, the getters return 0 and
     * a null destination number.
     */
    public void readBody(DataInputStream dataInputStream) throws IOException {
        nFeatureFlag = dataInputStream.readInt();
        nRingDownAction = dataInputStream.readInt();
        sDestNumber = EntryHelper.readString(dataInputStream);
        nDestID = dataInputStream.readInt();
    }

    public int getFeatureFlag() {
        return nFeatureFlag;
    }
    
    public int getRingDownAction() {
        return nRingDownAction;
    }
    
    public String getDestNumber() {
       return sDestNumber;
    }
    
    public int getDestID() {
        return nDestID;
    }
}
