/*
 * Shows the calls held by the call manager as a list and turns button, menu and list clicks into
 * call manager actions such as answer, hang up, hold, transfer and conference. Work arrives as
 * messages on msgHandler and is dispatched by handleMyMessage. procExtraData and onActivityResult
 * post delayed messages that lead to onMobileTrunkOffhook or onNumberReady. setViewValue binds
 * each row and records the status views of connected calls in secondTaskViews, which onSecondTask
 * reads to rewrite call durations. Two flags link these paths: returnAfterEndCall closes the
 * screen once the last call ends, and bSpeakerOffAuto lets an automatically enabled speaker be
 * switched off again.
 */
package com.velvano.mobile.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.platform.MobileDevice;
import com.velvano.mobile.view.bean.CallingViewUtil;
import com.velvano.mobile.view.bean.ConfirmListener;
import com.velvano.mobile.view.bean.Counter;
import com.velvano.mobile.view.bean.ViewUtil;
import com.velvano.mobile.view.cursor.CallingEntryCursor;
import com.velvano.mobile.voip.IpTalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallingView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder {
	/**
	 * Default delay in milliseconds (1000) for the two-argument postMessage, so actions taken from
	 * intent extras or activity results run one second after they are queued.
	 */
	private static final int DELAY_NORMAL = 1 * 1000;
	
	private SimpleCursorAdapter adapter;
	private ICallManager callManager;
	private FootBarView footBar;
	private CallingViewUtil resManager;
	
	private View lastSelectedView;
	/**
	 * Set when the screen was opened for a call (extra types 7 and 20) and reset in onStart and
	 * onStop; onCallEvent finishes the activity only while it is true, the phone is idle and the
	 * call list is empty.
	 */
	private boolean returnAfterEndCall = false;
	private Counter counter;
	/**
	 * Maps a call id to the status TextView of a connected call. setViewValue fills it and
	 * onSecondTask reads it. It is cleared on every remove-call event because adapterDataChanged
	 * rebinds the rows right after and re-adds the calls that are still connected.
	 */
	private Map<Integer, TextView> secondTaskViews = new HashMap<Integer, TextView>();
	private RelativeLayout mCallActionLayout;
	/**
	 * Last orientation applied: 1 shows the call action pad and 2 hides it; resetOrientation
	 * changes it only for these two values.
	 */
	private int mOrientation;
	
	/**
	 * True only while the speaker was switched on by this class for a single ringing call, so
	 * onCallEvent can switch it off again without undoing a speaker the user turned on.
	 */
	private boolean bSpeakerOffAuto = false;
	@Override
	protected void handleMyMessage(Message msg) {
		// Messages with codes 5 and 7 come from postMessage, with obj holding a number string or
		// an Integer direction; code 8 is the delayed title reset posted by onMobileTrunkOffhook.
		// Any code not listed is ignored.
		switch (msg.what) {
		case 0:
			onLogonMessage(msg.arg1, msg.arg2, msg.obj);
			break;
		case 2:
			onSecondTask();
			break;
		case 3:
			onCallEvent((CallEvent) msg.obj);
			break;
		case 16:
			onVoiceRecordEvent();
			break;
		case 5:
			onNumberReady((String) msg.obj);
			break;
		case 7:
			onMobileTrunkOffhook((Integer)msg.obj);
			break;
		case 8:
			onResetTitle();
			break;
		case 18:
			onGPhoneDataStChgEvent(msg.arg1);
			break;
		case 9:
			onGPhoneCallStChgEvent(msg.arg1);
			break;
		case 29:
			onIPTalkResp(msg.obj, msg.arg1, msg.arg2);
			break;
		case 28:
			onGPhoneBTStChgEvent();
			break;
		case 24:
			// An arg1 of 0 is passed on as near; any other value means far.
			onProximityChanged((msg.arg1 == 0));
			break;
		}
	}
	
	private void setBackgroundResource(int imgRes){
		// The background is applied only when the settings enable backgrounds; otherwise resource
		// 0 removes it.
		findViewById(android.R.id.content).setBackgroundResource(AndroidApp.instance().getSettings().isShowBackground() ? imgRes : 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calling_view);
		setBackgroundResource(R.drawable.bg_call);
		// When "CallScreenOn" is set and a VOIP call is active, the window also keeps the screen
		// on. In every other case it only turns the screen on and shows over the keyguard.
		if (AndroidApp.instance().getSettings().getBoolValue("CallScreenOn")) {
			if (!AndroidApp.instance().deviceVOIP().inVOIP() ){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}else{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		
		callManager = AndroidApp.instance().getCallManager();
		resManager = new CallingViewUtil(this);
		counter = new Counter(msgHandler);
		secondTaskViews = new HashMap<Integer, TextView>();
		Utils.i("secondTaskViews created!");
		
		// portrait
		mOrientation = 1;
		resManager.initResource();
		mCallActionLayout = (RelativeLayout) findViewById(R.id.call_action_pad);
		footBar = new FootBarView(getApplicationContext(), 3, this);
		footBar.initResource();
		
		// The adapter starts with a null cursor; onResume supplies the data through
		// adapterDataChanged.
		setDataBinder();
	}
	
	@Override
	protected void setViewTitle() {
		String labelText = null;
		// The title is chosen in order: offline text first, then the cell voicemail label when
		// that label is enabled, the line is connected, the phone is idle, mobile calls are in use
		// and the IP talk service is offline, and otherwise the name of the line state. The iptalk
		// suffix is appended whenever that service is online.
		if (callManager.app().getLogonHelper().isOffline()) {
			labelText = getString(R.string.state_OffLine);
		} else if(!callManager.app().getSettings().isHideCellVM() &&
				callManager.getMyLineState() == CallState.CONNECTED && 
				callManager.app().device().isPhoneIdle() &&
				callManager.app().getSettings().isUseMobileCall() &&
				!callManager.app().IsIPtalkOnline() ) {
			labelText = callManager.app().getSettings().getLabelCellVM();
		} else {
			labelText = callManager.app().resources().getStateName(
				callManager.getMyLineState());
		}
		if(MobileApp.instance().IsIPtalkOnline()){
			labelText +=getString(R.string.iptalk);
		}
		setTitle(labelText);
		// Title colour: red when offline, orange for OFFHOOK or HFDTD_IDLE, yellow when the IP
		// talk thread is in use but its service is not online, and white otherwise.
		if (callManager.app().getLogonHelper().isOffline()) {
			setTitleColor(Color.RED);
		}else if (callManager.getMyLineState() == CallState.OFFHOOK || 
				callManager.getMyLineState() == CallState.HFDTD_IDLE){
			// orange
			setTitleColor(0xFFFF7F00);
		} else {
			if(IpTalk.IPtalkThread!=null &&  IpTalk.IPtalkThread.isUsing() && !MobileApp.instance().IsIPtalkOnline()){
				setTitleColor(Color.YELLOW);
			}else{
				setTitleColor(Color.WHITE);
			}
		}
		
		// The keep-screen-on flag is checked again on every title refresh, so it follows whether a
		// VOIP call is active; this happens only when "CallScreenOn" is set.
		if (AndroidApp.instance().getSettings().getBoolValue("CallScreenOn")) {
			if (!AndroidApp.instance().deviceVOIP().inVOIP() ){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	private void setDataBinder() {
		// The columns in CallingEntryCursor.COLUMNS map in order to these four view ids. Because
		// the binder is set below, every view is bound by setViewValue.
		adapter = new SimpleCursorAdapter(this, R.layout.calling_item, null,
				CallingEntryCursor.COLUMNS, new int[] { R.id.calling_number,
						R.id.calling_name, R.id.calling_status_prefix,
						R.id.calling_status });
		adapter.setViewBinder(this);
		setListAdapter(adapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Touch buttons start enabled if the device has a proximity sensor or the phone is idle;
		// procExtraData, onResume and the sensor and phone-state handlers may change this
		// afterwards.
		setTouchButtonFlag(callManager.app().device().hasProximitySensor()
				|| callManager.app().device().isPhoneIdle());
		if (mOrientation != callManager.app().device().getScreenOrientation()) {
			resetOrientation(callManager.app().device().getScreenOrientation());
		}
		// Cleared before procExtraData so that only the current intent's extras can set it again.
		returnAfterEndCall = false;
		// procExtraData removes ExtraDataType from the intent after handling it, so a later
		// onStart with the same intent does not repeat the action.
		procExtraData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the null set in onPause, so this activity is registered as current only
		// while it is resumed.
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);

		// The proximity listener is registered here and unregistered in onPause, so it is active
		// only while the screen is in the foreground.
		if (AndroidApp.instance().device().hasProximitySensor()) {
			setTouchButtonFlag(true);
			AndroidApp.instance().device().registerSensorListener(
					Sensor.TYPE_PROXIMITY);	
		}
		
		setViewTitle();
		// The title, the list and the buttons are rebuilt from the call manager on each resume.
		// The duration counter is started only when a connecting call exists.
		adapterDataChanged();
		refreshButtons();
		if(callManager.hasConnectingCall()){
			counter.start();
		}
		
	}
	@Override
	protected void onPause() {
		// The sensor is unregistered and the current activity cleared before super.onPause, and
		// the counter is paused after it; onStop then stops the counter completely.
		if (AndroidApp.instance().device().hasProximitySensor()) {
			AndroidApp.instance().device().unregisterSensorListener(
					Sensor.TYPE_PROXIMITY);
		}
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
		super.onPause();
		counter.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		counter.stop();
		returnAfterEndCall = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void resetOrientation(int newOrientation) {
		// Any value other than 1 or 2 leaves mOrientation as it was, so onStart checks again on
		// the next start.
		if (newOrientation != mOrientation) {
			if (newOrientation == 1) {
				mCallActionLayout.setVisibility(View.VISIBLE);
				refreshButtons();
				mOrientation = newOrientation;
			} else if (newOrientation == 2) {
				mCallActionLayout.setVisibility(View.GONE);
				refreshButtons();
				mOrientation = newOrientation;
			}
		}
	}
	private void procExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is missing, so an intent without this extra skips all
			// of the handling below.
			int dataType = bundle.getInt("ExtraDataType");
			if (dataType > 0) {
				switch (dataType) {
				// Type 7 posts the direction from ExtraDataParm2 as message 7, which reaches
				// onMobileTrunkOffhook after one second. Without a proximity sensor the touch
				// buttons are also disabled.
				case 7:
					if(!callManager.app().device().hasProximitySensor()){
						setTouchButtonFlag(false);
					}
					returnAfterEndCall = true;
					int direction = bundle
							.getInt("ExtraDataParm2");
					postMessage(dataType, direction);
					break;
				// Type 5 posts the number as message 5, which reaches onNumberReady after one
				// second.
				case 5:
					String number = bundle.get(
						"ExtraDataParm1").toString();
					postMessage(dataType, number);
					break;
				case 20:
					returnAfterEndCall = true;
					break;
				default:
					break;
				}
				getIntent().removeExtra("ExtraDataType");
				getIntent().removeExtra("ExtraDataParm1");
				// Automatic speaker for calls opened here: if the phone is offhook, the speaker is
				// off, the line is RING and the list holds exactly one call that is ringing, the
				// speaker is turned on and bSpeakerOffAuto is set so onCallEvent can turn it off
				// later.
				if (returnAfterEndCall == true){
					MobileDevice dm = callManager.app().device();
					if (dm.isPhoneOffhook() && !dm.isCallSpeakerOn() && callManager.getMyLineState() == CallState.RING){
						List<CallingEntry> callList = callManager.getList();
						if (callList.size() == 1){
							CallingEntry entry = callList.get(0);
							if (entry.getStatus() == CallState.RING){
								dm.setCallSpeakerOn(true);
								bSpeakerOffAuto = true;			
							}
						}
					}
				}
			}
		}
	}
	
	private void postMessage(int msgType, Object value) {
		postMessage(msgType, value, DELAY_NORMAL);
	}
	
	/**
	 * obj carries the payload, arg1 and arg2 are left at 0, and the delay is in milliseconds.
	 */
	private void postMessage(int msgType, Object value, int delay) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = value;
		msgHandler.sendMessageDelayed(msg, delay);
	}
	
	public void onGPhoneBTStChgEvent(){
		resManager.refreshButton(3);
	}
	
	public void onGPhoneCallStChgEvent(int callSt) {
		setViewTitle();
		// May be we have no proximity sensor. We can set the touch button flag
		// base on ph's state
		if (!AndroidApp.instance().device().hasProximitySensor()) {
			// Without a sensor, touch buttons are enabled only when the phone is idle and no VOIP
			// call is active.
			setTouchButtonFlag(
					callManager.app().device().isPhoneIdle()
							&& !callManager.app().deviceVOIP().inVOIP());
			refreshButtons();
		}
	}

	public void onGPhoneDataStChgEvent(int dataSt) {
		refreshButtons();
	}
	
	public void onProximityChanged(boolean bNear) {
		// Touch buttons stay enabled unless a VOIP call is active and the sensor reports near. For
		// example, during a VOIP call a message with arg1 0 disables them, and the IM and presence
		// buttons are hidden.
		setTouchButtonFlag(!callManager.app().deviceVOIP().inVOIP() || !bNear);
		// The IM and presence buttons are shown only when touch buttons are enabled and the
		// configured service provider equals the literal checked here.
		if (mTouchButtonFlag
				&& "Lync".equals(MobileApp.instance().getSettings()
						.getServiceProvider())) {
			mIMButton.setVisibility(View.VISIBLE);
			mPresenceButton.setVisibility(View.VISIBLE);
		} else {
			mIMButton.setVisibility(View.GONE);
			mPresenceButton.setVisibility(View.GONE);
		}
		refreshButtons();
	}

	public void onCallEvent(CallEvent event) {
		// Events for lines other than this user's line are ignored.
		if (!callManager.isMyLine(event.getOwner())) {
			return;
		} 
		MobileDevice dm  = callManager.app().device();
		List<CallingEntry> callList = callManager.getList();
		// On removal the duration map is emptied, since adapterDataChanged below rebinds the rows.
		// The speaker is switched off once no calls remain.
		if(event.isRemoveCallEvent()){
			secondTaskViews.clear();
			Utils.i("secondTaskViews clear!");
			if (callList.size() == 0 && dm.isCallSpeakerOn()){
				dm.setCallSpeakerOn(false);
				bSpeakerOffAuto = false;			
			}
		}
		setViewTitle();
		adapterDataChanged();

		// An event with id 3 applies the same automatic speaker rule as procExtraData: offhook,
		// speaker off, line RING, and exactly one call that is ringing.
		if (event.getEventId() == 3 
				&& dm.isPhoneOffhook() 
				&& !dm.isCallSpeakerOn() 
				&& callManager.getMyLineState() == CallState.RING){
			if (callList.size() == 1 && callList.get(0).getStatus() == CallState.RING){
				dm.setCallSpeakerOn(true);
				bSpeakerOffAuto = true;			
			}
		}
		// Any event whose id is neither 3 nor 7 turns an automatically enabled speaker off. For
		// example, after the speaker was enabled for a ringing call, the next event with id 4
		// switches it off and clears the flag.
		if (dm.isCallSpeakerOn() && bSpeakerOffAuto && event.getEventId() != 3 && event.getEventId() != 7){
			dm.setCallSpeakerOn(false);
			bSpeakerOffAuto = false;			
		}

		refreshButtons();
		if (callManager.hasConnectingCall()) {
			counter.start();
		}else{			
			counter.pause();
		}
		// The screen closes itself only when the phone is idle, no calls remain and it was opened
		// for a call.
		if (callManager.app().device().isPhoneIdle()){
			if (callList.isEmpty()){
				if (returnAfterEndCall){
					returnAfterEndCall = false;
					finish();
				}
			}
		}
	}

	private void onVoiceRecordEvent() {
		resManager.refreshButton(8);
	}

	private void onShowCallingDialog() {
		CallState callSt = callManager.getMyLineState();
		if (!(callSt == CallState.RINGBACK && callManager.isTransferring())) {
			if (!(callSt == CallState.XFER_WAITFORONHOOK && callManager
					.isConferring())) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK result with an extras bundle is used, and only data type 5 leads to an
		// action: the number is posted as message 5 and reaches onNumberReady after one second.
		if (data == null) {
			return;
		}

		Bundle bundle = data.getExtras();
		if (bundle == null) {
			return;
		}
		if ((resultCode != RESULT_OK)) {
			return;
		}

		String value;
		int dataType = bundle.getInt("ExtraDataType");
		if (dataType < 0) 
			return;
		value = bundle.get("ExtraDataParm1").toString();

		switch (dataType) {
		case 5:
			postMessage(dataType, value);
			break;
		default:
			break;
		}
	}
	
	private void onNumberReady(String number) {
		// An empty or null number does nothing. Otherwise the checks run in order: a transfer in
		// progress, then a conference in progress, then DTMF, then dial out. The first three use
		// the call manager's own state rather than the number passed in, and DTMF sends the
		// address of the destination line.
		if ((number == null) || (number.length() == 0)) {
			return;
		}

		if (callManager.isTransferring()) { // make a transfer call
			callManager.callTransferDest();
		} else if (callManager.isConferring()) { // make a conference
													// call
			callManager.addConferenceMember();
		} else if (callManager.isCallNeedDTMF()) {
			callManager.genDTMF(callManager.getDestLine().getAddress());
		} else if (number != null && number.length() > 0) {// dial out
			// When a call can be made, the PBX setting decides between asking for the call type
			// and starting a personal call. Otherwise the warning depends on whether a data link
			// exists while logged on.
			if (callManager.canMakeCall()) {
				if (AndroidApp.instance().getSettings().isUsePBXCall())
					ConfirmListener.askMakeCallType(CallingView.this, new CLID(null,
							number, "%DialPad"));
				else if (!AndroidApp.instance().getSettings().isUsePBXCall()){
					callManager.startMakingPersonalCall(new CLID(null, 
							number, "%DialPad"));
				}
			} else if (AndroidApp.instance().device().isDataLinkExist() && !AndroidApp.instance().getLogonHelper().isOffline()) {
				ConfirmListener.showWarningDialog(CallingView.this,	R.string.cannot_make_call2);
			} else {
				ConfirmListener.showWarningDialog(CallingView.this,	R.string.cannot_make_call);
			}
		}
	}

	private void onMobileTrunkOffhook(Integer direction) {
		// Only direction 4 changes the title; message 8 restores the normal title after 15000 ms.
		if (direction.intValue() == 4) {
			int delay = 15000;
			setTitle(R.string.call_msg_connect_altiserv);
			postMessage(8, null, delay);
		}
	}
	
	private void onLogonMessage(int msgId, int msgValue, Object value) {
		// Only message id 1 refreshes the buttons; all other ids are ignored.
		switch (msgId) {
		case 1:
			refreshButtons();
			break;
		default:
			return;
		}
	}
	
	private void onIPTalkResp(Object value, int arg1, int arg2){
		// Only responses whose value is "INVITE" are checked. Status 486 shows the busy warning,
		// and any other status of 400 or more except 487 shows the failure warning. For example,
		// 404 shows the failure warning, while 487 or 200 shows nothing.
		if (value.equals("INVITE")) {
			if (arg2 == 486){
				ConfirmListener.showWarningDialog(CallingView.this, R.string.err_call_busy);
			} else if (arg2 >= 400 && arg2 != 487){
				ConfirmListener.showWarningDialog(CallingView.this, R.string.err_call_failed);
			}
		}
	}
	
	private void onResetTitle() {
		setViewTitle();
	}

	private void onSecondTask() {
		// For each mapped call the call manager still knows, its duration string is written into
		// the mapped view. When the map is empty the counter is paused, so it stops until onResume
		// or onCallEvent starts it again. Exceptions are logged and the rest of that pass is
		// skipped.
		if (secondTaskViews.size() > 0) {
			try {
				Set<Integer> set = secondTaskViews.keySet();
				for (Integer key : set) {
					CallingEntry call = callManager.findCall(key);
					if (call != null) {
						TextView view = secondTaskViews.get(key);
						String durationString = call.getDurationString();
						view.setText(durationString);
					}
				}
			} catch (Exception e) {
				Utils.e(e.getMessage(), e);
			}
		} else {
			counter.pause();
		}
	}

	private void adapterDataChanged() {
		try {
			// A new cursor is built from the current call list on every change; changeCursor
			// closes the previous cursor.
			adapter.changeCursor(new CallingEntryCursor(callManager.getList()));
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Utils.e(e.getMessage(), e);
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Clicking the row that is already selected does nothing. Otherwise the previous row goes
		// back to the normal background, the call manager selects the new position and that row is
		// highlighted.
		if (position != callManager.getSelectedCallPosition()) {
			if (lastSelectedView != null) {
				try {
					lastSelectedView.setBackgroundResource(R.drawable.row);
				} catch (Exception e) {
					Utils.e(e.getMessage(), e);
				}
			}
			callManager.select(position);
			lastSelectedView = view;
			view.setBackgroundResource(R.drawable.row_selected);
			refreshButtons();
		}
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// The cast relies on adapterDataChanged always supplying a CallingEntryCursor. A null bean
		// returns false, which leaves the default binding to the adapter.
		CallingEntryCursor callCursor = (CallingEntryCursor) cursor;
		CallingEntry call = callCursor.getBean();

		if (call == null) {
			return false;
		}
		int location = cursor.getPosition();
		switch (view.getId()) {
		case R.id.calling_number:		
			resManager.setCallNumber((TextView) view, call);
			// set the row background
			View rowLayout = (View) view.getParent();
			if (location == callManager.getSelectedCallPosition()) {
				lastSelectedView = rowLayout;
				resManager.setRowBgImage(rowLayout, call, true);
			} else {
				resManager.setRowBgImage(rowLayout, call, false);
			}
			return true;
		case R.id.calling_name:
			resManager.setCallName((TextView) view, call);
			return true;
		case R.id.calling_status:
			resManager.setCallStatus((TextView) view, call);
			
			// Calls the manager no longer knows are unmapped. A connected call maps to this view,
			// replacing any view it had before. Other calls are unmapped only when their state is
			// not a my-line state, so such a call keeps the view it already had.
			if (callManager.findCall(call.getId()) == null) {
				secondTaskViews.remove(call.getId());
				Utils.i("secondTaskViews removed call " + call.getId());
			}else if (call.getStatus().isConnectedCall()) {
				TextView oldview = secondTaskViews.put(call.getId(), (TextView) view);
				if (oldview != null)
					Utils.i("secondTaskViews updated call " + call.getId() + " view from " + oldview + " to " + view);
				else
					Utils.i("secondTaskViews added call " + call.getId() + " view " + view);
			} else if (!call.getStatus().isMyLineState()) {
				secondTaskViews.remove(call.getId());
				Utils.i("secondTaskViews removed call " + call.getId());
			}
			return true;
		case R.id.calling_status_prefix:
			resManager.setCallStatusPrefix((ImageView) view, call);
			return true;
		}
		return false;
	}
	
	private void refreshButtons() {
		resManager.refreshButtons();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		resManager.createCallMenus(menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(mOrientation==2){
		}
		// On a device without a proximity sensor, each opening of the options menu toggles the
		// touch buttons.
		if (!callManager.app().device().hasProximitySensor()) {
			switchTouchButtons();
		}
		resManager.createCallMenus(menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The item ids are those added by resManager.createCallMenus. The menu is passed to super
		// after each item is handled.
		switch (item.getItemId()) {
		case 9:
			onClickDialPad();
			break;
		case 2:
			onClickTransfer();
			break;
		case 3:
			onClickConference();
			break;
		case 1:
			callManager.holdCall(callManager.getSelectedCall());
			break;
		case 4:
			callManager.xferCallToVM(callManager.getSelectedCall());
			break;
		case 6:
			onClickDirectory();
			break;
		case 10:
			Intent intent = new Intent(this, AltiClient.class);
			startActivityIfNeeded(intent, 0);
			break;
		case 5:
			onClickSpeaker();
			break;
		case 7:
			onClickButton(8);
			break;
		case 11:
			onClickBluetooth();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.call_answer:
			onClickAnswer();
			break;
		case R.id.call_hang_up:
			onClickHangup();
			break;
		case R.id.call_to_dialpad:
			onClickDialPad();
			break;
		case R.id.call_redial:
			onClickButton(9);
			break;
		case R.id.call_speaker:
			onClickButton(3);
			break;
		case R.id.call_hold:
			callManager.holdCall(callManager.getSelectedCall());
			break;
		case R.id.call_transfer:
			onClickTransfer();
			break;
		case R.id.call_conf:
			onClickConference();
			break;
		}
	}
	
	private void onClickButton(int btn) {
		// The button is redrawn only when the call manager reports that the click was handled.
		if(callManager.clickButton(btn))
			resManager.refreshButton(btn);
	}

	private void onClickFavorites() {
		Intent intent = new Intent(this, FavoritesView.class);
		startActivityIfNeeded(intent, 0);
	}

	private void onClickDirectory() {
		Intent intent = new Intent(this, DirectoryView.class);
		startActivityIfNeeded(intent, 0);
	}

	private void onClickDialPad() {
		int nDialMode = callManager.getDialMode();
		Intent intent = new Intent(this, DialPadView.class);
		intent.putExtra("Mode", nDialMode);
		// Dial mode 3 starts the dial pad without waiting for a result. Other modes return the
		// number through onActivityResult as data type 5.
		if (nDialMode == 3) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, 0);
		}
	}

	private void onClickSpeaker() {
		boolean speakerOn;
		// The new speaker state comes from the button's selected state, not from the device, and
		// the button is then updated to match.
		if (!isSelected(R.id.call_speaker)) {
			speakerOn = true;
		} else {
			speakerOn = false;
		}
		callManager.app().device().setCallSpeakerOn(speakerOn);
		setSelected(R.id.call_speaker, speakerOn);
	}
	
	private void onClickBluetooth() {
		boolean newBtState;
		boolean oldBtState = callManager.app().device().isBlueToothScoOn();
		newBtState = !oldBtState;
		callManager.app().device().setBlueToothScoOn(newBtState);
	}
	
	private void onClickAnswer() {
		// A call that can be retrieved is retrieved, with a toast shown while it waits; otherwise
		// the selected call is answered.
		if (callManager.canRetrieve(callManager.getSelectedCall())) {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.retrieve_waiting_message, Toast.LENGTH_LONG);
			toast.show();
			callManager.retrieveCall(callManager.getSelectedCall());
		} else {
			callManager.answerCall(callManager.getSelectedCall());
		}
	}
	
	private boolean isSelected(int id) {
		boolean selected;
		View btnView = findViewById(id);
		if (btnView != null) {
			selected = btnView.isSelected();
		} else {
			selected = false;
		}
		return selected;
	}

	private void setSelected(int id, boolean selected) {
		View btnView = findViewById(id);
		if (btnView != null) {
			btnView.setSelected(selected);
		}
	}
	
	private void setTextAndColor(int id, int resId, int color) {
		TextView textView = (TextView) findViewById(id);
		if (textView != null) {
			textView.setText(resId);
			textView.setTextColor(color);
		}
	}
	
	private void onClickHangup() {
		// The checks run in order: leaving a conference, then a transfer, then declining, then
		// hanging up. The first two also reset the button and turn the hang-up label back from
		// cancel.
		if (callManager.isConferring()) {        
			callManager.giveupConference(true);
			setSelected(R.id.call_conf, false);
			setTextAndColor(R.id.call_hang_up_text, R.string.call_menu_hangup, Color.LTGRAY);
			refreshButtons();
		} else if (callManager.isTransferring()) {
			callManager.giveupTransfer();
			setSelected(R.id.call_transfer, false);
			setTextAndColor(R.id.call_hang_up_text, R.string.call_menu_hangup, Color.LTGRAY);
			refreshButtons();
		} else if (callManager.canDecline(callManager.getSelectedCall())) {
			callManager.declineCall(callManager.getSelectedCall());
		} else {
			callManager.hangupCall(callManager.getSelectedCall());
		}
		refreshButtons();
	}
	
	private void onClickTransfer() {
		// The transfer button's selected state tracks whether a transfer is in progress. While it
		// is, the hang-up label reads cancel, and onClickHangup gives up the transfer.
		if (isSelected(R.id.call_transfer)) {
			callManager.finishTransfer();
			setSelected(R.id.call_transfer, false);
			setTextAndColor(R.id.call_hang_up_text, R.string.call_menu_hangup, Color.LTGRAY);
		} else {
			callManager.startTransfer();
			setSelected(R.id.call_transfer, true);
			setTextAndColor(R.id.call_hang_up_text, R.string.call_menu_cancel, Color.LTGRAY);
		}
		refreshButtons();
	}

	private void onClickConference() {
		// The conference button's selected state tracks whether a conference is in progress, and
		// the hang-up label switches between cancel and hang up in the same way as for a transfer.
		if (isSelected(R.id.call_conf)) {
			callManager.finishConference();
			setSelected(R.id.call_conf, false);
			setTextAndColor(R.id.call_hang_up_text, R.string.call_menu_hangup, Color.LTGRAY);
		} else {
			callManager.startConference();
			setSelected(R.id.call_conf, true);
			setTextAndColor(R.id.call_hang_up_text, R.string.call_menu_cancel, Color.LTGRAY);
		}
		refreshButtons();
	}

	private void showDlgXferCallDest(String xferDest) {
		// Each dialog builds its message as a prompt string followed by the destination and a
		// question mark, and passes a dialog id from 0 to 3 together with callManager to
		// ConfirmListener.
		String msg = ViewUtil.getString(this, R.string.call_msg_xfer_start);
		msg = msg + xferDest + "?";
		ConfirmListener.showAlertDialog(CallingView.this, 0, msg, callManager);
	}

	private void showDlgXferFinish(String xferDest) {
		String msg = ViewUtil.getString(this, R.string.call_msg_xfer_confirm);
		msg = msg + xferDest + "?";
		ConfirmListener.showAlertDialog(CallingView.this, 1, msg, callManager);
	}

	private void showDlgConfAddMember(String convDest) {
		String msg = ViewUtil.getString(this, R.string.call_msg_conf_start);
		msg = msg + convDest + "?";
		ConfirmListener.showAlertDialog(CallingView.this, 2, msg, callManager);
	}

	private void showDlgConfFinish(String convDest) {
		String msg = ViewUtil.getString(this, R.string.call_msg_conf_confirm);
		msg = msg + convDest + "?";
		ConfirmListener.showAlertDialog(CallingView.this, 3, msg, callManager);
	}

	private void showDlgDebugInfo(String debugInfo) {
		ConfirmListener.showDebugInfo(CallingView.this, debugInfo);
	}

	/**
	 * Set from sensor state and phone state in onStart, onResume, procExtraData and the sensor and
	 * phone-state handlers; switchTouchButtons inverts it and redraws the buttons.
	 */
	private boolean mTouchButtonFlag = false;
	public boolean isTouchButtonFlag() {
		return mTouchButtonFlag;
	}
	public void setTouchButtonFlag(boolean mTouchButtonFlag) {
		this.mTouchButtonFlag = mTouchButtonFlag;
	}
	
	public void switchTouchButtons() {
		mTouchButtonFlag = !mTouchButtonFlag;
		refreshButtons();
	}
}
