/*
 * Re-evaluates on a background thread whether the SIP thread kept in the static
 * IpTalk.IPtalkThread should run, then starts, restarts or stops it and sends a logon command
 * through the logon helper. The decision reads the logon state, data link, Wi-Fi state and call
 * settings from MobileApp. Callers take the single instance from instance() and call
 * onSwitchVOIPMode. The work method is synchronized, so overlapping runs go one at a time. Any
 * exception during a run is logged through SIPLog and dropped.
 */
package com.velvano.mobile.model.helper;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.persistent.net.bean.command.LogonCommand;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.voip.IpTalk;
import com.velvano.mobile.voip.util.SIPLog;

public class AndroidSwitchVOIPModeHelper {

	private static AndroidSwitchVOIPModeHelper androidSwitchVOIPModeHelper = null;
	private int mSwitchSIPDetectionTimes = 0;

	private AndroidSwitchVOIPModeHelper() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static AndroidSwitchVOIPModeHelper instance() {
		if (androidSwitchVOIPModeHelper == null)
			androidSwitchVOIPModeHelper = new AndroidSwitchVOIPModeHelper();
		return androidSwitchVOIPModeHelper;
	}

	/**
	 * Starts a low-priority thread that switches the VoIP mode and logs on again.
	 */
	public void onSwitchVOIPMode() {
		// The counter is raised before the thread starts and lowered once start() returns, so it
		// only exceeds 1 while more than one call is inside this method.
		if (mSwitchSIPDetectionTimes > 1)
			return;
		mSwitchSIPDetectionTimes = mSwitchSIPDetectionTimes + 1;
		Thread t = new Thread() {
			public void run() {
				SwitchVOIPMode();
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		mSwitchSIPDetectionTimes = mSwitchSIPDetectionTimes - 1;
	}

	private synchronized void SwitchVOIPMode() {
		// nothing to do unless logged on and a data link exists
		try {
			// Without a logon connection or a data link, nothing is stopped, started or sent.
			if (!MobileApp.instance().getLogonHelper().isConnected()
					|| !MobileApp.instance().device().isDataLinkExist()) {
				return;
			}
			LogonCommand command;
			boolean hasSentLogon = false;
			// configuration failed while the SIP thread is running: stop it
			// and log on again
			if (!IpTalk.SetConfigration(MobileApp.instance().getSettings())
					&& IpTalk.IPtalkThread != null) {
				IpTalk.IPtalkThread.stop();
				IpTalk.IPtalkThread = null; // release...
				command = (LogonCommand) MobileApp.instance().transport()
						.newCommand(0);
				// The second argument is true only when mobile call is on and the call method
				// index is 0 or 2; the other stop branches pass the same value.
				AndroidApp.instance().getLogonHelper()
						.SendLogonCommand(
								command,
								MobileApp.instance().getSettings()
										.isUseMobileCall()
										&& (MobileApp.instance().getSettings()
												.getCallMethodIndex() == 0 || MobileApp
												.instance().getSettings()
												.getCallMethodIndex() == 2));
				hasSentLogon = true;
			}
			// VoIP is usable when mobile call is on and either the VoIPViaSP setting is set or the
			// device is on Wi-Fi.
			if (MobileApp.instance().getSettings()
					.isUseMobileCall()
					&& (MobileApp.instance().getSettings().getBoolValue("VoIPViaSP") || MobileApp
							.instance().device().isInWiFi())) {
				// An AUTO or VOIP call method, compared ignoring case, keeps SIP running; any
				// other method stops it.
				if (Settings.CALL_METHOD.AUTO
						.equalsIgnoreCase(MobileApp.instance()
								.getSettings().getCallMethod())
						|| Settings.CALL_METHOD.VOIP
								.equalsIgnoreCase(MobileApp.instance()
										.getSettings().getCallMethod())) {
					// if socket is establised, just re-register. If socket
					// is not established yet, re-start, not restart
					if (IpTalk.IPtalkThread == null) {
						IpTalk.IPtalkThread = IpTalk.instance();
						IpTalk.IPtalkThread.start();
					} else {
						IpTalk.IPtalkThread.restart();
					}
					command = (LogonCommand) MobileApp.instance()
							.transport().newCommand(0);
					// After SIP is started or restarted, the logon always passes false.
					AndroidApp.instance().getLogonHelper()
							.SendLogonCommand(command, false);
					hasSentLogon = true;
				} else {
					// if sipcall is establised, release ...
					if (IpTalk.IPtalkThread != null) {
						IpTalk.IPtalkThread.stop();
						IpTalk.IPtalkThread = null; // release...
						command = (LogonCommand) MobileApp.instance()
								.transport().newCommand(0);
						AndroidApp.instance()
								.getLogonHelper()
								.SendLogonCommand(
										command,
										MobileApp.instance().getSettings()
												.isUseMobileCall()
												&& (MobileApp
														.instance()
														.getSettings()
														.getCallMethodIndex() == 0 || MobileApp
														.instance()
														.getSettings()
														.getCallMethodIndex() == 2));
						hasSentLogon = true;
					}
				}
			} else {
				// VoIP not usable: stop the SIP thread and log on again
				if (IpTalk.IPtalkThread != null) {
					IpTalk.IPtalkThread.stop();
					IpTalk.IPtalkThread = null; // release...
					command = (LogonCommand) MobileApp.instance()
							.transport().newCommand(0);
					AndroidApp.instance()
							.getLogonHelper()
							.SendLogonCommand(
									command,
									MobileApp.instance().getSettings()
											.isUseMobileCall()
											&& (MobileApp.instance()
													.getSettings()
													.getCallMethodIndex() == 0 || MobileApp
													.instance()
													.getSettings()
													.getCallMethodIndex() == 2));
					hasSentLogon = true;
				}
			}

			// Guarantees at least one logon for each run that gets past the first check. An
			// earlier branch may already have sent one, and the stop branch followed by the VoIP
			// branch can send two.
			if (hasSentLogon == false) {
				// no logon sent yet: send one now
				command = (LogonCommand) MobileApp.instance().transport()
						.newCommand(0);
				AndroidApp.instance()
						.getLogonHelper()
						.SendLogonCommand(
								command,
								MobileApp.instance().getSettings()
										.isUseMobileCall()
										&& (MobileApp.instance().getSettings()
												.getCallMethodIndex() == 0 || MobileApp
												.instance().getSettings()
												.getCallMethodIndex() == 2));
			}
		} catch (Exception e) {
			// Logs the cause together with the exception, and the run then ends.
			SIPLog.e(e.getCause(), e);
		}
	}

}
