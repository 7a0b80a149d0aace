/*
 * Reads a single operator number string from the reply body.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;

public class OperatorNumberResponse extends SimpleResponse {
    
    private String operatorNumber;

    public OperatorNumberResponse(int cmdCode) {
        super(cmdCode);
    }

    protected void readBody(DataInputStream dis) throws IOException {
        // Until this runs, getOperatorNumber returns null.
        operatorNumber = EntryHelper.readString(dis);
    }
    
    public String getOperatorNumber() {
        return operatorNumber;
    }
}
