/*
 * Adapts the shared mobile-device layer to Android's telephony, audio, connectivity, sensor and
 * file services. A PhoneStateListener registered in the constructor feeds call and data state
 * changes into private handlers. Those handlers update the inherited call fields and, while
 * _onService is true, forward call events to the app's message monitor and call manager. The
 * connectivity checks keep boolean flags so they log only changes. openConnection maps URL schemes
 * to Android connection classes; the stream helpers, the constructor's properties dump and
 * profile-directory creation all use it. cleanup unregisters the listener, and stop ends
 * call-event forwarding and the IpTalk thread.
 */
package com.velvano.mobile.android.platform;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.android.internal.telephony.RIL;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileDevice;
import com.velvano.mobile.voip.IpTalk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.file.FileConnection;

import org.apache.http.conn.util.InetAddressUtils;

public class AndroidDevice extends MobileDevice implements SensorEventListener {
	
	/**
	 * Holds "" until createUserProfile sets it, so getUserProfilePath returns an empty string
	 * before that call.
	 */
	private String mUserProfilePath = "";
	
	/*
	 * Default connection mode
	 */
	protected static final int DEFAULT = 0;

	/*
	 * Used network type
	 */
	public static final int NETWORK_TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
	public static final int NETWORK_TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
	/**
	 * Set only by setUsedNetworkType and compared by isUsedNetworkType; it starts at 0, which
	 * equals ConnectivityManager.TYPE_MOBILE.
	 */
	protected int _usedNetworkType;

	@Override
	public int getScreenOrientation() {
		return app().context().getResources().getConfiguration().orientation;
	}

	public File getExternalStorageDirectory() {
		String sdCardStatus = Environment.getExternalStorageState();
		// Returns null unless the state is exactly mounted, so a read-only mount also gives null;
		// callers must check for null.
		if (sdCardStatus.compareToIgnoreCase(Environment.MEDIA_MOUNTED) == 0) {
			return Environment.getExternalStorageDirectory();
		} else
			return null;
	}

	public FileOutputStream openFileOutput(String  uri, boolean local) throws IOException {
		// A local file is opened in the app's private storage and overwritten, while a path
		// outside it is opened in append mode.
		return local ? app().context().openFileOutput(uri, Context.MODE_PRIVATE) :
			new FileOutputStream(uri, true);
	}

	public FileInputStream openFileInput(String uri, boolean local) throws IOException {
		return local ? app().context().openFileInput(uri) :
			new FileInputStream(uri);
	}

	@Override
	public String getDeviceID() {
		String deviceID = null;
		// With call method index 1 only ANDROID_ID is used; otherwise the order is cell-number
		// setting, then getE164Number, then ANDROID_ID. For example, a cell number setting of
		// 15551234 gives "tel:15551234".
		if (app().getSettings().getCallMethodIndex() == 1) {
			deviceID = Settings.Secure.getString(app().context().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The prefix is added only to a non-empty ID, so a null or empty ANDROID_ID is
			// returned as it is.
			if (deviceID!=null && deviceID.length()>0) {
				deviceID = "adr:" + deviceID;
			}
		} else {
			if (app().getSettings().getCellNumber().length()>0)
				deviceID = "tel:" + app().getSettings().getCellNumber();
			else {
				deviceID = getE164Number();
				if (deviceID!=null && deviceID.length()>0) {
					deviceID = "tel:" + deviceID;
				} else {
					deviceID = Settings.Secure.getString(app().context().getContentResolver(),
							Settings.Secure.ANDROID_ID);
					if (deviceID!=null && deviceID.length()>0) {
						deviceID = "adr:" + deviceID;
					}
				}
			}
		}
		return deviceID;
	}

	@Override
	public String getLine1Number() {
		TelephonyManager tm = (TelephonyManager)app().context()
			.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	@Override
	public String getSimCountryIso() {
		TelephonyManager tm = (TelephonyManager)app().context()
			.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}
	
	@Override
	public boolean isAudioSpeakerOn() {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		return am.isSpeakerphoneOn();
	}
	
	@Override
	public void setAudioSpeakerOn(boolean on) {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		Utils.i("setAudioSpeakerOn: " + on);
		am.setSpeakerphoneOn(on);
		// Turning the speaker off routes audio to Bluetooth SCO only when the app's device reports
		// Bluetooth available, and turns SCO off otherwise.
		if (!on) {
			if (app().device().isBluetoothAvailable()) {
				app().device().setBlueToothScoOn(true);
			} else {
				app().device().setBlueToothScoOn(false);
			}
		}
	}
	
	public int getAudioManagerMode() {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		return am.getMode();
	}
	
	public void setAudioManagerMode(int mode) {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(mode);
	}
	
	@Override
	public boolean isCallSpeakerOn() {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		return am.isSpeakerphoneOn();
	}
	
	@Override
	public void setCallSpeakerOn(boolean on) {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		am.setSpeakerphoneOn(on);
	}
	
	public boolean isWiredHeadsetOn() {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		return am.isWiredHeadsetOn();
	}
	
	@Override
	public boolean isMicrophoneMute() {
		AudioManager am = (AudioManager)app().context()
			.getSystemService(Context.AUDIO_SERVICE);
		// Reading the mute state also switches the audio mode to in-call, as setMicrophoneMute
		// does.
		am.setMode(AudioManager.MODE_IN_CALL);
		boolean bb = am.isMicrophoneMute();
		return bb;
	}
	
	@Override
	public void setMicrophoneMute(boolean on) {
		AudioManager am = (AudioManager)app().context()
		.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.MODE_IN_CALL);
		am.setMicrophoneMute(on);
	}

	PhoneStateListener _listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// The app is registered with Utils before any handler runs.
			Utils.setApp(app());
			super.onCallStateChanged(state, incomingNumber);
			AndroidDevice.this.onCallStateChanged(state, incomingNumber);
			if (app().deviceVOIP() != null) // the host may call back inside listen(), before the VoIP device exists
				app().deviceVOIP().onCallStateChanged(state);
		}

		@Override
		public void onDataConnectionStateChanged(int state) {
			Utils.setApp(app());
			super.onDataConnectionStateChanged(state);
			AndroidDevice.this.onDataConnectionStateChanged(state);
			Utils.i("data state changed as " + state + "!");
		}
	};
	
	private void onCallStateChanged(int state, String incomingNumber) {
		// The new state is stored before dispatch, so the events sent by onRing, onOffhook and
		// onIdle carry it.
		_callState = state;
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			onIdle();
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			onRing(incomingNumber);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			onOffhook();
			break;
		}
	}

	private void onDataConnectionStateChanged(int state) {
		switch (state) {
		case TelephonyManager.DATA_DISCONNECTED:
			Utils.i("Data Link disconnected");
			break;
		case TelephonyManager.DATA_CONNECTING:
			Utils.i("Data Link connecting");
			break;
		case TelephonyManager.DATA_CONNECTED:
			Utils.i("Data Link connected");
			break;
		case TelephonyManager.DATA_SUSPENDED:
			Utils.i("Data Link suspended");
			break;
		}
		// The data state is stored for every value, including ones not logged above, and is sent
		// to the monitor even when _onService is false.
		_dataState = state;
		if (app().getMsgMonitor() != null) {
			app().getMsgMonitor().sendDataStateChangeEvent(_dataState);
		}
	}
	
	private void onRing(String incomingNumber) {
		_callDirection = 2;
		// Keypad letters become digits before the number is logged or later matched against the
		// PBX portal in onOffhook.
		_callNumber = PhoneNumberUtils.convertKeypadLettersToDigits(incomingNumber);
		Utils.i("Ring me from " + _callNumber + "(" + incomingNumber + ")");
		if (_onService && app().getMsgMonitor() != null) {
			app().getMsgMonitor().sendCallStateChangeEvent(_callState);
		}
	}
	
	private void onOffhook() {
		if (_onService) {
			if (app().getLogonHelper() != null)
				app().getLogonHelper().forceLogon();
			if (app().getMsgMonitor() != null) {
				// The match is a substring search in the PBX portal setting. For example, a portal
				// of "5550100,5550101" and a ringing number of 5550100 open the calling view
				// instead of sending a state event.
				if (_callNumber != null && _callNumber.length()>0
						&& app().getSettings().getPBXPortal().indexOf(_callNumber) != -1) {
					app().getMsgMonitor().startCallingView(_callDirection, _callNumber);
				} else if (_onService) {
					app().getMsgMonitor().sendCallStateChangeEvent(_callState);
				}
			}
		}
	}
	
	private void onIdle() {
		// Idle clears the number fields, so an off-hook that comes next without a ring has no
		// number and falls through to a plain state event.
		_callDirection = 4;
		_callNumber = null;
		_callSubNumber = null;
		if (_onService) {
			if (app().getCallManager() != null)
				app().getCallManager().deviceOnIdle();
			if (app().getMsgMonitor() != null) {
				app().getMsgMonitor().sendCallStateChangeEvent(_callState);
			}
		}
	}
	
	private boolean DataConnectionAvail;
	private boolean WIFIAvail;
	private boolean WMAXAvail;

	protected boolean isInWiMax() {
		ConnectivityManager cm = (ConnectivityManager)app().context()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ani = cm.getActiveNetworkInfo();
		if (ani == null) {
			return false;
		}
		// Network type code 6 is checked directly; the flag below changes and logs only on a
		// change of result.
		if (ani.getType() == 6) {
			if (!WMAXAvail) {
				WMAXAvail = true;
				Utils.i("WiMax status changed, now available");
			}
			return true;
		}
		if (WMAXAvail) {
			WMAXAvail = false;
			Utils.i("WiMax status changed, now unavailable");
		}
		return false;
	}

	@Override
	public boolean isInWiFi() {
		ConnectivityManager cm = (ConnectivityManager)app().context()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ani = cm.getActiveNetworkInfo();
		if (ani == null) {
			return false;
		}
		if (ani.getType() == NETWORK_TYPE_WIFI) {
			if (!WIFIAvail) {
				WIFIAvail = true;
				Utils.i("WIFI status changed, now available");
			}
			return true;
		}
		if (WIFIAvail) {
			WIFIAvail = false;
			Utils.i("WIFI status changed, now unavailable");
		}
		return false;
	}

	public boolean isIn4G() {
		TelephonyManager tm = (TelephonyManager)app().context()
			.getSystemService(Context.TELEPHONY_SERVICE);
		// Refreshes the shared _dataState as a side effect. The result is true for any connected
		// mobile data link, whatever its radio technology.
		_dataState = tm.getDataState();
		if (_dataState == TelephonyManager.DATA_CONNECTED) {
			if (!DataConnectionAvail) {
				DataConnectionAvail = true;
				Utils.i("4G status changed, now available");
			}
			return true;
		}
		if (DataConnectionAvail) {
			DataConnectionAvail = false;
			Utils.i("4G status changed, now unavailable");
		}
		return false;
	}

	@Override
	public boolean isDataLinkExist() {
		// Short-circuit order: once Wi-Fi matches, the WiMax and mobile checks are skipped, so
		// their flags and _dataState are not refreshed on that call.
		return isInWiFi() || isInWiMax() || isIn4G();
	}
    
	@Override
	public boolean isUsedNetworkType(int ntype) { 
		return ntype == _usedNetworkType;
    }

	@Override
	public void setUsedNetworkType() {
		ConnectivityManager cm = (ConnectivityManager)app().context()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ani = cm.getActiveNetworkInfo();
		// With no active network the previous type is kept rather than reset.
		if (ani!=null) {
			_usedNetworkType = ani.getType();
		}
	}

	@Override
	public String getPauseMark() {
		// The pause mark comes from settings when set, else "p" if the named contacts package is
		// installed, else the superclass default.
		return app().getSettings().getPauseMark().length() > 0 ?
				app().getSettings().getPauseMark() :
				app().hasPackageInstalled("com.android.htccontacts") ? "p" :
					super.getPauseMark();
	}

	@Override
	public String getNetworkType() {
		String s = null;
		ConnectivityManager cm = (ConnectivityManager)app().context()
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ani = cm.getActiveNetworkInfo();
		// Mobile links are named by radio technology; an unlisted code yields "Unknown " plus its
		// number, and other link types yield "Type=" plus the code.
		if (ani == null) {
			s = "None";
		} else if (ani.getType() == ConnectivityManager.TYPE_MOBILE) {
			TelephonyManager tm = (TelephonyManager)app().context()
			.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				s = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				s = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				s = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				s = "EVDO_0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				s = "EVDO_A";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				s = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				s = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				s = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				s = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				s = "UMTS";
				break;
			default:
				s = "Unknown " + tm.getNetworkType();
			}
		} else if (ani.getType() == ConnectivityManager.TYPE_WIFI) {
			s = "WIFI";
		} else {
			s = "Type="+String.valueOf(ani.getType());
		}
		return s;
	}

	@Override
	public Connection openConnection(String url)throws IOException {
		return openConnection(url, DEFAULT);
	}

	@Override
	public Connection openConnection(String url, int mode)
			throws IOException {
		Connection conn = null;

		if (url.startsWith("socket://:")
				|| url.startsWith("tcp://:")) {
			throw new java.lang.UnsupportedOperationException(url);
		} else if (url.startsWith("socket://") || url.startsWith("tcp://")) {
			conn = new AndroidSocketConnection(url, mode);
		} else if (url.startsWith("ssl://") || url.startsWith("tls://")) {
			conn = new AndroidSecureConnection(url, mode);
		} else if (url.startsWith("datagram://:")
				|| url.startsWith("udp://:")) {
			throw new java.lang.UnsupportedOperationException(url);
		} else if (url.startsWith("datagram://") || url.startsWith("udp://")) {
			throw new java.lang.UnsupportedOperationException(url);
		} else if (url.startsWith("file://")) {
			conn = new AndroidFileConnection(url, mode);
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			// Every HTTP or HTTPS connection gets the WebView user agent, which may create a
			// WebView on first use.
			conn = new AndroidHttpConnection(url);
			((AndroidHttpConnection)conn).setRequestProperty("User-Agent", getBrowserUserAgent());
		} else {
			throw new java.lang.UnsupportedOperationException(url);
		}
		return conn;
	}

	@Override
	public InputStream openUrlInput(String url) throws IOException {
	    // The cast needs the chosen connection class to implement InputConnection; an unsupported
	    // scheme throws before it.
	    return ((InputConnection)openConnection(url, 1)).openInputStream();
	}

	@Override
	public OutputStream openUrlOutput(String url) throws IOException {
	    return ((OutputConnection)openConnection(url, 2)).openOutputStream();
	}

	@Override
	public void stop() {
		// Clearing _onService stops the call-state handlers from forwarding events, though the
		// listener stays registered until cleanup.
		_onService = false;
		if (IpTalk.IPtalkThread != null) {
			IpTalk.IPtalkThread.stop();
			IpTalk.IPtalkThread = null;
		}
	}

	AndroidDevice(AndroidApp app) {
		super(app);
		// Sets networkaddress.cache.ttl to 0, the Java setting for not caching successful name
		// lookups.
		System.setProperty("networkaddress.cache.ttl", "0");
		TelephonyManager tm = (TelephonyManager)app().context().getSystemService(Context.TELEPHONY_SERVICE);
		// The initial data state is read before listen so _dataState is valid before the first
		// callback.
		_dataState = tm.getDataState();
		tm.listen(_listener, PhoneStateListener.LISTEN_CALL_STATE
				| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		
		// Dumps the JVM system properties to a file on the SD card; any failure, such as no card
		// mounted, is printed and ignored.
		try {
			FileConnection fc = (FileConnection)openConnection("file:///sdcard/VelvaNo/SysProps.properties");
			if (!fc.exists()) {
				fc.create();
			}
			System.getProperties().store(fc.openOutputStream(), "Android System Properties");
			fc.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// The Wi-Fi MAC comes from default shared preferences and is "" if never stored.
		_wifiMAC = PreferenceManager.getDefaultSharedPreferences(app.context()).getString("wifi_mac_address", "");
		System.out.println("Wifi MAC: "+_wifiMAC);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		TelephonyManager tm = (TelephonyManager)app().context().getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE removes the listener registered in the constructor.
		tm.listen(_listener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	protected AndroidApp app() {
		return (AndroidApp)super.app();
	}

	RIL ril;
	boolean bRadioMuted = false;
	
	@Override
	public String getAppHomePath(){
		return app().context().getFilesDir().getPath()+"/";
	}

	@Override
	public void createUserProfile(){
		try {
			
			if(!app().getSettings().isHide("UserID"))
			{
				// The folder is named after the lowercased user ID, or the extension number when
				// UserID is hidden; for example, user ID "User7" gives home path plus "user7/".
				// The path is set even if creating the folder later fails.
				mUserProfilePath = getAppHomePath() +app().getSettings().getUserID().toLowerCase()+"/";
			}
			else
			{
				mUserProfilePath = getAppHomePath() +app().getSettings().getExtNum()+"/";
			}
			
			FileConnection fc = (FileConnection)openConnection("file://" + mUserProfilePath);
			if (!fc.exists()) {
				fc.mkdir();
			}
			fc.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUserProfilePath() {
		return mUserProfilePath;
	}

	@Override
	public String getSDCardPath() {
		return "file:///sdcard/VelvaNo";
	}

	@Override
	public boolean getRadioMute() {
		return bRadioMuted;
	}

	@Override
	public void setRadioMute(boolean enable) {
		// Mute is recorded and applied only when ril is non-null; otherwise getRadioMute keeps its
		// old value.
		if (ril != null) {
			bRadioMuted = enable;
			ril.setMute(enable, null);
		}
	}

	@Override
	public void injectDTMF(String number) {
		if (ril != null) {
			try {
				for (char c : number.toCharArray()) {
					// Only 12-key characters are sent, and only while off-hook. For example,
					// "12a#" sends 1, 2 and #, and blocks the caller for about 2.5 seconds.
					if (PhoneNumberUtils.is12Key(c) && _callState == TelephonyManager.CALL_STATE_OFFHOOK) {
						ril.sendDtmf(c, null);
						Thread.sleep(850);
					}
				}
			} catch (InterruptedException e) {
				Utils.e("injectTone", e);
			}
		}
	}

	@Override
	public boolean hasProximitySensor() {
		SensorManager sm = (SensorManager)app().context().getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_PROXIMITY);
			if (sensors != null && sensors.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	private String userAgent = null;
	
	@Override
	public String getName() {
		return "Android";
	}

	@Override
	public String getPlatform() {
		return getName()+" "+Build.VERSION.RELEASE+"/"+Build.MODEL;
	}

	@Override
	public String getBrowserUserAgent() {
		// The user agent is read once from a new WebView and then cached, unless
		// setBrowserUserAgent replaces it.
		if (userAgent == null) {
			setBrowserUserAgent(new WebView(app().context()).getSettings().getUserAgentString());
		}
		return userAgent;
	}

	public void setBrowserUserAgent(String ua) {
		userAgent = ua;
		Utils.i("User-Agent: "+userAgent);
	}
	
	@Override
	public InputStream encodingInputStream(InputStream is, String encoding) throws IOException {
		// Matching ignores case; any other encoding, including null, returns the stream unwrapped.
		return "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(is) :
			"deflate".equalsIgnoreCase(encoding) ? new InflaterInputStream(is) :
				is;
	}

	@Override
	public OutputStream encodingOutputStream(OutputStream os, String encoding) throws IOException {
		return "gzip".equalsIgnoreCase(encoding) ? new GZIPOutputStream(os) :
			"deflate".equalsIgnoreCase(encoding) ? new DeflaterOutputStream(os) :
				os;
	}

	@Override
	public String getLocalIPAddress(int type) {
		String localIpAddress = "127.0.0.1";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (!intf.getName().startsWith("usb")) {
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							String ipv4 = inetAddress.getHostAddress().toString();
							if (InetAddressUtils.isIPv4Address(ipv4)) {
								localIpAddress = ipv4;
								break;
							}
						}
					}
				}
			}
		} catch (SocketException ex) {
		}
		return localIpAddress;
	}

    public boolean registerSensorListener(int type) {
    	SensorManager sm = (SensorManager)app().context().getSystemService(Context.SENSOR_SERVICE);
    	Sensor sensor = sm.getDefaultSensor(type);
    	// Returns the SensorManager result, so the caller learns whether registration succeeded.
    	return sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }
    
    public void unregisterSensorListener(int type) {
    	SensorManager sm = (SensorManager)app().context().getSystemService(Context.SENSOR_SERVICE);
    	Sensor sensor = sm.getDefaultSensor(type);
    	sm.unregisterListener(this, sensor);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Utils.i("onSensorChanged: accuracy=" + event.accuracy + ",maxRange=" + event.sensor.getMaximumRange() + ",values[0]=" + event.values[0]);
		// With a maximum range of 10, a value of 10 or 5 counts as far, while 3 counts as near
		// because it is below 5. The && binds tighter than ||.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// 10 = far, 0 = near
			if (event.values[0] == event.sensor.getMaximumRange()
					|| event.values[0] >= event.sensor.getMaximumRange() / 100
					&& event.values[0] >= 5) {
				app().getMsgMonitor().sendMessage(24, event, 10, 0);
			} else {
				app().getMsgMonitor().sendMessage(24, event, 0, 0);
			}
		}
	}
	
	@Override
	public boolean isBluetoothAvailable() {
		return false;
	}
	
	@Override
	public boolean isBlueToothScoOn() {
		AudioManager am = (AudioManager)app().context()
		.getSystemService(Context.AUDIO_SERVICE);
		return am.isBluetoothScoOn();
	}

	@Override
	public boolean isBlueToothA2dpOn() {
		AudioManager am = (AudioManager)app().context()
		.getSystemService(Context.AUDIO_SERVICE);
		return am.isBluetoothA2dpOn();
	}

	@Override
	public void setBlueToothA2dpOn(boolean on) {
		AudioManager am = (AudioManager)app().context()
		.getSystemService(Context.AUDIO_SERVICE);
		am.setBluetoothA2dpOn(on);
	}

	@Override
	public void setBlueToothScoOn(boolean on) {
		AudioManager am = (AudioManager)app().context()
		.getSystemService(Context.AUDIO_SERVICE);
		am.setBluetoothScoOn(on);
	}
	
	public void onBluetoothEvent(Intent intent) {
	}

	@Override
	public boolean canCellCall() {
		// A cell call needs a current activity to start the call intent from.
		return app().getMsgMonitor().getCurrentActivity() != null;
	}

	@Override
	public void makeCellCall(String number, String subnum) {
		String dialString = number;
		// A pause mark is added only when the number ends in a digit. The number must be non-empty
		// here, or charAt fails.
		if (subnum != null && subnum.length()>0) {
			if (Character.isDigit(dialString.charAt(dialString.length()-1)))
				dialString += getPauseMark();
			dialString += subnum;
		}
		StringBuffer buffer = new StringBuffer(dialString);
		if (!dialString.startsWith("tel:")) {
			buffer.insert(0, "tel:");
		}
		// Starts after the "tel:" prefix and escapes each '#' as "%23". For example, with a pause
		// mark of "p", "5551000" plus "22#" becomes "tel:5551000p22%23".
		for (int i=4; i<buffer.length(); i++) {
			if (buffer.charAt(i) == '#') {
				buffer.deleteCharAt(i);
				buffer.insert(i, "%23");
			}
		}
		dialString = buffer.toString();
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		Uri uri = Uri.parse(dialString);
		callIntent.setData(uri);
		// Without a current activity the call is only logged as a warning and not placed.
		if (canCellCall()) {
			app().getMsgMonitor().getCurrentActivity().startActivityIfNeeded(callIntent, 0);
			Utils.i("makeCellCall:"+dialString);
		} else {
			Utils.w("Cannot make call without MaxMobile view on the top!!!");
		}
	}
}
