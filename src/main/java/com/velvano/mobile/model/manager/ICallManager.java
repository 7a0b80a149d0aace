/*
 * Declares what an IManager must offer to drive calls: selecting entries in a call list, reading
 * and setting lines, mapping button ids to clicks, labels and states, placing calls through the
 * server, acting on single calls, and running transfer and conference steps. Network events arrive
 * through the onEvent methods.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineConfStEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;

import java.util.Vector;

public interface ICallManager extends IManager {

	public final static int GET_DIAL_NUMBER = 1;
	public final static int GET_DEST_NUMBER = 2;
	public final static int GET_DIAL_DTMF = 3;

	/**
	 * select maps an int position to a CallingEntry; two getters return the selection as a
	 * position and as an entry.
	 */
	public CallingEntry select(int index);

	public int getSelectedCallPosition();

	public CallingEntry getSelectedCall();

	public CallState getMyLineState();

	public void setMyLine(CLID newLine);

	public CLID getDestLine();

	public void setDestLine(CLID newLine);

	public boolean isFeatureCode(String aNumber);

	/**
	 * The button methods key on the same int id: a boolean click, two boolean queries and a label.
	 */
	public boolean clickButton(int id);

	public boolean canSelectButton(int id);

	public boolean canEnableButton(int id);

	public String getButtonLabel(int id);

	public boolean canMakeCall();

	public boolean canRedial(CallingEntry aEntry);

	public boolean canRedial();

	/**
	 * canHold, canRetrieve, canHangup, canDecline and canToVM each have an action method taking
	 * the same CallingEntry.
	 */
	public boolean canHold(CallingEntry aEntry);

	public boolean canRetrieve(CallingEntry aEntry);

	public boolean canHangup(CallingEntry aEntry);

	public boolean canDecline(CallingEntry aEntry);

	public boolean canAnswer();

	public void answerCall(CallingEntry aEntry);

	public void declineCall(CallingEntry aEntry);

	public boolean canConference(CallingEntry aEntry);

	public void cleanCallingList();

	public boolean canTransfer(CallingEntry aEntry);

	public boolean canToVM(CallingEntry aEntry);

	public void startMakingCallViaServer(CLID aNumber);

	public void startMakingPersonalCall(CLID selectContact);

	/**
	 * Unlike startMakingCallViaServer this returns an int; both end methods take an int serviceId,
	 * and the 2 variant returns a boolean.
	 */
	public int startMakingCallViaServer2(CLID aNumber);

	public void endMakingCallViaServer(int serviceId);

	public boolean endMakingCallViaServer2(int serviceId);

	public void retrieveCall(CallingEntry aEntry);

	public void hangupCall(CallingEntry aEntry);

	public void holdCall(CallingEntry aEntry);

	public void xferCallToVM(CallingEntry aEntry);

	/**
	 * Transfer and conference each have start, finish and giveup steps; only giveupConference
	 * takes a flag.
	 */
	public void callTransferDest();

	public void startTransfer();

	public void finishTransfer();

	public void giveupTransfer();

	public void startConference();

	public void finishConference();

	public void giveupConference(boolean doSend);

	public void addConferenceMember();

	public boolean holdConference();

	public boolean isCallNeedDTMF();

	public void genDTMF(String symbol);

	public boolean isDataConnected();

	public void updateCallList();

	public Vector getList();

	public CallingEntry findCall(int lsi);

	public CallingEntry getConnectingCall();

	/**
	 * Each handler takes its parsed event bean, except onEventVoiceRecord, which takes two bytes
	 * and a line id.
	 */
	public void onEventRing(RingEvent event);

	public void onEventRingBack(RingEvent event);

	public void onEventStateChange(LineStChgEvent event);

	public void onEventCallDrop(CallDropEvent event);

	public void onEventConference(LineConfStEvent event);

	public void onEventVoiceRecord(byte iaFlag, int lineId, byte listId);

	public boolean isMyLine(CLID line);

	public boolean hasConnectingCall();

	public boolean isConferring();

	public boolean isTransferring();

	public boolean isConference();

	public boolean isRecording();

	public int getDialMode();

	public boolean canRecord(CallingEntry aEntry);

	public void deviceOnIdle();

	public String reformatPSTNNumber(String aNumber);

	/**
	 * Nine String getters: XferVM plus each transfer, conference, hold and unhold step.
	 */
	public String getFACXferVM();

	public String getFACStartTransfer();

	public String getFACFinishTransfer();

	public String getFACGiveupTransfer();

	public String getFACStartConference();

	public String getFACFinishConference();

	public String getFACGiveupConference();

	public String getFACHoldCall();

	public String getFACUnholdCall();

}
