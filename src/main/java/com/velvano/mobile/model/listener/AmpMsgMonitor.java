/*
 * Delivers monitor messages on Android to whichever activity was last registered through
 * setCurrentActivity. When that activity implements IMsgHandler, each message is posted to its
 * handler as an android.os.Message. Several events are routed by the activity's type: the matching
 * view gets the message, while other activities either drop it or launch the handling view through
 * an Intent. When no activity is showing, call dialogs and startCallingView open CallingView in a
 * new task from the application context.
 */
package com.velvano.mobile.model.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Message;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.view.AltiClient;
import com.velvano.mobile.view.CallingView;
import com.velvano.mobile.view.ExtensionView;
import com.velvano.mobile.view.FavoritesView;
import com.velvano.mobile.view.HistoryView;
import com.velvano.mobile.view.LyncContactView;
import com.velvano.mobile.view.VoiceMailView;
import com.velvano.mobile.view.bean.IMsgHandler;

public class AmpMsgMonitor extends AMsgMonitor {
    /**
     * Last registered activity; every routing decision and every sendMessage delivery targets it.
     */
    private Activity currentActivity;
    
    boolean isShown = false;
    
    public AmpMsgMonitor(AndroidApp app) {
    	super(app);
    }
    
    @Override
    public AndroidApp app() {
    	return (AndroidApp)super.app();
    }
    
    public void setCurrentActivity(Activity current) {
    	// Passing null only clears isShown; currentActivity keeps the previous activity, so
    	// sendMessage can still deliver to it.
    	if ( current != null ) {
    		isShown = true;
    		currentActivity = current;
    		
    		// When the logon helper reports state 1, registering an activity triggers forceLogon.
    		if ( app().getLogonHelper() != null && app().getLogonHelper().getState() == 1 )
    			app().getLogonHelper().forceLogon();
    	}
    	else
    		isShown = false;
    }
    
    public Activity getCurrentActivity() {
    	return currentActivity;
    }
    
    @Override
    public boolean isShown() {
    	return isShown;
    }

	@Override
	public void sendRelocateEvent() {
		if ( currentActivity instanceof AltiClient ) {
			sendMessage(MSG_RELOCATE, null, 0, 0);
		}
		else if ( currentActivity != null ) {
			// Other activities bring AltiClient forward instead of receiving the message; with no
			// activity registered nothing happens.
			Intent i = new Intent(currentActivity, AltiClient.class);
			currentActivity.startActivityIfNeeded(i, 0);
		}
	}

	@Override
	public void sendVoiceMailMessage() {
		if ( currentActivity instanceof VoiceMailView ) {
			sendMessage(MSG_VM_UPDATE, null, 0, 0);
		}
	}

	@Override
	public void sendVoiceRecordEvent() {
		if ( currentActivity instanceof CallingView ) {
			sendMessage(MSG_VR_EVENT, null, 0, 0);			
		}
	}

	@Override
	public void sendCallEvent(CallEvent event, boolean gotoDialog) {
		if ( gotoDialog ) {
            if (isShown()) {
				if (currentActivity instanceof CallingView)
					sendMessage(MSG_CALL_EVENT, event, 0, 0);
				else {
					// The event itself is not put in the Intent. FLAG_ACTIVITY_CLEAR_TOP reuses an
					// existing CallingView in the task by finishing the activities above it.
					Intent i = new Intent(currentActivity, CallingView.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					currentActivity.startActivityIfNeeded(i, 0);
				}
			} else {
                // app is in the background: bring CallingView up in a new task
                Utils.i("Force open CallingView to show call dialog");
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The launch
                // is marked with data type 20, and the event is not passed along.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClass(app().context(), CallingView.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_FROM_BACKGROUND
                );
                i.putExtra(IMsgMonitor.EXTRA_DATA_TYPE, 20);
                // A failed launch is handed to Utils.e rather than thrown to the caller.
                try {
                    app().context().startActivity(i);
                } catch(ActivityNotFoundException e) {
                    Utils.e(e.getMessage(), e);
                }
			}
		}
		else {
			sendMessage(MSG_CALL_EVENT, event, 0, 0);
        }
	}
	
	/* for favorites etc. as current activity */
	@Override
	public void sendFavoriteStateEvent(CLID line, int state) {
		if ( currentActivity instanceof FavoritesView ) {
			// Favorites get the state as a call event of type 7 wrapped in MSG_CALL_EVENT, while
			// extension and Lync contact views get the line info message; any other activity gets
			// nothing.
			CallEvent event = new CallEvent(
					7, 
					line, 
					null, 
					CallState.getState(state));
			sendMessage(MSG_CALL_EVENT, event, 0, 0);						
		}
		else if ( currentActivity instanceof ExtensionView ) {
	    	sendMessage(MSG_LINEINFO_CHG, line, state, 0);    			
		}
		else if ( currentActivity instanceof LyncContactView ) {
	    	sendMessage(MSG_LINEINFO_CHG, line, state, 0);    						
		}
	}

	@Override
	public void sendCallHistoryEvent() {
		if ( currentActivity instanceof HistoryView )
			sendMessage(MSG_CALL_HISTORY, null, 0, 0);
	}

	@Override
	public void sendNumberReadyEvent(String number) {
		if ( currentActivity instanceof CallingView )
			sendMessage(MSG_NUMBER_READY, number, 0, 0);
		else {
			// When CallingView is not current, the number travels in the Intent extras under data
			// type MSG_NUMBER_READY, so the launched view receives it even though no message is
			// sent.
			Intent i = new Intent(currentActivity, CallingView.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra(IMsgMonitor.EXTRA_DATA_TYPE, IMsgMonitor.MSG_NUMBER_READY);
			i.putExtra(IMsgMonitor.EXTRA_DATA_PARM1, number);
			currentActivity.startActivityIfNeeded(i, 0);
		}
	}
	
	@Override
	public void startCallingView(int tabIndex, String num) {
		Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClass(app().context(), CallingView.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
    		    | Intent.FLAG_ACTIVITY_NEW_TASK
    		    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
    		    | Intent.FLAG_FROM_BACKGROUND
        		);
        // Data type 7, with the number and the tab index as the two parameters.
        i.putExtra(IMsgMonitor.EXTRA_DATA_TYPE, 7);
		i.putExtra(IMsgMonitor.EXTRA_DATA_PARM1, num);
		i.putExtra(IMsgMonitor.EXTRA_DATA_PARM2, tabIndex);
        try {
            app().context().startActivity(i);
        }
        catch (ActivityNotFoundException e) {
        	Utils.e(e.getMessage(), e);
        }
	}

	/* 
	 * Only delivered when the current activity can handle messages.
	 */
	@Override
	public void sendMessage(int msg, Object data, int p1, int p2) {
		// Messages are dropped without notice when the current activity is null or does not
		// implement IMsgHandler.
		if (currentActivity instanceof IMsgHandler) {
			final Message m = new Message();
			m.what = msg;
			m.obj = data;
			m.arg1 = p1;
			m.arg2 = p2;
			// Any failure from the handler is swallowed after a text with the message id is passed
			// to Utils.e, so callers never see it.
			try {
				IMsgHandler updatable = (IMsgHandler)currentActivity;
				updatable.getMsgHandler().sendMessage(m);
			} catch(Exception e) {
				Utils.e("AmpMsgMonitor: Exception in sendMessage, msgId=" + msg, null);
			}
		}
	}
}
