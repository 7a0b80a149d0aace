/*
 * Handles the two-button confirmation dialogs for transfer, conference and call-mode choices by
 * mapping a positive or negative press to a call-manager action chosen by the dialog's type code.
 * The static show methods create an AlertDialog, attach one listener of the matching type to its
 * buttons and show it. Warning and debug dialogs pass a null call manager, which is safe because
 * their types match no case in either button handler. Every type except WAIT_LOGOFF dismisses its
 * dialog after a press.
 */
package com.velvano.mobile.view.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.view.ATGNListActivity;

public class ConfirmListener implements DialogInterface.OnClickListener {

	private int confirmType = -1;

	AlertDialog alertDlg;
	ICallManager callManager;
	Activity activity;
	
	public ConfirmListener(Activity act, AlertDialog dlg, int nType, ICallManager cm) {
		confirmType = nType;
		alertDlg = dlg;
		callManager = cm;
		activity = act;
	}
	
	/**
	 * Neutral or other button values run no action, but they still go through the dismiss step.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onButton1();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			onButton2();
		}
		
		// WAIT_LOGOFF dialogs stay open after a press; all others dismiss the stored dialog.
		if(confirmType != WAIT_LOGOFF)
			alertDlg.dismiss();
	}
    
	/**
	 * The positive button advances a transfer or conference, or places the call chosen in
	 * askMakeCallType through the server. An ATGNListActivity host handles that call itself with
	 * false as its second argument; otherwise the app's call manager places it.
	 */
	public void onButton1() {
		switch(confirmType) {
			case XFER_CALL_DEST:
				callManager.callTransferDest();
				break;
			case XFER_FINISH:
				callManager.finishTransfer();
				break;
			case CONF_ADD_MEMEBER:
				callManager.addConferenceMember();
				break;
			case CONF_FINISH:
				callManager.finishConference();
				break;
			case ASK_CALL_TYPE:
				CLID calledNum = AndroidApp.instance().getCallManager().getDestLine();
				if(activity != null && activity instanceof ATGNListActivity) {
					((ATGNListActivity)activity).startMakingCallViaServer(calledNum, false);
				} else {
					AndroidApp.instance().getCallManager().startMakingCallViaServer(calledNum);
				}
				break;
		}
	}
	
	/**
	 * The negative button abandons the pending transfer or conference, or places a direct personal
	 * call to the stored destination.
	 */
	public void onButton2() {
		switch (confirmType) {
		case XFER_CALL_DEST:
			callManager.giveupTransfer();
			break;
		case XFER_FINISH:
			callManager.giveupTransfer();
			break;
		case CONF_ADD_MEMEBER:
			callManager.giveupConference(true);
			break;
		case CONF_FINISH:
			callManager.giveupConference(true);
			break;
		case ASK_CALL_TYPE:
			CLID calledNum = AndroidApp.instance().getCallManager().getDestLine();
			AndroidApp.instance().getCallManager().startMakingPersonalCall(calledNum);
			break;
		}
	}

	/**
	 * The message becomes the title; setButton is the positive OK and setButton2 the negative
	 * Cancel, both routed to one listener.
	 */
	public static void showAlertDialog(Activity activity, int type,
			String message, ICallManager callManager) {
		String okText = ViewUtil.getString(activity, R.string.button_ok);
		String cancelText = ViewUtil.getString(activity, R.string.button_cancel);
		
		AlertDialog alertDlg = (new AlertDialog.Builder(activity)).create();
		ConfirmListener confirmListener = new ConfirmListener(activity, alertDlg, type, callManager);
		alertDlg.setTitle(message);

		alertDlg.setButton(okText, confirmListener);
		alertDlg.setButton2(cancelText, confirmListener);

		alertDlg.show();
	}
	
	/**
	 * Type codes 0 to 6 count up in order; DEBUG_INFO stands apart at 11.
	 */
	public static final int XFER_CALL_DEST = 0;

	public static final int XFER_FINISH = XFER_CALL_DEST + 1;	

	public static final int CONF_ADD_MEMEBER = XFER_FINISH + 1;
	
	public static final int CONF_FINISH = CONF_ADD_MEMEBER + 1;

	public static final int ASK_CALL_TYPE = CONF_FINISH + 1;
		
	
	public static final int WARNING_MESSAGE = ASK_CALL_TYPE + 1;
	
	public static final int WAIT_LOGOFF = WARNING_MESSAGE + 1;	

	public static final int DEBUG_INFO = 11;	
	
	/**
	 * The destination is stored first because both button handlers read it back with
	 * getDestLine().
	 */
	public static void askMakeCallType(Activity activity, CLID calledNum) {
		AndroidApp.instance().getCallManager().setDestLine(calledNum);
		String okText = ViewUtil.getString(activity, R.string.call_button_via_server);
		String cancelText = ViewUtil.getString(activity, R.string.call_button_direct);
		String message = ViewUtil.getString(activity, R.string.call_msg_select_mode);
				
		AlertDialog alertDlg = (new AlertDialog.Builder(activity)).create();
		alertDlg.setTitle(message + " " + calledNum.getAddress());
		
		ConfirmListener confirmListener = new ConfirmListener(activity, alertDlg, ASK_CALL_TYPE, AndroidApp.instance().getCallManager());
		
		alertDlg.setButton(okText, confirmListener);
		alertDlg.setButton2(cancelText, confirmListener);
		
		alertDlg.show();
		
	}
	
	public static void showWarningDialog(Activity activity, int message) {
		showWarningDialog(activity, message, null);
	}
	
	public static void showWarningDialog(Activity activity, int message, 
			android.content.DialogInterface.OnClickListener listener) {
		String okText = ViewUtil.getString(activity, R.string.button_ok);

		AlertDialog alertDlg = (new AlertDialog.Builder(activity)).create();
		// A caller-supplied listener replaces ConfirmListener; the default WARNING_MESSAGE
		// listener runs no action.
		if(listener == null) {
			listener = new ConfirmListener(activity, alertDlg, WARNING_MESSAGE, null);
		}
		
		alertDlg.setTitle(R.string.warn_dialog_title);
		alertDlg.setMessage(activity.getString(message));
		alertDlg.setButton(okText, listener);
		
		alertDlg.show();
	}

	public static void showDebugInfo(Activity activity, String message) {
		String okText = ViewUtil.getString(activity, R.string.button_ok);
		
		AlertDialog alertDlg = (new AlertDialog.Builder(activity)).create();
		ConfirmListener confirmListener = new ConfirmListener(activity, alertDlg, DEBUG_INFO, null);
		
		alertDlg.setTitle(message);
		alertDlg.setButton(okText, confirmListener);
		alertDlg.show();
	}
	
	
}
