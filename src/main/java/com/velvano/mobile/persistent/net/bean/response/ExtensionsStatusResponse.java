/*
 * Reads a batch of extension status updates. Each record holds a user ID, an address, agent state
 * and activity bytes and a line state int. Each one is wrapped in an ExtensionStatusImp over a new
 * CLID, in wire order.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.ExtensionStatusImp;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ExtensionsStatusResponse extends SimpleResponse {

    private Vector statusList;

    public ExtensionsStatusResponse() {
        // This reply always uses command code 3, so the constructor takes no argument.
        super(3);
    }

    public void readBody(DataInputStream dataInputStream) throws IOException {
        int size = dataInputStream.readInt();
        // With a count of zero or less no Vector is created, and getStatusList returns null. Each
        // record takes 14 bytes: 4 + 4 + 1 + 1 + 4.
        if (size > 0) {
            statusList = new Vector();
            for (int n = 0; n < size; n++) {
                CLID ext = new CLID();
                ext.setUserId(new Integer(dataInputStream.readInt()));
                ext.setAddress(Integer.toString(dataInputStream.readInt()));
                byte agentState = dataInputStream.readByte();
                byte agentActivity = dataInputStream.readByte();
                int LineState = dataInputStream.readInt();

                ExtensionStatusImp status = new ExtensionStatusImp(ext, agentState, agentActivity, LineState);
                statusList.addElement(status);
            }
        }
    }

    public Vector getStatusList() {
        return statusList;
    }
}
