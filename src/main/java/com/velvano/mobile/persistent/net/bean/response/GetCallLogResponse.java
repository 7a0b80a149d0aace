package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.CallHistory;
import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * this is the command for get call history.
 * the cookie returned by this response object is the latest start time of the call history items.
 */
public class GetCallLogResponse extends SimpleResponse {
    protected Vector newList;
    protected Object _cookie;

    public GetCallLogResponse(int commandCode) {
        super(commandCode);
    }

    /**
     * A count of zero or less leaves both the list and the cookie null.
     */
    public void readBody(DataInputStream dataInputStream) throws IOException {
        int size = dataInputStream.readInt();
        int mLastTime = 0;
        if (size > 0) {
            newList = new Vector();
            for (int i = 0; i < size; ++i) {
                // The item takes its position in the response as its index, so dropped items leave
                // gaps in the numbering.
                CallHistory histItem = new CallHistory(i);
                histItem.setCallDirection(dataInputStream.readInt());
                histItem.setNumber(EntryHelper.readString(dataInputStream));
                histItem.setFormattedName(EntryHelper.readString(dataInputStream));
                // All fields are read before the number check, so a dropped item still keeps the
                // stream aligned.
                histItem.setStartTime(dataInputStream.readInt());
                histItem.setCallCount(dataInputStream.readInt());

                // don't add the item if it has no number.
                if ((histItem.getNumber() != null) && (histItem.getNumber().length() > 0)) {
                    newList.addElement(histItem);
                    // The cookie tracks the newest start time among kept items only. For example,
                    // start times 100, 250 and 180 give 250.
                    if (histItem.getStartTime() > mLastTime) {
                        mLastTime = histItem.getStartTime();
                    }
                }
            }
            
            // If every item was dropped, the cookie is 0 rather than null.
            _cookie = new Integer(mLastTime);
        }
    }

    public Vector getCallHistory() {
        return newList;
    }

    public Object getCookie() {
        return _cookie;
    }    
}
