/*
 * Keeps the client's list of calls on its own line, updates it as ring, state-change, drop and
 * conference events arrive from the server, and turns user actions into asynchronous commands sent
 * through the app's transport and processor. The Vector callList holds CallingEntry objects in
 * arrival order, and selectedCallId with selectedPosition mark one of them; the remove methods
 * move or reset that mark so it stays on a listed entry or at -1. A transfer or conference being
 * set up is tracked by transType, destLine and transStartTime, which startTrans sets and
 * clearTransFlag resets. After each list change a call event goes to the message monitor.
 * Subclasses supply dialing, redial and the transfer command.
 */
package com.velvano.mobile.model.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallAction;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.net.bean.command.AnswerCallCommand;
import com.velvano.mobile.persistent.net.bean.command.DropCallCommand;
import com.velvano.mobile.persistent.net.bean.command.SimCharCommand;
import com.velvano.mobile.persistent.net.bean.command.ToVmCommand;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineConfStEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.platform.MobileDevice;
import com.velvano.mobile.view.HistoryView;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public abstract class ACallManager implements ICallManager{
	protected CLID myLine;
	protected Extension myExt;
	/**
	 * Local ids from getNextCallId start at 1 and only grow; they are separate from the server's
	 * call id that each entry keeps as its UID.
	 */
	protected int     nextId = 1;
	/**
	 * Holds CallingEntry objects in insertion order; getList hands out a copy, so callers can
	 * iterate while events change this one.
	 */
	protected Vector  callList;
	/**
	 * -1 when nothing is selected; otherwise the id of the entry that sits at index
	 * selectedPosition in callList.
	 */
	protected int selectedCallId;
	protected int selectedPosition;
	
	protected static final int TRANS_NONE = 0;
	protected static final int TRANS_TRANSFER = 1;
	protected static final int TRANS_CONFERENCE = 2;
	
	/**
	 * One of the TRANS_ constants; TRANS_NONE means no transfer or conference is being set up.
	 */
	protected int transType = 0;
	/**
	 * Target entered for the pending transfer or conference member; null until set and again after
	 * startTrans or clearTransFlag.
	 */
	protected CLID destLine;
	protected boolean confirmShown;
	protected boolean isIn2GHoldMode = false;
	public abstract void dialInCall(String number);
	/**
	 * Time startTrans ran; giveupConference hangs up only calls whose start time is later than
	 * this.
	 */
	protected Date transStartTime; 
	protected boolean mVoiceRecording;
	
	MobileApp _app;
	protected MobileDevice GPhone;
	
	/**
	 * Used by fillCallingEntry when a call arrives with no caller id at all.
	 */
	protected String mLabelUnknownNumber;
	protected String mLabelUnknownName;
	
	/**
	 * Set together by setRedialInfo; canRedial only checks that mRedialLine has a non-empty
	 * address.
	 */
	protected boolean mViaServerRedial, bManualRedial;
	protected CLID mRedialLine;
	
	/**
	 * Extension and device are read from the app once here, so the app must already provide them
	 * when a manager is built.
	 */
	protected ACallManager(MobileApp app){
	    mLabelUnknownNumber = "O";
	    mLabelUnknownName = "Unknown";
		callList = new Vector();
		_app = app;
		myExt = _app.myExt();
		GPhone = _app.device();
		mVoiceRecording = false;
	}
	
	@Override
	public MobileApp app(){
		return _app;
	}
	
	@Override
	public void setMyLine(CLID line){
		myLine = line;
	}
	
	@Override
	public boolean isMyLine(CLID line){
		// setMyLine must run before this, since myLine is null until then.
		return myLine.equals(line);
	}
	
	@Override
	public CallState getMyLineState(){
		return myExt.getLineState();
	}
	
	@Override
	public void cleanCallingList(){
		Utils.i("clear all calls");
		callList.removeAllElements();
	}
	
	/**
	 * update call list by sending a command to Server
	 */
	@Override
	public void updateCallList(){
		Utils.i("Update all calls");
		// A null command from the transport means nothing is sent.
		MaxCommand command = app().transport().newCommand(24);
		if(command != null){
			app().processor().sendAsynCmd(command);
		}
	}
	
	@Override
	public synchronized Vector getList(){
		// Copied under the lock so the caller gets a snapshot that later adds and removes do not
		// touch.
		Vector list = new Vector(callList.size());
		for (Enumeration e = callList.elements(); e.hasMoreElements();) {
			list.addElement(e.nextElement());
		}
		return list;
	}
	
	protected int getNextCallId(){
		// Post-increment: the first call returns 1 and leaves nextId at 2.
		return nextId++;
	}
	
	/**
	 * answer a ringing call, unless a conference is in progress
	 * @param call
	 */
	@Override
	public void answerCall(CallingEntry call){
		// Calls in any state other than RING are ignored without a log line.
		if(call != null && call.getStatus() == CallState.RING){
			Utils.i("CallM: answerCall " +call.getMemo());
			// While any call is CONFERENCING or HOLD_CONFERENCE the answer is only logged, not
			// sent.
			if(isConference()){
				Utils.i("CallM: conference is in progress");
			}else{
					AnswerCallCommand command = (AnswerCallCommand)app().transport().newCommand(21);
					command.setData(call);
					app().processor().sendAsynCmd(command);
			}
		}
	}
	
	@Override
	public void xferCallToVM(CallingEntry call){
		if(call != null){
			Utils.i("CallM: xferCallToVM for call " +call.getMemo() + " under " + call.getStatus());
			ToVmCommand command = (ToVmCommand)app().transport().newCommand(19);
			// The command carries both the call and this extension's own CLID.
			command.setData(call, this.myExt.getCLID());
			app().processor().sendAsynCmd(command);
		}
		
	}


	/**
	 * reset recording and transfer/conference state
	 * should be called when device on idle (including network disconnected)
	 */
	@Override
	public void deviceOnIdle(){
		// Recording is cleared first; a pending transfer is then completed through finishTransfer,
		// while a pending conference is given up with doSend true, hanging up the calls made since
		// it started.
		setRecording(false);
		if (!app().getLogonHelper().isOffline()) {
		}
		if(isTransferring()) finishTransfer();
		else if(isConferring()) giveupConference(true);
		isIn2GHoldMode = false;
	}
	
	@Override
	public boolean isTransferring(){
		return transType == TRANS_TRANSFER;
	}
	
	public boolean isConfirmShown(){
		return confirmShown;
	}
	
	public void setConfirmShown(){
		confirmShown = true;
	}
	
	@Override
	public boolean isConferring(){
		return transType == TRANS_CONFERENCE;
	}
	
	/**
	 * Clean the transfer flag
	 */
	protected void clearTransFlag(){
		this.transType = TRANS_NONE;
		this.destLine = null;
	}
	
	@Override
	public CLID getDestLine(){
		return this.destLine;
	}
	
	/**
	 * Set the destinationLine
	 * @param dest
	 */
	@Override
	public void setDestLine(CLID dest){
		this.destLine = dest;
	}
	
	@Override
	public boolean isRecording(){
		// The flag alone is not enough: this is false whenever no listed call is connected.
		return mVoiceRecording && hasConnectingCall();
	}
	
	/**
	 * only set VOICE Recoreding Flag.
	 * @param on
	 */
	public void setRecording(boolean on){
		mVoiceRecording = on;
	}

	/**
	 * The new entry becomes selected at the last index, so adding to a list of two calls gives
	 * selectedPosition 2.
	 */
	protected void addCall(CallingEntry call){
		callList.addElement(call);
		Utils.i("added call(" + call.getId() + ") "+ call.getOther() + " " + call.getStatus());
		selectedPosition = callList.size() - 1;
		selectedCallId = call.getId();
	}
	
	public synchronized void removeCall(String callId){
		// Removes every entry with this UID; after a removal the index steps back so the element
		// that shifted into slot i is checked too.
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if (call.getUID().equals(callId)) {
				if(call.getId() == selectedCallId){
					selectedCallId = -1;
					selectedPosition = -1;
				}
				callList.removeElementAt(i);
				// Keeps the selection on the same entry: with [A, B, C] and C selected at 2,
				// removing A at 0 leaves selectedPosition 1, still C.
				if(selectedPosition > i) selectedPosition --;
				// Only picks a new selection when the removed entry was the selected one.
				resetSelectedCall();
				
				Utils.i("removed call("+call.getId()+") with callId "+callId);
				// delete the record which with same ID
				i--;
			}
		}
	}
	
	public synchronized void removeCall(CLID other) {
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			// Unlike the UID version, only the first entry with this other party is removed,
			// because of the break.
			if (call.getOther().equals(other)) {
				if(call.getId() == selectedCallId){
					selectedCallId = -1;
					selectedPosition = -1;
				}
				callList.removeElementAt(i);
				if(selectedPosition > i) selectedPosition --;
				resetSelectedCall();
				
				Utils.i("removed call("+call.getId()+") from "+other);
				break;
			}
		}
	}

	/**
	 * With in true, calls whose state is in states are removed; with in false, calls whose state
	 * is not in it are removed.
	 */
	public synchronized void removeCall(CallState[] states, boolean in){
		Utils.i("remove calls "+(in?"in":"not") + " states: "+CallState.statesFromArray(states));
		for (int i = 0; i < callList.size(); i++) {
			boolean bRemove = false;
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			for(int k=0; k<states.length;k++){
				if(call.getStatus() == states[k]){
						bRemove = true;
						break;
				}
			}
			if(in == false){ // means we need to remove the calls that are NOT in the stats
				// Inverts the match, so for in false a call matching one of the states is kept.
				if(bRemove == false) bRemove = true;
				else bRemove = false;
			}
			
			if(bRemove){
				Utils.i("removed call(" + call.getId() + ")"+ call.getOther() +" " + call.getStatus());
				if(call.getId() == selectedCallId){
					selectedCallId = -1;
					selectedPosition = -1;
				}
				callList.removeElementAt(i);
				if(selectedPosition > i) selectedPosition --;
				i--;
			}
		}
		// The selection is re-chosen once after the whole pass instead of after each removal.
		resetSelectedCall();
	}
	
	public synchronized void removeAllCall(){
		Utils.i("remove all calls");
		selectedCallId = -1;
		selectedPosition = -1;
		callList.removeAllElements();
	}
	
	private void resetSelectedCall(){
		// Acts only when nothing is selected and calls remain; the first CONNECTED, MEETME or
		// CONFERENCING entry wins, otherwise the first entry, so [RING, HOLD, CONNECTED] selects
		// position 2.
		if(selectedCallId < 0 && callList.size()>0){
			Enumeration it = callList.elements();
			int position = 0;
			while(it.hasMoreElements()){
				CallingEntry call = (CallingEntry)it.nextElement();
				if(call.getStatus() == CallState.CONNECTED || call.getStatus() == CallState.MEETME || call.getStatus() == CallState.CONFERENCING){
					selectedCallId = call.getId();
					selectedPosition = position;
					return;
				}
				position ++;
			}
			if(selectedCallId < 0){
				selectedPosition = 0;
				selectedCallId = ((CallingEntry)callList.elementAt(0)).getId();
			}
		}
	}
	
	@Override
	public boolean hasConnectingCall(){
		boolean result = false;
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			// Which states count as connected is decided by CallState.isConnectedCall.
			if(call.getStatus().isConnectedCall()){
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public CallingEntry getConnectingCall(){
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if(call.getStatus().isConnectedCall()){
				// Returns the first connected entry in list order, so with several the earliest
				// added one is used.
				return call;
			}
		}
		return null;
	}

	@Override
	public boolean isCallNeedDTMF(){
		boolean result = false;
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			CallState state = call.getStatus();
			// Any call in one of these states makes getDialMode choose DTMF input instead of a new
			// number.
			if(		state==CallState.OFFHOOK ||
					state==CallState.SOFTOFFHOOK ||
					state==CallState.HFDTD_IDLE ||
					state==CallState.CONNECTED ||
					state==CallState.CONFERENCING ||
					state==CallState.PROCEEDING ||
					state==CallState.MEETME ||
					state==CallState.XFER_WAITFORONHOOK ||
					state==CallState.VM ||
					state==CallState.APC ||
					state==CallState.PARK || state==CallState.AA){
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public CallingEntry select(int position){
		CallingEntry selectCall = null;
		// An out-of-range position returns null and leaves the current selection untouched.
		if (position >= 0 && position < callList.size()){
			selectCall = (CallingEntry)callList.elementAt(position);
			selectedCallId = selectCall.getId();
			selectedPosition = position;
		}
		return selectCall;
	}
	
	@Override
	public synchronized CallingEntry getSelectedCall(){
		try{
			// The bounds check also covers selectedPosition -1, which returns null.
			if (selectedPosition >= 0 && selectedPosition < callList.size())
				return (CallingEntry)callList.elementAt(selectedPosition);
		}catch (Throwable t){
			Utils.e(selectedPosition+" selectedPosition is not validate!!!", t);
		}
		return null;
	}
	
	public CallingEntry getCallAt(int position){
		CallingEntry call = null;
		// Reads by index without changing the selection.
		if(position >= 0 && position < callList.size()){
			call = (CallingEntry)callList.elementAt(position);
		}
		return call;
	}
	
	public int getSelectedCallId(){
		return selectedCallId;
	}

	@Override
	public int getSelectedCallPosition(){
		return selectedPosition;
	}

	protected void setRedialInfo(CLID number, boolean bViaServer, boolean bManual){
		this.mRedialLine = number;
		this.mViaServerRedial = bViaServer;
		this.bManualRedial = bManual;
	}
	
	@Override
	public boolean canRedial(){
		// A redial line with an empty address counts as nothing to redial.
		return mRedialLine != null && mRedialLine.getAddress().length() > 0;
	}
	
	public boolean isIn2GHoldMode() {
		return isIn2GHoldMode;
	}

	@Override
	public CallingEntry findCall(int id) {
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if (call.getId() == id) {
				return call;
			}
		}
		return null;
	}

	public CallingEntry findCall(CLID other) {
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if (call.getOther().equals(other)) {
				return call;
			}
		}
		return null;
	}

	/**
	 * Transfer and conference code uses this to pick the first HOLD or CONNECTED call when several
	 * share a state.
	 */
	public CallingEntry findCall(CallState state) {
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if (call.getStatus() == state) {
				return call;
			}
		}
		return null;
	}

	protected CallingEntry findCall(String callId) {
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if (call.getUID().equals(callId)) {
				return call;
			}
		}
		return null;
	}


	/**
	 * Matches on the other party; when none matches, a new entry is created and, through addCall,
	 * selected.
	 */
	protected CallingEntry updateCall(CLID other, CallState state){
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if (call.getOther().equals(other)) {
				call.setStatus(state);
				Utils.i("updated call(" + call.getId() + ") on "+other + "  "+ call.getNumber() + " " + state);
				return call;
			}
		}
		// if not exist, add a new call
		CallingEntry call = new CallingEntry(getNextCallId(), new Date());
		call.setOther(other);
		call.setStatus(state);
		addCall(call);
		Utils.i("upadded call(" + call.getId() + ") " + other + "  "+ state);
		return call;
	}
	
	protected CallingEntry updateCall(String callId, CallState state, String callerId){
		for (int i = 0; i < callList.size(); i++) {
			CallingEntry call = (CallingEntry) callList.elementAt(i);
			if (call.getUID().equals(callId)) {
				call.setStatus(state);
				// An existing entry's caller details are refilled only when a non-empty callerId
				// comes with the update.
				if(callerId != null && callerId.length()>0){
					fillCallingEntry(call, callerId, null);
				}
				Utils.i("updated call(" + call.getId() + ") on callId "+callId + "  "+ call.getNumber() + " " + state);
				return call;
			}
		}
		// if not exist, add a new call
		CallingEntry call = new CallingEntry(getNextCallId(), new Date());
		call.setUID(callId);
		call.setStatus(state);
		// A new entry is always filled, so an empty callerId gives it the unknown number and name
		// labels.
		fillCallingEntry(call, callerId, null);
		addCall(call);
		Utils.i("upadded call(" + call.getId() + ") " + callId + "  "+ callerId + " " + state);
		return call;
	}
	
	protected void fillCallingEntry(CallingEntry call, String callerId, String callerName){
		Extension ext = null;
		// Picks the extension three ways: this line uses myExt, a party without a user id is
		// looked up by callerId as an address, any other by its user id.
		if(myLine.equals(call.getOther())){
			ext = myExt;
		}else if(call.getOther().getUserId() == null){
			/*	different device will display the Caller Id display name, this causes that 
			 * the client can not find the Contact by the Contacts Directory list.
			 * to cover this case, we need to get the Contact's info again by the address.		 */
			ext = app().getDirectoryManager().getExtensionByAddress(callerId);
		}else{
			// always first try to find it in the extension list
			ext = app().getDirectoryManager().getExtension(call.getOther().getUserId().toString());
		}
		
		if(ext != null){
			call.setNumType2Extension();
			// set the extension type
			call.setExtType(ext.getType());
			call.setNumber(ext.getNumber());
			// A non-empty callerName from the event wins over the extension's first and last
			// names.
			if(callerName != null && callerName.length() > 0){
				call.setFormattedName(callerName);
			}else{
				call.setFirstName(ext.getFirstName());
				call.setLastName(ext.getLastName());
			}
		}else if(callerId != null && callerId.length()>0){
			String number = callerId.toString().toLowerCase();
			// Keeps the text between the first ':' and the first ';': "Tel:5551234;ext=1" is
			// lowered to "tel:5551234;ext=1", from is 4, to is 11, giving "5551234"; without both
			// marks in that order the whole lowered string is used.
			int from = number.indexOf(':') + 1;
			int to = number.indexOf(';');
			if(from > 0 && to > from){
				number = number.substring(from, to);
			}
			Contact contact = app().getDirectoryManager().getContactByNumber(number);
			if(contact != null){
				call.setNumberType(contact.getNumberType());
				call.setContactId(contact.getId());
				call.setNumber(number);
				call.setFormattedName(contact.getName());
			}else{
				// No contact matched, so the original callerId, not the trimmed lowercase number,
				// is stored as a free-format number.
				call.setNumType2FreeFormat();
				call.setNumber(callerId);
				if(callerName != null){
					call.setFormattedName(callerName);
				}
			}
		}else{
			call.setNumType2FreeFormat();
			call.setNumber(mLabelUnknownNumber);
			call.setFormattedName(mLabelUnknownName);
		}
	}
	
	protected void sendCallEvent(int event, CLID owner, CLID remote, CallState state, boolean startCallingView){
		app().getMsgMonitor().sendCallEvent(new CallEvent(event, owner, remote, state), startCallingView);
	}
	
	@Override
	public boolean isDataConnected(){
		// Needs both a logged-on session and a device data link.
		return app().getLogonHelper().isConnected() && GPhone.isDataLinkExist();
	}
	
	@Override
	public String reformatPSTNNumber(String orgNum){
		// numbers are only reformatted for country index 0
		if(app().getConfigurationManager().getSysConfig().getCountryIndex()==0 && orgNum.length()>7){
			// With area code 212, "2125550100" becomes "5550100"; another 10-digit number gets the
			// domestic code in front, and 11 or more digits get the international code unless they
			// already start with either code.
			if(orgNum.length()==10 && orgNum.startsWith(app().getConfigurationManager().getSysConfig().getAreaCode())){
				orgNum = orgNum.substring(app().getConfigurationManager().getSysConfig().getAreaCode().length());
			}else if(orgNum.length()==10){
					orgNum = app().getConfigurationManager().getSysConfig().getDomesticCode()+orgNum;
			}else if(orgNum.length()>=11 && !(orgNum.startsWith(app().getConfigurationManager().getSysConfig().getDomesticCode())|| orgNum.startsWith(app().getConfigurationManager().getSysConfig().getInternationalCode()))){
					orgNum = app().getConfigurationManager().getSysConfig().getInternationalCode()+orgNum;
			}
		}
		
		return orgNum;
	}
	
	protected boolean hasAction(CallAction[] callActions, CallAction myAction){
		// A null or empty action list means no action is allowed.
		if(callActions == null || callActions.length == 0)
			return false;
		for(int i = 0; i < callActions.length; i++){
			CallAction action = callActions[i];
			if(action == myAction)
				return true;
		}
		return false;
	}
	
	@Override
	public boolean canRecord(CallingEntry call){
		// Depends only on the connection and on whether any call is connected, not on the call
		// passed in.
		return app().device().isDataLinkExist() && app().getLogonHelper().isConnected() && hasConnectingCall();
	}
	
	@Override
	public boolean canRedial(CallingEntry call){
		return app().getLogonHelper().isConnected() && canRedial() && canMakeCall();
	}
	
	@Override
	public boolean canToVM(CallingEntry call){
		CallState st;
		// With no call given, the actions come from this line's own state.
		if(call == null) st = getMyLineState();
		else st = call.getStatus();
		return app().getLogonHelper().isConnected() && hasAction(st.availableActions(), CallAction.XFERTOVM);
	}
	
	@Override
	public String getFACFinishConference() {
		return "";
	}

	@Override
	public String getFACFinishTransfer() {
		return "";
	}

	@Override
	public String getFACGiveupConference() {
		return "";
	}

	@Override
	public String getFACGiveupTransfer() {
		return "";
	}

	@Override
	public String getFACStartConference() {
		return "";
	}

	@Override
	public String getFACStartTransfer() {
		return "";
	}

	@Override
	public String getFACXferVM() {
		return "";
	}

	@Override
	public String getFACHoldCall() {
		return "";
	}

	@Override
	public String getFACUnholdCall() {
		return "";
	}

	/** the call that may be redialled: again via the server, or else as a personal call */
	public abstract void redial();

	/** transfers the call blind to dest, a line, or else to the call with that callId */
	protected abstract void sendTransfer(boolean blind, CallingEntry call, Object dest);

	@Override
	public boolean clickButton(int id) {
		// Any id other than 8 and 9 returns false.
		switch (id) {
		case 8: // to voicemail
			xferCallToVM(getSelectedCall());
			return true;
		case 9: // redial
			redial();
			return true;
		}
		return false;
	}

	private boolean can(CallingEntry call, CallAction action) {
		// Shared check for the capability methods: a call, a data connection, and the action
		// listed for the call's current state.
		return call != null && isDataConnected() && hasAction(call.getStatus().availableActions(), action);
	}

	@Override
	public boolean canSelectButton(int id) {
		// Only id 3 can show as selected, and only while the device speaker is on.
		return id == 3 && GPhone.isCallSpeakerOn();
	}

	@Override
	public boolean canEnableButton(int id) {
		// Id 8 asks canToVM and id 9 canRedial for the selected call; any other id is disabled.
		return id == 8 ? canToVM(getSelectedCall()) : id == 9 && canRedial(getSelectedCall());
	}

	@Override
	public boolean canMakeCall() {
		// A new call is refused while any listed call is connected.
		return isDataConnected() && !hasConnectingCall();
	}

	@Override
	public boolean canHold(CallingEntry call) {
		return can(call, CallAction.HOLD_UNHOLD);
	}

	@Override
	public boolean canRetrieve(CallingEntry call) {
		// Retrieval is allowed only for HOLD and HOLD_CONFERENCE calls; retrieveCall then reuses
		// holdCall on that call.
		return call != null && isDataConnected()
				&& (call.getStatus() == CallState.HOLD || call.getStatus() == CallState.HOLD_CONFERENCE);
	}

	@Override
	public boolean canHangup(CallingEntry call) {
		return can(call, CallAction.HANGUP);
	}

	@Override
	public boolean canDecline(CallingEntry call) {
		// Decline is offered wherever answer is, and declineCall simply hangs the call up.
		return can(call, CallAction.ANSWER);
	}

	@Override
	public boolean canAnswer() {
		return isDataConnected() && findCall(CallState.RING) != null;
	}

	/** a connected call, or a held call that can join the connected one */
	@Override
	public boolean canConference(CallingEntry call) {
		// While a conference is being set up only the data connection matters, so the member can
		// be dialled.
		if (isConferring()) {
			return isDataConnected();
		}
		return can(call, CallAction.CONFERENCE)
				|| (call != null && call.getStatus() == CallState.HOLD && can(findCall(CallState.CONNECTED), CallAction.CONFERENCE));
	}

	@Override
	public boolean canTransfer(CallingEntry call) {
		// During a transfer only the data connection is checked, since the target is being
		// entered.
		return isTransferring() ? isDataConnected() : can(call, CallAction.TRANSFER);
	}

	@Override
	public int getDialMode() {
		// A pending transfer or conference makes the dial pad collect the destination number.
		if (isTransferring() || isConferring()) {
			return GET_DEST_NUMBER;
		}
		return isCallNeedDTMF() ? GET_DIAL_DTMF : GET_DIAL_NUMBER;
	}

	@Override
	public int startMakingCallViaServer2(CLID clid) {
		startMakingCallViaServer(clid);
		// The start is left to startMakingCallViaServer and this always returns 0.
		return 0;
	}

	@Override
	public void endMakingCallViaServer(int respId) {
		endMakingCallViaServer2(respId);
	}

	protected void sendDropCall(CallingEntry call) {
		DropCallCommand command = (DropCallCommand) app().transport().newCommand(20);
		command.setData(call);
		app().processor().sendAsynCmd(command);
	}

	@Override
	public void declineCall(CallingEntry call) {
		hangupCall(call);
	}

	@Override
	public void retrieveCall(CallingEntry call) {
		if (canRetrieve(call)) {
			holdCall(call);
		}
	}

	@Override
	public void genDTMF(String digits) {
		// Digits go to the first connected call; with none, nothing is sent.
		CallingEntry call = getConnectingCall();
		if (call != null) {
			SimCharCommand command = (SimCharCommand) app().transport().newCommand(23);
			command.setData(call.getUID(), digits);
			app().processor().sendAsynCmd(command);
		}
	}

	protected void startTrans(int type) {
		transType = type;
		transStartTime = new Date();
		// Resets the target so a number from an earlier attempt is not reused.
		destLine = null;
	}

	@Override
	public void startTransfer() {
		startTrans(TRANS_TRANSFER);
	}

	/** blind transfer of the selected call to the destination line */
	@Override
	public void callTransferDest() {
		CallingEntry call = getSelectedCall();
		if (call != null && destLine != null) {
			sendTransfer(true, call, destLine);
		}
		// The transfer state is cleared even when no call is selected or no target was set and
		// nothing was sent.
		clearTransFlag();
	}

	/** consult transfer: the held call goes to the connected one */
	@Override
	public void finishTransfer() {
		CallingEntry held = findCall(CallState.HOLD);
		CallingEntry other = findCall(CallState.CONNECTED);
		if (held != null && other != null) {
			// Consult form: the first held call is transferred to the first connected call's UID.
			sendTransfer(false, held, other.getUID());
		}
		clearTransFlag();
	}

	@Override
	public void giveupTransfer() {
		clearTransFlag();
	}

	/** joins a held call with the connected one, or starts asking for a member */
	@Override
	public void startConference() {
		// With a held and a connected call already present they are joined at once, without
		// entering conference setup.
		if (findCall(CallState.HOLD) != null && findCall(CallState.CONNECTED) != null) {
			finishConference();
			return;
		}
		startTrans(TRANS_CONFERENCE);
	}

	/** holds the connected call and calls the new member */
	@Override
	public void addConferenceMember() {
		if (destLine != null) {
			CallingEntry call = findCall(CallState.CONNECTED);
			if (call != null) {
				// The connected call is held before the new member is dialled; transType stays set
				// so giveupConference can later find the new call by its start time.
				holdCall(call);
			}
			startMakingCallViaServer(destLine);
		}
	}

	/** drops the calls made for the conference */
	@Override
	public void giveupConference(boolean doSend) {
		if (doSend && transStartTime != null) {
			// Iterates the copy from getList so the loop does not walk callList while calls are
			// hung up.
			for (Enumeration e = getList().elements(); e.hasMoreElements();) {
				CallingEntry call = (CallingEntry) e.nextElement();
				// Start times are set at creation and reset by setCallState when a ringing call
				// connects, so such a call also counts as newer.
				if (call.getStartTime().after(transStartTime)) {
					hangupCall(call);
				}
			}
		}
		clearTransFlag();
	}

	@Override
	public boolean holdConference() {
		CallingEntry call = findCall(CallState.CONFERENCING);
		if (call != null) {
			holdCall(call);
		}
		// Returns whether a CONFERENCING call existed to hold.
		return call != null;
	}

	@Override
	public boolean isConference() {
		return findCall(CallState.CONFERENCING) != null || findCall(CallState.HOLD_CONFERENCE) != null;
	}

	/** a ringing call that connects starts its time now */
	protected void setCallState(CallingEntry call, CallState state) {
		// A call leaving RING or RINGBACK for a connected state restarts its clock, so its
		// duration counts from the answer.
		if (state.isConnectedCall() && (call.getStatus() == CallState.RING || call.getStatus() == CallState.RINGBACK)) {
			call.setStartTime(new Date());
		}
		call.setStatus(state);
	}

	/** update the call with this callId, adding it when new */
	private CallingEntry putCall(String callId, CallState state, CLID other) {
		// New entries take number and name from the other party's address and display; existing
		// ones change only their state.
		CallingEntry call = findCall(callId);
		if (call == null) {
			call = new CallingEntry(getNextCallId(), new Date());
			call.setUID(callId);
			call.setOther(other);
			call.setStatus(state);
			fillCallingEntry(call, other.getAddress(), other.getDisplay());
			addCall(call);
		} else {
			setCallState(call, state);
		}
		return call;
	}

	@Override
	public synchronized void onEventRing(RingEvent event) {
		putCall(event.getCallId(), CallState.RING, event.getCaller()).setDirection(2);
		sendCallEvent(3, myLine, event.getCaller(), CallState.RING, true);
	}

	@Override
	public synchronized void onEventRingBack(RingEvent event) {
		putCall(event.getCallId(), CallState.RINGBACK, event.getCallee()).setDirection(4);
		sendCallEvent(4, myLine, event.getCallee(), CallState.RINGBACK, true);
	}

	@Override
	public synchronized void onEventStateChange(LineStChgEvent event) {
		CallState state = CallState.getState(event.getLineState());
		// The raw line state is stored on the extension before deciding whether the call ends.
		myExt.setState(event.getLineState());
		if (state == CallState.DISCONNECT || state == CallState.IDLE) {
			dropCall(event.getCallId(), event.getOther());
		} else {
			putCall(event.getCallId(), state, event.getOther());
			sendCallEvent(5, myLine, event.getOther(), state, false);
		}
	}

	@Override
	public synchronized void onEventCallDrop(CallDropEvent event) {
		dropCall(event.getCallId(), event.getOther());
	}

	protected void dropCall(String callId, CLID other) {
		// The entry is fetched before removal so ringDropped still sees the state it had when it
		// dropped.
		CallingEntry call = findCall(callId);
		removeCall(callId);
		callDropped(other);
		ringDropped(call);
	}

	/** a ringing call that drops may be a missed one: the server's call log tells, off the main thread */
	protected void ringDropped(CallingEntry call) {
		// Only a call still ringing when it drops is checked; the notification is posted only when
		// monitorMissedCall returns true.
		if (call != null && call.getStatus() == CallState.RING) {
			new Thread("MONITOR_MISSEDCALL") {
				@Override
				public void run() {
					if (app().getHistoryManager().monitorMissedCall())
						addMissCallNotification();
				}
			}.start();
		}
	}

	/** the line is idle once no call is left */
	protected void callDropped(CLID other) {
		// The history is marked out of date on every drop; the line goes idle and the transfer
		// state is cleared only when no call is left.
		app().getHistoryManager().setOutDate(true);
		if (callList.isEmpty()) {
			myExt.setState(CallState.IDLE.getValue());
			clearTransFlag();
		}
		sendCallEvent(6, myLine, other, CallState.DISCONNECT, false);
	}

	/** a conference member as the event names it: its callId */
	protected CallingEntry findMember(Object member) {
		// Expects each participant to be a String UID; a subclass can override this for other
		// forms.
		return findCall((String) member);
	}

	/** the conference's calls take its state; when it ends they are plain calls again */
	@Override
	public synchronized void onEventConference(LineConfStEvent event) {
		CallState state = CallState.getState(event.getState());
		for (Enumeration e = event.getParticipants().elements(); e.hasMoreElements();) {
			CallingEntry call = findMember(e.nextElement());
			if (call != null) {
				// On DISCONNECT a member that was HOLD_CONFERENCE becomes HOLD and any other
				// becomes CONNECTED; participants not in the list are skipped.
				call.setStatus(state != CallState.DISCONNECT ? state
						: call.getStatus() == CallState.HOLD_CONFERENCE ? CallState.HOLD : CallState.CONNECTED);
			}
		}
		// Sent with no remote party because the change covers the whole conference.
		sendCallEvent(5, myLine, null, state, false);
	}

	@Override
	public void onEventVoiceRecord(byte iaFlag, int lineId, byte listId) {
		// Any nonzero flag turns recording on.
		setRecording(iaFlag != 0);
		app().getMsgMonitor().sendVoiceRecordEvent();
	}

	public void addMissCallNotification() {
		Context ctx = AndroidApp.instance().context();
 
		Intent it = new Intent(Intent.ACTION_MAIN);
        it.setClass(ctx, HistoryView.class);
        // NEW_TASK is needed to start an activity from the application context, outside any
        // activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("ExtraDataType", 21);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extra is always the
		// current one.
		PendingIntent pit = PendingIntent.getActivity(ctx, 0,
			it, PendingIntent.FLAG_CANCEL_CURRENT);
		
		String tickerText = ctx.getString(R.string.call_miss_notify_title);
        String contextTitle = ctx.getString(R.string.call_miss_notify_title);
        String contextText = ctx.getString(R.string.call_miss_notify_context);
        
        Notification ntf = new Notification(R.drawable.icon_missed_call, tickerText, System.currentTimeMillis());
		ntf.setLatestEventInfo(ctx, contextTitle, contextText, pit);
		
		// All bits set switches on every default, so the platform's sound, vibration and lights
		// are used.
		ntf.defaults = 0xFFFFFFFF;  
		
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
		// The fixed id 4 makes each new missed-call notification replace the previous one instead
		// of stacking.
		notificationManager.notify(4, ntf);
	}
}
