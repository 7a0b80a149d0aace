/*
 * Reply that reads only the status, since readBody is not overridden. Nothing here assigns
 * _callList, so getCallList returns null unless a subclass stores a list.
 */
package com.velvano.mobile.persistent.net.bean.response;

import java.util.Vector;

public class UpdateCallListResponse extends SimpleResponse {
    protected Vector _callList;
    
    public UpdateCallListResponse(int commandCode) {
        super(commandCode);
    }

    public Vector getCallList() {
        return _callList;
    }    
}
