/*
 * Base for monitors that turn application events into numbered messages. Each convenience method
 * maps one event onto sendMessage with a code from IMsgMonitor, an optional payload and two int
 * arguments. Subclasses supply sendMessage, isShown, startCallingView and the remaining
 * IMsgMonitor methods, and so decide where messages go.
 */
package com.velvano.mobile.model.listener;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.platform.MobileApp;

public abstract class AMsgMonitor implements IMsgMonitor {
	private MobileApp _app;
	
	protected AMsgMonitor(MobileApp app) {
		_app = app;
	}
	
	protected MobileApp app() { return _app; }
	
    public void sendCallStateChangeEvent(int state) {
    	sendMessage(MSG_GPHONE_CALL_STCHG, null, state, 0);
    }
    
    public void sendDataStateChangeEvent(int state) {
    	sendMessage(MSG_GPHONE_DATA_STCHG, null, state, 0);
    }
    
    public void sendLogonMessage(int steps, int status, Object detail) {
    	// Steps go in the first int argument and status in the second, with detail as the payload.
    	sendMessage(MSG_LOGON_INFO, detail, steps, status);
    }
    
    @Override
    public void sendLineInfoEvent(int lineInfoType, CLID line) {
    	sendMessage(MSG_LINEINFO_CHG, line, lineInfoType, 0);
    }
    
    public void sendIPTalkStateChangeEvent() {
    	sendMessage(MSG_IPTALK_STATE_CHG, null, 0, 0);
    }
    
    @Override
    public void sendFavoriteStateEvent(CLID line, int state) {
    	// Shares MSG_LINEINFO_CHG with sendLineInfoEvent, putting state where the line info type
    	// would go, so the code alone cannot tell the two apart.
    	sendMessage(MSG_LINEINFO_CHG, line, state, 0);    	
    }
    
    public void sendPresenceChangeEvent() {
    	sendMessage(MSG_PRESENCE_CHG, null, 0, 0);        	
    }
    
    public void sendIMArrivedEvent(String info) {
    	sendMessage(MSG_IM_ARRRIVED, info, 0, 0);        		
    }
    
    @Override
    public void sendResponseNotification(int group, int id) {
    	sendMessage(MSG_RESPONSE_NOTIFICATION, null, group, id);    	    	    	
    }
    
    public void sendIPTalkResp(String xmlResp, int rcode) {
    	sendMessage(MSG_IPTALK_RESPONSE, xmlResp, 0, rcode);
    }

    public abstract boolean isShown();
    public abstract void startCallingView(int tabIndex, String number);

}
