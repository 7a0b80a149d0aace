/*
 * Defines the contract between the model and the UI layer. It holds integer message codes, Intent
 * extra keys for a data type and two parameters, and the event methods a monitor must provide.
 * Implementations turn each event into a sendMessage call with a code, an optional payload and two
 * int arguments.
 */
package com.velvano.mobile.model.listener;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallEvent;

public interface IMsgMonitor {
    /**
     * Key for the Intent extra holding the launch data type, which is sometimes a MSG code such as
     * MSG_NUMBER_READY and sometimes a plain number.
     */
    public static final String EXTRA_DATA_TYPE = "ExtraDataType";
    
    /**
     * Codes become Message.what in AmpMsgMonitor.sendMessage; they are not contiguous, since 1, 4
     * and 11 are absent.
     */
    public static final int MSG_LOGON_INFO = 0;
    public static final int MSG_SECOND_TASK = 2;
    public static final int MSG_CALL_EVENT = 3;
    public static final int MSG_NUMBER_READY = 5;
    public static final int MSG_LINEINFO_CHG = 6;
    public static final int MSG_MOBILETRK_OFFHOOK = 7;
    public static final int MSG_RESET_TITLE = 8;
    public static final int MSG_GPHONE_CALL_STCHG = 9;
    public static final int MSG_MediaPlayer = 10;
    public static final int MSG_VM_UPDATE = 12;    
    public static final int MSG_EXT_INFO = 13;
    public static final int MSG_MediaRecord = 14;
    public static final int MSG_CALLING_DIALOG = 15;
    public static final int MSG_VR_EVENT = 16;
    public static final int MSG_RELOCATE = 17;
    public static final int MSG_GPHONE_DATA_STCHG = 18;
    public static final int MSG_CALL_HISTORY = 19;
    public static final int MSG_RETURN_AFTER_ENDCALL = 20;
    public static final int MSG_GOTO_VM_VIEW = 21;
    public static final int MSG_GOTO_CALLING_VIEW = 22;
    public static final int MSG_IPTALK_STATE_CHG = 23;
    public static final int MSG_PROXIMITY_CHG = 24;  
    public static final int MSG_PRESENCE_CHG = 25;  
    public static final int MSG_IM_ARRRIVED = 26;  
    public static final int MSG_RESPONSE_NOTIFICATION = 27;
    public static final int MSG_PHONE_BT_STCHG = 28;
    public static final int MSG_IPTALK_RESPONSE = 29;
    
    /**
     * Values for lineInfoType; AMsgMonitor forwards it unchanged as the first int argument of
     * MSG_LINEINFO_CHG.
     */
    public static final int LineInfo_Activity = 0;
    public static final int LineInfo_Add = 1;
    public static final int LineInfo_Remove = 2;
    public static final int LineInfo_other = 3;
    
    /**
     * Keys for the two Intent parameters; AmpMsgMonitor puts a number string in the first and a
     * tab index in the second.
     */
    public static final String EXTRA_DATA_PARM1 = "ExtraDataParm1";
    public static final String EXTRA_DATA_PARM2 = "ExtraDataParm2";
        
    public void sendVoiceMailMessage();
    public void sendVoiceRecordEvent();
    public void sendRelocateEvent();
    /**
     * In AmpMsgMonitor, openDialog true also brings up CallingView, while false only sends
     * MSG_CALL_EVENT.
     */
    public void sendCallEvent(CallEvent event, boolean openDialog);
    public void sendFavoriteStateEvent(CLID line, int state);
    public void sendCallHistoryEvent();
    public void sendNumberReadyEvent(String number);
    public void sendLineInfoEvent(int lineInfoType, CLID line);
    public void sendResponseNotification(int group, int id);
    
    /**
     * Every event method in AMsgMonitor ends here; p1 and p2 become Message.arg1 and arg2 in
     * AmpMsgMonitor.
     */
    void sendMessage(int msg, Object data, int p1, int p2);
}
