/*
 * Binds the call screen's buttons, labels and call list found in a CallingView, routes their
 * clicks back to that view, and sets which controls show and are enabled from the call manager's
 * state. initResource must run first, because it fills every view field and the listViewRes table
 * that the other methods read. refreshButtons takes the selected call's state, or the line state
 * when there is none, and lets one flag decide whether the touch controls or a warning text are
 * shown. It then calls refreshButton(MENU_CONFERENCE) to update the audio route button.
 * createCallMenus rebuilds the options menu, and the setCall* and setRowBgImage helpers fill one
 * call-list row from a CallingEntry.
 */
package com.velvano.mobile.view.bean;

import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.platform.MobileDevice;
import com.velvano.mobile.view.CallingView;

import java.util.HashMap;

public class CallingViewUtil {

	/**
	 * Item ids counting up from Menu.FIRST; createCallMenus uses them as both id and order, and
	 * refreshButton uses MENU_CONFERENCE as the key for updating the audio route button.
	 */
	public static final int MENU_HOLD = Menu.FIRST;
	public static final int MENU_TRANSFER = Menu.FIRST + 1;
	public static final int MENU_CONFERENCE = Menu.FIRST + 2;
	public static final int MENU_TOVM = Menu.FIRST + 3;
	
	public static final int MENU_SPEAKER = Menu.FIRST + 4;
	public static final int MENU_DIRECTORY = Menu.FIRST + 5;
	public static final int MENU_RECORD = Menu.FIRST + 6;
	public static final int MENU_MUTE = Menu.FIRST + 7;
	public static final int MENU_DIALPAD = Menu.FIRST + 8;
	public static final int MENU_HOME = Menu.FIRST + 9;
	public static final int MENU_BLUETOOTH = Menu.FIRST + 10;

	private CallingView callView;
	private ICallManager callManager;
	private MobileDevice deviceManager;
	
	private TextView mInfoText;
	private ListView mListCalls;
	
	private View mCallFooterLayout;
	private ImageButton mBtnAnswer;
	private TextView mTxvAnswer;
	
	private ImageButton mBtnHangup;
	private TextView mTxvHangup;

	private RelativeLayout mCallActionLayout;
	private ImageButton mBtnHold;
	private TextView mBtnHoldText;
	private ImageButton mBtnTransfer;
	private ImageButton mBtnConference;
	private TextView mTxvConference;
	private LinearLayout mFootbarLayout;
	
	private ImageButton mBtnAudioRT;
	private TextView mTxvAudioRT;
	private ImageButton mBtnRedial;
	
	private ImageButton mBtnDialPad;
	
	/**
	 * Maps a call state to its list-row icon and background; it stays null until initResource
	 * fills it, and states without an entry make callers fall back to defaults.
	 */
	private HashMap<CallState, CallStatusResource> listViewRes;
	
	public CallingViewUtil(CallingView view) {
		callView = view;
		callManager = AndroidApp.instance().getCallManager();
		deviceManager = AndroidApp.instance().device();
	}
	
	/**
	 * Pairs an icon id with a background id for one call state.
	 */
	private class CallStatusResource {
		private int iconId;
		private int bgId;
		
		// Row backgrounds are not used; the bg argument is ignored
		CallStatusResource(int icon, int bg) {
			iconId = icon;
			bgId = 0;
		}
		
		public int getIconId() {
			return iconId;
		}

		public int getBgId() {
			return bgId;
		}		
	}

	/**
	 * Looks up every control by id, so the CallingView's layout must already be set when this is
	 * called.
	 */
	public void initResource() {
		mCallActionLayout = (RelativeLayout) callView.findViewById(R.id.call_action_pad);
		mCallFooterLayout = callView.findViewById(R.id.call_footer);
		
		mBtnAnswer = (ImageButton) callView.findViewById(R.id.call_answer);
		mBtnHangup = (ImageButton) callView.findViewById(R.id.call_hang_up);
		mBtnHold = (ImageButton) callView.findViewById(R.id.call_hold);
		mBtnHoldText = (TextView) callView.findViewById(R.id.call_hold_text);
		mBtnTransfer = (ImageButton) callView.findViewById(R.id.call_transfer);
		mBtnConference = (ImageButton) callView.findViewById(R.id.call_conf);
		mTxvConference = (TextView) callView.findViewById(R.id.call_conf_text);
		mTxvHangup = (TextView) callView.findViewById(R.id.call_hang_up_text);
		mTxvAnswer = (TextView) callView.findViewById(R.id.call_answer_text);
		
		mBtnAudioRT = (ImageButton) callView.findViewById(R.id.call_speaker);
		mTxvAudioRT = (TextView) callView.findViewById(R.id.call_speaker_text);
		mBtnRedial = (ImageButton) callView.findViewById(R.id.call_redial);
		mBtnDialPad = (ImageButton) callView.findViewById(R.id.call_to_dialpad);
		
		mInfoText = (TextView) callView.findViewById(R.id.warn_info_text);
		mListCalls = (ListView) callView.findViewById(android.R.id.list);
		mFootbarLayout =(LinearLayout) callView.findViewById(R.id.footBar_Call);
		
		// All eight buttons report clicks to the CallingView itself, which tells them apart by
		// view.
		mBtnAnswer.setOnClickListener(callView);
		mBtnHangup.setOnClickListener(callView);
		mBtnHold.setOnClickListener(callView);
		mBtnTransfer.setOnClickListener(callView);
		mBtnConference.setOnClickListener(callView);
		mBtnAudioRT.setOnClickListener(callView);
		mBtnRedial.setOnClickListener(callView);
		mBtnDialPad.setOnClickListener(callView);
		
		// States with no entry here, such as IDLE, get null from get() and take the callers'
		// fallback icon or transparent background.
		listViewRes = new HashMap<CallState, CallStatusResource>(10);
		listViewRes.put(CallState.RING, new CallStatusResource(R.drawable.icon_connecting, R.drawable.row_ringing));
		listViewRes.put(CallState.RINGBACK, new CallStatusResource(R.drawable.icon_pending, R.drawable.row_pending));		
		listViewRes.put(CallState.CONNECTED, new CallStatusResource(R.drawable.icon_active, R.drawable.row_active));
		listViewRes.put(CallState.XFER_WAITFORONHOOK, new CallStatusResource(R.drawable.icon_active, R.drawable.row_active));		
		listViewRes.put(CallState.CONFERENCING, new CallStatusResource(R.drawable.icon_active, R.drawable.row_active));
		listViewRes.put(CallState.MEETME, new CallStatusResource(R.drawable.icon_active, R.drawable.row_active));
		listViewRes.put(CallState.HOLD, new CallStatusResource(R.drawable.icon_hold, R.drawable.row_hold));
		listViewRes.put(CallState.HOLDPENDING, new CallStatusResource(R.drawable.icon_pending, R.drawable.row_hold));
		listViewRes.put(CallState.HOLD_CONFERENCE, new CallStatusResource(R.drawable.icon_hold, R.drawable.row_hold));

	}

	/**
	 * True only when the view's touch-button flag is set and the call manager reports a data
	 * connection.
	 */
	private boolean isTouchButtonsShow() {
		return callView.isTouchButtonFlag() && callManager.isDataConnected();
	}
	
	/** Refresh the call screen buttons */
	public void refreshButtons() {

		// The warning text is the inverse of the button areas: shown exactly when the touch
		// controls are hidden.
		boolean isShowButtons = isTouchButtonsShow();
		
		mInfoText.setVisibility(isShowButtons ? View.GONE : View.VISIBLE);
		// Hidden buttons have two cases: no data connection gives red text, and the in-call form
		// lists the three FAC codes for transfer start, conference start and conference finish.
		// With data but no proximity sensor, the text is orange (ARGB 0xFFFF7F00). Otherwise the
		// previous text is left as is.
		if(mInfoText.getVisibility() == View.VISIBLE) {
			if (!callManager.isDataConnected()) {
				if(callManager.app().device().isInCall()) {
					mInfoText.setText(callView.getString(R.string.call_msg_data_unavailable_instruction, 
							callManager.getFACStartTransfer(),
							callManager.getFACStartConference(),
							callManager.getFACFinishConference()));
				} else {
					mInfoText.setText(R.string.call_msg_data_unavailable);
				}
				mInfoText.setTextColor(Color.RED);
			} else if(!callManager.app().device().hasProximitySensor()) {
				mInfoText.setTextColor(0xFFFF7F00);
				mInfoText.setText(R.string.call_msg_menu_protect);
			}
		}
		        
        // The selected call's status wins; the line state is used when there is no selected call
        // or its status is null.
        CallState currentCallState = null;
        CallingEntry call = callManager.getSelectedCall();
        if(call != null) {
        	currentCallState = call.getStatus();
        }
        if (currentCallState == null) {
        		currentCallState = callManager.getMyLineState();
        }
		
		mCallFooterLayout.setVisibility(isShowButtons ? View.VISIBLE : View.GONE);
		if (mCallFooterLayout.getVisibility() == View.VISIBLE) {
			// The answer button doubles as Retrieve when the selected call can be retrieved, and
			// is then always enabled.
			if(callManager.canRetrieve(call)) {
				mBtnAnswer.setEnabled(true);
				mTxvAnswer.setText(R.string.call_menu_retrieve);
			} else {
				mBtnAnswer.setEnabled(isShowButtons && (callManager.canAnswer()||!callManager.isDataConnected()));
				mTxvAnswer.setText(R.string.call_menu_answer);
			}
			
			// Label order for the red button: Cancel while a conference or transfer is being set
			// up, else Decline for a call that can be declined, else Hangup.
			if(callManager.isConferring() || callManager.isTransferring()) {
				mBtnHangup.setEnabled(isShowButtons);
				mTxvHangup.setText(R.string.call_menu_cancel);
			} else if (callManager.canDecline(call)) {
				mBtnHangup.setEnabled(isShowButtons);
				mTxvHangup.setText(R.string.call_menu_decline);
			} else {
				mBtnHangup.setEnabled(isShowButtons && (callManager.canHangup(call)||!callManager.isDataConnected()));
				mTxvHangup.setText(R.string.call_menu_hangup);
			}
		}
		
        mCallActionLayout.setVisibility(isShowButtons ? View.VISIBLE : View.GONE);
        if (mCallActionLayout.getVisibility()  == View.VISIBLE){
        	
        	// A held call or held conference turns the hold button into Unhold; states are
        	// compared by getValue().
        	if(currentCallState.getValue() == CallState.HOLD.getValue() || currentCallState.getValue() == CallState.HOLD_CONFERENCE.getValue()){
        		mBtnHoldText.setText(R.string.call_button_unhold);
        	}else{
        		mBtnHoldText.setText(R.string.call_button_hold);
        	}

        	// On hold with no conference in progress, the conference button offers Join instead of
        	// Conference.
        	if ((currentCallState.getValue() == CallState.HOLD.getValue() || currentCallState.getValue() == CallState.HOLD_CONFERENCE.getValue())
        			&& !callManager.isConferring()) {
        		mTxvConference.setText(R.string.call_button_join);
        	} else {
        		mTxvConference.setText(R.string.call_button_conference);
        	}

        	//Disable Dialpad button when during conference
        	if (currentCallState.getValue() == CallState.CONNECTED.getValue() && mBtnConference.isSelected()) {
        		mBtnDialPad.setEnabled(false);
        	} else {
        		mBtnDialPad.setEnabled(isShowButtons);
        	}

        	mBtnHold.setEnabled(isShowButtons && (callManager.canHold(call) || !callManager.isDataConnected()));
        	mBtnTransfer.setEnabled(isShowButtons && (callManager.canTransfer(call) || !callManager.isDataConnected()));
        	mBtnConference.setEnabled(isShowButtons && (callManager.canConference(call) || !callManager.isDataConnected()));
        	mBtnRedial.setEnabled(isShowButtons && callManager.canRedial(call));
        	
            // Selected marks a transfer or conference in progress so the button draws highlighted.
            mBtnTransfer.setSelected(callManager.isTransferring());
            mBtnConference.setSelected(callManager.isConferring());
        }
		
        mFootbarLayout.setVisibility(isShowButtons ? View.VISIBLE: View.GONE);
		if(mCallActionLayout.getVisibility() == View.VISIBLE) {

			refreshButton(MENU_CONFERENCE);

			mBtnDialPad.setEnabled(isShowButtons);
		}
		
		mListCalls.setVisibility(isShowButtons ? View.VISIBLE : View.GONE);

	}

	
	/**
	 * Clears and rebuilds the menu on each call; menuValue counts added items from Menu.FIRST (1),
	 * and its first digit is each item's numeric shortcut. Example: when to-VM is allowed and the
	 * speaker item shows, To VM gets '1'/'v' and Speaker gets '2'/'s'.
	 */
	public void createCallMenus(Menu menu) {

        CallState currentCallState = null;
        CallingEntry call = callManager.getSelectedCall();
        if(call != null)
        	currentCallState = call.getStatus();
        if(currentCallState == null)
        	currentCallState = callManager.getMyLineState();

		menu.clear();
		Integer menuValue = Menu.FIRST;

		// Menu ITEMs
		MenuItem item;

			if (callManager.canToVM(call)) {
				item = menu.add(0, MENU_TOVM, MENU_TOVM, R.string.call_button_tovm);
				item.setShortcut(menuValue.toString().charAt(0), 'v');
				menuValue++;
			}

			if (true) {
				// The speaker item appears during a cellular call, a VoIP call or while ringback
				// plays, and is checked only when the call speaker is also on.
				boolean bShowItem = (deviceManager.isInCall() || callManager.app().deviceVOIP().inVOIP() || callManager.app().deviceVOIP().isPlayingRingBack());
				boolean bItemEnable = bShowItem;
				boolean bItemCheched = ((deviceManager.isInCall() || callManager.app().deviceVOIP().inVOIP() || callManager.app().deviceVOIP().isPlayingRingBack())
						&& deviceManager.isCallSpeakerOn());

				if(bShowItem) {
					item = menu.add(0, MENU_SPEAKER, MENU_SPEAKER, R.string.call_menu_speaker);
					item.setShortcut(menuValue.toString().charAt(0), 's');
					menuValue++;
					item.setCheckable(bItemEnable);
					item.setChecked(bItemCheched);
				}
			}

			// Mute menu item is currently disabled
			if (true) {
				boolean bShowItem = false;
				boolean bItemCheched = false;

				if(bShowItem) {
					item = menu.add(0, MENU_MUTE, MENU_MUTE, R.string.call_menu_mute);
					item.setShortcut(menuValue.toString().charAt(0), 'm');
					menuValue++;
					item.setCheckable(bShowItem);
					item.setChecked(bItemCheched);
				}
			}

			// menuValue still at Menu.FIRST means nothing was added, so Home is added with
			// shortcut '1'/'h' and the menu is never empty.
			if (menuValue.intValue() == Menu.FIRST) {
				item = menu.add(0, MENU_HOME, MENU_HOME, R.string.call_menu_Home);
				item.setShortcut(menuValue.toString().charAt(0), 'h');
				menuValue += 1;
			}

	}
	
	/**
	 * True for idle, off-hook and active-call states, where a dial pad has input to send.
	 */
	private boolean  needDialPad(CallState state){
		if (state == CallState.IDLE || state == CallState.HFDTD_IDLE || state ==	CallState.OFFHOOK || state == CallState.SOFTOFFHOOK || 
				state == CallState.CONNECTED || state == CallState.CONFERENCING|| state == CallState.MEETME ||
				state == CallState.AA || state == CallState.VM || state == CallState.PARK || state == CallState.APC)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * True in idle or off-hook states, or whenever a transfer or conference is being set up in any
	 * state.
	 */
	private boolean  needDirectory(CallState state){
		if (state == CallState.IDLE || state == CallState.HFDTD_IDLE || state ==	CallState.OFFHOOK || state == CallState.SOFTOFFHOOK )				
			 return true;
		
		return (callManager.isTransferring() || callManager.isConferring()) ? true: false;
	}

	/**
	 * Set the text of the call number
	 *
	 * @param txtView
	 * @param call
	 */
	public void setCallNumber(TextView txtView, CallingEntry call) {
		try {
			
			if (call.isExtension()) {
				txtView.setBackgroundResource(R.drawable.dir_type_people);
			} else {
				int resId = -1;
				switch (call.getNumberType()) {
				    case 3:
					resId = R.drawable.dir_type_work;
					break;
				    case 2:
					resId = R.drawable.dir_type_mobile;
					break;
				    case 1:
					resId = R.drawable.dir_type_home;
					break;
				    default:
					resId = R.drawable.dir_type_unknown;
					break;
			    	}

				if(resId > 0) {
					txtView.setBackgroundResource(resId);
				} else {
					txtView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				}
				txtView.setText("");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set the text of the call name
	 *
	 * @param txtView
	 * @param call
	 */
	public void setCallName(TextView txtView, CallingEntry call) {
		// Extensions show the stored name. Other calls with a number type outside 0..7 and a null
		// or empty name show the other party's address from getAddressDisplay instead. Example:
		// type 9 with an empty name shows the address, while type 2 shows the name even when it is
		// empty.
		try {
			String nameValue = call.getName();

			if (call.isExtension()) {
				txtView.setText(nameValue);
			} else {

				int nTypeIndex = call.getNumberType();
				if (nTypeIndex < 0 || nTypeIndex > 7) {
					if (nameValue == null || nameValue.length() == 0) {
						nameValue = callManager.app().serviceProvider().getAddressDisplay(call.getOther(), 0);
					}
					txtView.setText(nameValue);
				} else {
					txtView.setText(nameValue);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set the prefix image of the call status
	 *
	 * @param statusView
	 * @param call
	 */
	public void setCallStatusPrefix(ImageView statusView, CallingEntry call) {
		// Only the two conference states get a prefix icon; any other state clears it.
		if(null == statusView || null == call)
			return ;
		
		try {
			CallState state = call.getStatus();
			if (state == CallState.CONFERENCING) {
				statusView.setImageResource(R.drawable.icon_conference);
			} else if (state == CallState.HOLD_CONFERENCE) {
				statusView.setImageResource(R.drawable.icon_conference_hold);
			} else {
				statusView.setImageDrawable(null);
			}
		} catch (Exception e) {
		}
	}	
	/**
	 * Set the text of the call status
	 *
	 * @param statusView
	 * @param call
	 */
	public void setCallStatus(TextView statusView, CallingEntry call) {
		// The background comes from listViewRes, with the pending icon when a state has no entry
		// or a non-positive icon id. The text shows the duration for connected calls and the state
		// name otherwise.
		try {
			if(call == null || statusView == null)
				return ;

			CallState state = call.getStatus();
			
            CallStatusResource resImage = listViewRes.get(state);
            // This swaps in the VM entry only when cellular voicemail is not hidden, the call is
            // connected, the phone is idle, mobile calls are in use and the IPtalk link is
            // offline.
            if(!callManager.app().getSettings().isHideCellVM() && state == CallState.CONNECTED  && deviceManager.isPhoneIdle()
        				&& callManager.app().getSettings().isUseMobileCall() && !callManager.app().IsIPtalkOnline()) {
        		resImage = listViewRes.get(CallState.VM);
        	}
            	
            int resId = R.drawable.icon_pending;
            if(resImage != null && resImage.getIconId() > 0)
            	resId = resImage.getIconId();
            statusView.setBackgroundResource(resId);
			
            if (state.isConnectedCall()) {
				statusView.setText(call.getDurationString());
			} else {
				statusView.setText(callManager.app().resources().getStateName(state));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The current call gets the selected-row drawable; other rows use the table's background id,
	 * which CallStatusResource always sets to 0, so they end up transparent. Unlike the setters
	 * above, this method has no try block, so a null view throws.
	 */
	public void setRowBgImage(View view, CallingEntry call, boolean bCurrentCall){
		
		// Color.TRANSPARENT is 0, so the check below treats "no drawable" and transparent the
		// same.
		Integer resId = Color.TRANSPARENT;
		if (bCurrentCall) {
			resId = R.drawable.row_selected_call;
		} else if (call != null && call.getStatus() != null){
            CallStatusResource res = listViewRes.get(call.getStatus());
            if(res != null && res.getBgId() > 0) {
            		resId = res.getBgId();
            }
		}
		if(resId > 0) {
			view.setBackgroundResource(resId);
		} else {
			view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
    }
	
	/**
	 * Only MENU_CONFERENCE is handled; other ids do nothing.
	 */
	public void refreshButton(int nButton) {
		switch (nButton) {

		case MENU_CONFERENCE:
			
 			// With no cellular call, VoIP call or ringback, there is no audio to route, so the
 			// button and its label are disabled.
 			if(!deviceManager.isInCall() && !callManager.app().deviceVOIP().inVOIP() && !callManager.app().deviceVOIP().isPlayingRingBack()) {
				mBtnAudioRT.setEnabled(false);
				mTxvAudioRT.setEnabled(false);
				break;
			}

 			mBtnAudioRT.setEnabled(true);
			mTxvAudioRT.setEnabled(true);
			
			// Priority of the shown route: Bluetooth SCO, then speaker, then wired headset, then
			// the earpiece receiver.
			if(callManager.app().device().isBlueToothScoOn()) {
				mBtnAudioRT.setBackgroundResource(R.anim.call_bluetooth);
				mTxvAudioRT.setText(R.string.call_button_bluetooth);
			} else if (callManager.app().device().isCallSpeakerOn()) {
				mBtnAudioRT.setBackgroundResource(R.anim.call_speaker);
				mTxvAudioRT.setText(R.string.call_button_speaker);
			} else if(!callManager.app().device().isCallSpeakerOn() && (!callManager.app().device().isBlueToothScoOn())) {
				if(((AndroidApp) callManager.app()).device().isWiredHeadsetOn()) {
					mBtnAudioRT.setBackgroundResource(R.anim.call_headset);
					mTxvAudioRT.setText(R.string.call_button_headset);
				} else {
					mBtnAudioRT.setBackgroundResource(R.anim.call_receiver);
					mTxvAudioRT.setText(R.string.call_button_receiver);
				}
			}
			break;
		default:
			break;
		}
	}
			
}
