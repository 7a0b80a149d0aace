/*
 * Abstract device layer that platform subclasses fill in for connections, files, telephony, audio
 * routing and network queries. Besides the abstract hooks it keeps shared state in protected
 * fields: call state, data state, call direction and numbers, and screen state. Subclasses update
 * these fields and the getters here read them. Screen changes arrive through onScreenOnOff, which
 * records them and forwards them to the current service provider. start, stop and cleanup only
 * toggle the _onService flag, and cleanup logs first.
 */
package com.velvano.mobile.platform;

import com.velvano.mobile.model.helper.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

public abstract class MobileDevice {
	public static final int ORIENTATION_UNDEFINED = 0;

	public static final int ORIENTATION_PORTRAIT = 1;

	public static final int ORIENTATION_LANDSCAPE = 2;

	public static final int ORIENTATION_SQUARE = 3;

	/**
	 * READ and WRITE are distinct bits, so READ_WRITE equals 3 and holds both.
	 */
	public static final int WRITE = 2;

	public static final int READ = 1;

	public static final int READ_WRITE = WRITE + READ;

	/**
	 * Call state values stored in _callState and compared by the isPhone helpers and isInCall.
	 */
	public static final int CALL_STATE_IDLE = 0;

	public static final int CALL_STATE_RINGING = 1;

	public static final int CALL_STATE_OFFHOOK = 2;

	public static final int DATA_DISCONNECTED = 0;

	public static final int DATA_CONNECTING = 1;

	public static final int DATA_CONNECTED = 2;

	public static final int DATA_SUSPENDED = 3;

	public static final int DATA_ACTIVITY_NONE = 0;

	public static final int DATA_ACTIVITY_IN = 1;

	public static final int DATA_ACTIVITY_OUT = 2;

	public static final int DATA_ACTIVITY_INOUT = 3;

	public static final int IF_TYPE_ACTIVE = 0;

	public static final int IF_TYPE_MOBILE = 1;

	public static final int IF_TYPE_WIFI = 2;

	public static final int IF_TYPE_USB = 3;

	/**
	 * Set by start and cleared by stop. It begins true, so a device counts as in service even
	 * before start is called.
	 */
	protected boolean _onService = true;

	protected static final int DEFALUT = 0;

	private MobileApp _app;

	protected MobileDevice(MobileApp app) {
		_app = app;
	}

	protected MobileApp app() {
		return _app;
	}

	public void start() {
		_onService = true;
	}

	public void stop() {
		_onService = false;
	}

	public void cleanup() {
		Utils.i("MobileDevice.cleanup..."); //$NON-NLS-1$
		// stop runs after the log line, leaving _onService false.
		stop();
	}

	public abstract Connection openConnection(String Url) throws IOException;

	public abstract Connection openConnection(String Url, int mode) throws IOException;

	public abstract void createUserProfile();

	public abstract String getDeviceID();

	public boolean isScreenOff() {
		// Reads _screenOn, which stays true until onScreenOnOff reports otherwise.
		return !_screenOn;
	}

	public abstract int getScreenOrientation();

	public abstract void injectDTMF(String digits);

	public abstract boolean canCellCall();

	public abstract void makeCellCall(String number, String subNumber);

	/*
	 * get worked device line number
	 */
	public abstract String getLine1Number();

	public abstract String getSimCountryIso();

	public abstract String getNetworkType();

	public abstract boolean getRadioMute();

	public abstract void setRadioMute(boolean isMute);

	public abstract boolean isUsedNetworkType(int netType);

	public abstract void setUsedNetworkType();

	/**
	 * Read data from local file or url
	 * 
	 * @param url
	 *            local file name or url
	 * @return Returns InputStream
	 */
	public abstract InputStream openUrlInput(String url) throws IOException;

	public abstract OutputStream openUrlOutput(String url) throws IOException;

	public abstract String getSDCardPath();

	public abstract String getAppHomePath();

	public abstract String getUserProfilePath();

	/**
	 * Delete file from local storage
	 * 
	 * @param fileName
	 *            local file name or url
	 */
	public void deleteFile(String fileName) {
		try {
			// Treats the connection opened for the name as a FileConnection and skips a file that
			// does not exist. An IOException is logged and not rethrown, so callers are not told
			// whether the delete happened.
			FileConnection f = (FileConnection) openConnection(fileName);
			if (f.exists()) {
				f.delete();
			}
		} catch (java.io.IOException e) {
			Utils.e(e.toString(), e);
		}
	}

	// VOIP
	public abstract boolean isDataLinkExist();

	public int getCallDirection() {
		return _callDirection;
	}

	public int getPhoneCallState() {
		return _callState;
	}

	public int getPhoneDataState() {
		return _dataState;
	}

	public boolean isPhoneIdle() {
		return _callState == CALL_STATE_IDLE;
	}

	public boolean isPhoneRing() {
		return _callState == CALL_STATE_RINGING;
	}

	public boolean isPhoneOffhook() {
		return _callState == CALL_STATE_OFFHOOK;
	}

	public boolean isInCall() {
		// True for both ringing and off-hook, since only idle counts as out of a call.
		return _callState != CALL_STATE_IDLE;
	}

	public void onScreenOnOff(boolean ScreenOn) {
		// Stores the state before forwarding, so isScreenOff is already current when the provider
		// reacts. With no provider chosen, only the flag changes.
		_screenOn = ScreenOn;
		if (app().serviceProvider() != null) {
			app().serviceProvider().onScreenOnOff(ScreenOn);
		}
	}

	public abstract boolean isBluetoothAvailable();

	public abstract void setCallSpeakerOn(boolean spkerOn);

	public abstract boolean isCallSpeakerOn();

	public abstract boolean isMicrophoneMute();

	public abstract void setMicrophoneMute(boolean micMute);

	public abstract void setAudioSpeakerOn(boolean spkerOn);

	public abstract boolean isAudioSpeakerOn();

	public abstract void setBlueToothScoOn(boolean btScoOn);

	public abstract boolean isBlueToothScoOn();

	public abstract void setBlueToothA2dpOn(boolean btA2dpOn);

	public abstract boolean isBlueToothA2dpOn();

	public void deleteLocalFile(String fileName) {
	}

	public abstract InputStream encodingInputStream(InputStream inputStream, String encoding) throws IOException;

	public abstract OutputStream encodingOutputStream(OutputStream outputStream, String encoding) throws IOException;

	public abstract String getBrowserUserAgent();

	public abstract String getName();

	public abstract String getPlatform();

	/**
	 * Returns the sub number of an outbound call if one is set, otherwise the
	 * call number.
	 */
	public String getOtherNumber() {
		String number = "";
		// 4 is the outbound call direction
		if (_callSubNumber != null && !_callSubNumber.equals("") && _callDirection == 4) {
			number = _callSubNumber;
		} else {
			number = _callNumber;
		}
		return number;
	}

	public void makeOutboundCall(String number, String pin) {
		// Setting direction 4 is what lets getOtherNumber choose the pin over the number.
		_callDirection = 4;
		_callNumber = number;
		_callSubNumber = pin;
	}

	public String getConnectParameter() {
		return "";
	}

	public String getPauseMark() {
		return ",";
	}

	public abstract String getLocalIPAddress(int type);

	public boolean isInWiFi() {
		return false;
	}

	public abstract boolean hasProximitySensor();

	public String getE164Number() {
		// With CountryCode "49", a line1 of "4930123" already carries the code and gives
		// "+4930123". A line1 of "30123" also gives "+4930123", and a null line1 gives just "+49".
		String number = "+";
		String code = app().getSettings().getValue("CountryCode");

		String line1Num = getLine1Number();
		if (line1Num == null)
			number = number + code;
		else if (line1Num.startsWith(code))
			number = number + line1Num;
		else
			number = number + code + line1Num;

		return number;
	}

	protected String _wifiMAC;

	/**
	 * The call state starts idle, so isInCall is false until a subclass changes it.
	 */
	protected int _callState = CALL_STATE_IDLE;

	protected int _dataState = DATA_CONNECTED;

	/**
	 * Defaults to 4, the outbound direction that getOtherNumber checks.
	 */
	protected int _callDirection = 4;

	protected String _callNumber = "";

	protected String _callSubNumber = "";

	/**
	 * Package-private screen flag that starts true; onScreenOnOff writes it and isScreenOff reads
	 * it.
	 */
	boolean _screenOn = true;
}
