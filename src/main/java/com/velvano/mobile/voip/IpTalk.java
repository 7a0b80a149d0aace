/*
 * Manages the SIP client's lifetime through a lazily created singleton whose constructor builds a
 * SipProcessor and a KeepAlive task. start marks the client in use and hands the task to the logon
 * helper. stop unregisters and removes that task, uninitialises the processor, stops audio and
 * tones, goes offline and drops the singleton. Registration state lives in static fields, and the
 * call helpers scan Global.CallQ under its lock.
 */
package com.velvano.mobile.voip;

import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.call.Call;
import com.velvano.mobile.voip.sip.Global;
import com.velvano.mobile.voip.sip.SipProcessor;
import com.velvano.mobile.voip.util.SIPLog;

public class IpTalk {
	public static final int ST_ONLINE = 1;
	public static final int ST_OFFLINE = 2;
	public static final int REGISTER_EXPIRES = 200;
	public static IpTalk IPtalkThread = null;
	private static int state = ST_OFFLINE;
	private static long lastRegistered = 0L;
	private static boolean isUsing = false;
	private static KeepAlive keepAlive = null;
	private static SipProcessor sipProcessor = null;
	private static IpTalk ipTalk = null;
	
	
	public static IpTalk instance() {
		if (ipTalk == null)
			ipTalk = new IpTalk();
		return ipTalk;
	}

	private IpTalk() {
		sipProcessor = new SipProcessor();
		sipProcessor.init();
		// Re-registers every 90 000 ms, inside the 200 s lifetime that KeepAlive.run requests.
		keepAlive = new KeepAlive(90 * 1000);	
	}

	public boolean isUsing() {
		return isUsing;
	}

	public synchronized void start() {
		isUsing = true;
		MobileApp.instance().getMsgMonitor().sendIPTalkStateChangeEvent();
		Global.lastProxyAuthheader = null;
		SIPLog.i("SIP Client start");
		SIPLog.i("AuthenticationName: " + Configration.AuthenticationName);
		SIPLog.i("AuthenticationPWD: ******");
		SIPLog.i("SIPServer: " + Configration.SIPServer + ":" + Configration.Port);
		SIPLog.i("SIPProxy: " + Configration.SIPProxy + ":" + Configration.Port);
		SIPLog.i("Address: " + Configration.Address);
		MobileApp.instance().getLogonHelper().addOnlineTask(keepAlive);
		SIPLog.i("IPTalk started");
	}

	public synchronized void restart() {
		// Needs a live keepAlive, which stop sets to null, so call this only between start and the
		// next stop.
		keepAlive.runNow();
		SIPLog.i("IPTalk restarted");
	}

	public synchronized void stop() {
		isUsing = false;
		Global.lastProxyAuthheader = null;
		SIPLog.i("SIP Client stop");
		if (keepAlive != null) {
			MobileApp.instance().getLogonHelper().removeOnlineTask(keepAlive);
			SIPLog.i("Cancel keepalive register");
			// Sends a register with expiry 0, then blocks about 3 s while this object's lock is
			// held.
			keepAlive.unregister();
			SIPLog.i("Done SIP unregister");
			keepAlive = null;
		}
		if (sipProcessor != null) {
			sipProcessor.uninit();
			sipProcessor = null;
		}
		if (MobileApp.instance().deviceVOIP().inVOIP())
			MobileApp.instance().deviceVOIP().stopVOIP(true);
		MobileApp.instance().deviceVOIP().stopRingBackTone();
		MobileApp.instance().getRingTone().stopTone();
		setState(ST_OFFLINE);
		// After stop, instance() builds a new SipProcessor and KeepAlive instead of reusing the
		// nulled ones.
		ipTalk = null;
	}

	/**
	 * Copies Settings into Configration field by field. If a getter throws, fields already copied
	 * keep their new values, the error is logged and false is returned.
	 */
	public static boolean SetConfigration(Settings settings) {
		boolean success = true;
		try {
			Configration.AuthenticationName = settings.getAuthUserName();
			Configration.AuthenticationPWD = settings.getAuthPassword();
			Configration.SIPServer = settings.getVoIPServer();
			Configration.SIPProxy = settings.getVoIPProxy();
			Configration.Port = settings.getVoIPPort();
			Configration.Address = MobileApp.instance().device().getDeviceID();
			Configration.Codec = Configration.CodecStr2int(settings.getSIPCodec());
			SIPLog.i("SIP Client SetConfigration");
			SIPLog.i("AuthenticationName: " + Configration.AuthenticationName);
			SIPLog.i("AuthenticationPWD: ******");
			SIPLog.i("SIPServer: " + Configration.SIPServer + ":" + Configration.Port);
			SIPLog.i("SIPProxy: " + Configration.SIPProxy + ":" + Configration.Port);
			SIPLog.i("Address: " + Configration.Address);
		} catch (Exception e) {
			success = false;
			SIPLog.e(e.getCause(), e);
		}
		return success;
	}

	public static void setState(int state_) {
		state = state_;
		// Only going online stamps lastRegistered, so going offline keeps the time of the last
		// registration.
		if (state_ == ST_ONLINE)
			lastRegistered = System.currentTimeMillis();
	}
	
	public static int getState() {
		return state;
	}

	public static long getLastRegistered() {
		return lastRegistered;
	}
	
	public static boolean isRegisterExpired() {
		// 200000 ms matches REGISTER_EXPIRES of 200 s. While lastRegistered is still 0, the
		// difference is the whole epoch time, so this reports expired.
		return System.currentTimeMillis() - lastRegistered > 200000;
	}

	public SipProcessor getSipProcessor() {
		return sipProcessor;
	}

	public void setSipProcessor(SipProcessor sipProcessor_) {
		sipProcessor = sipProcessor_;
	}

	// A call counts while it is not in state 3 and not marked for clearing
	public static boolean hasCall() {
		// The size check runs before the lock is taken; the loop runs while holding CallQ's
		// monitor.
		if (Global.CallQ.size() <= 0)
			return false;
		synchronized (Global.CallQ) {
			for (Call c : Global.CallQ.values()) {
				if (c.getCallState() != 3 && ! c.isMarkforClear())
					return true;
			}
		}
		return false;
	}
	
	public static void clearCalls() {
		SIPLog.i("Clear IPTalk calls!");
		// VoIP is stopped before the queue is checked, so this happens even when CallQ is null or
		// empty.
		MobileApp.instance().deviceVOIP().stopVOIP(true);
		if (Global.CallQ == null)
			return;
		int count = 0;
		synchronized (Global.CallQ) {
			if (Global.CallQ.size() <= 0) {
				return;
			}
			for (Call c : Global.CallQ.values()) {
				if (c.getCallState() != 3) {
					// Calls that are already marked are counted rather than marked again, and a
					// non-zero count is logged as a warning.
					if (c.isMarkforClear()) {
						count ++;
						continue;
					}
					c.setMarkforClear(true);
				}
			}
		}
		if (count > 0)
			SIPLog.w(count + " IPTalk call(s) should be clear!!!");		
	}
}
