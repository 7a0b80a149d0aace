/*
 * Abstract voice-over-IP audio engine bound to the app. Subclasses start and stop media for a
 * local RTP endpoint, play ring-back, pick a codec and route audio.
 */
package com.velvano.mobile.platform;

import com.velvano.mobile.util.RtpInfo;

public abstract class VOIPDevice {

	/**
	 * Route ids passed to setAudioRoute.
	 */
	public final static int ROUTE_HANDSET = 0;

	public final static int ROUTE_SPEAKERPHONE = 1;

	public final static int ROUTE_BLUETOOTH = 2;

	MobileApp _app;

	protected VOIPDevice(MobileApp app) {
		_app = app;
	}

	public MobileApp app() {
		return _app;
	}

	public abstract void startVOIP(RtpInfo localRtp);

	public abstract boolean stopVOIP(boolean hardStop);

	public abstract boolean inVOIP();

	public abstract void startRingBackTone();

	public abstract void stopRingBackTone();

	public abstract boolean isPlayingRingBack();

	public abstract void setCodec(int codec);

	public abstract void setAudioRoute(int routeId);

}
