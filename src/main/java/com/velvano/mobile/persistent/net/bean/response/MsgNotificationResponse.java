/*
 * Reads the outcall and answer-detection settings of a message notification into one
 * MsgNotification. It is created with the response, so getMsgNotify never returns null.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.MsgNotification;
import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;

public class MsgNotificationResponse extends SimpleResponse {
    /**
     * One object per response. A second readBody on the same instance overwrites this object's
     * fields rather than making a new one.
     */
    private MsgNotification ntf = new MsgNotification();
    
    public MsgNotificationResponse(int commandCode) {
        super(commandCode);
    }

    protected void readBody(DataInputStream dataInputStream) throws IOException {
        // The wire layout is: int method, byte type, string trunk access code, then six bytes
        // (window, begin hour, end hour, begin minute, end minute, detection type), then a delay
        // byte, two ints, and the phone number string. The order must match exactly.
        ntf.setOutcallMethod( dataInputStream.readInt());
        ntf.setOutcallType( dataInputStream.readByte());
        ntf.setOutcallTrunkAccessCode( EntryHelper.readString(dataInputStream));
        ntf.setOutcallWindow( dataInputStream.readByte());        
        ntf.setOutcallWindowBeginHr( dataInputStream.readByte());
        ntf.setOutcallWindowEndHr( dataInputStream.readByte());
        ntf.setOutcallWindowBeginMin( dataInputStream.readByte());        
        ntf.setOutcallWindowEndMin( dataInputStream.readByte());
        ntf.setAnswerDetectionType( dataInputStream.readByte());        
        ntf.setAnswerDetectionDelay( dataInputStream.readByte());
        ntf.setAnswerDetectionPagerToneDuration( dataInputStream.readInt());
        ntf.setAnswerDetectionPagerToneDelay( dataInputStream.readInt());
        ntf.setOutcallPhoneNumber( EntryHelper.readString(dataInputStream));
    }
    
    public MsgNotification getMsgNotify() {
        return ntf;
    }
}
