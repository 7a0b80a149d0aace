/*
 * Changes the user's presence from the screen state. A background thread polls once a second and,
 * while the screen has been off long enough, sets presence first to an inactive code and later to
 * an away code. Turning the screen on restores the earlier presence. onScreenOnOff records when
 * the screen went off and clears both flags on wake, so each automatic change happens at most once
 * per off period. start seeds the screen state from the device and then launches the thread. stop
 * only clears the running flag, so the loop ends on its next pass, within about a second.
 */
package com.velvano.mobile.platform;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.LyncConfigurationManager;

/**
 * Runs as a single thread that sets the presence automatically while the
 * screen is off and restores it when the screen turns on again.
 */
public class LyncStatusHelper implements Runnable {

	private boolean mRunning;

	private boolean mScreenOn;

	private boolean mIsInactive;

	private boolean mIsAway;

	private Thread mThread;

	/**
	 * The two timeouts add up: inactive after 15 minutes of screen off, away only after 15 + 30 =
	 * 45 minutes.
	 */
	private static final int INACTIV_TIMEOUT = 15 * 60 * 1000; // ms

	private static final int AWAY_TIMEOUT = 30 * 60 * 1000; // ms

	private long mScreenOffStart = System.currentTimeMillis();

	private MobileApp _app;

	public MobileApp app() {
		return _app;
	}

	public LyncStatusHelper(MobileApp app) {
		_app = app;
		mScreenOn = true;
		mIsInactive = false;
		mIsAway = false;
	}

	public void start() {
		mThread = new Thread(this, "StatusHelper"); //$NON-NLS-1$

		mScreenOn = !app().device().isScreenOff();
		onScreenOnOff(mScreenOn);
		mRunning = true;
		mThread.start();
	}

	public void stop() {
		mRunning = false;
		return;
	}

	public void wakeUp() {
		// restore status if any
		((LyncConfigurationManager) MobileApp.instance().getConfigurationManager()).setPresence("AVM");
		Utils.i("Set Presence to previous status automatically");
	}

	public void onScreenOnOff(boolean on) {
		// When the user is not signed in the event is dropped entirely, and mScreenOn keeps its
		// old value.
		if (!app().getLogonHelper().isSignIn()) {
			return;
		}
		if (mScreenOn && !on) {
			mScreenOffStart = System.currentTimeMillis();
		} else if (on) { // wake up
			wakeUp();

			mIsInactive = false;
			mIsAway = false;
		}
		mScreenOn = on;
	}

	@Override
	public void run() {

		while (mRunning) {

			if (!mScreenOn) {

				if (!mIsInactive && (System.currentTimeMillis() - mScreenOffStart) > INACTIV_TIMEOUT) {
					mIsInactive = true;
					// set status to inactive
					((LyncConfigurationManager) MobileApp.instance().getConfigurationManager()).setPresence("INV");
					Utils.i("Set Presence to Inactive automatically");
				} else if (!mIsAway && (System.currentTimeMillis() - mScreenOffStart) > (INACTIV_TIMEOUT + AWAY_TIMEOUT)) {
					mIsAway = true;
					// set status to away
					((LyncConfigurationManager) MobileApp.instance().getConfigurationManager()).setPresence("AWM");
					Utils.i("Set Presence to Away automatically");
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignore) {
			}
		}
	}
}
