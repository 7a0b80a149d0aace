/*
 * Drives a bound voice engine service for calls: it starts and stops RTP voice transmission, sets
 * the audio route and codec, and plays a looping ringback tone. Binding is asynchronous, so
 * veService stays null until onServiceConnected runs, and each method that needs it checks for
 * null and logs. Two wake locks follow the call's audio. While neither speaker nor Bluetooth SCO
 * is on, it holds the screen-dim lock if "CallScreenOn" is set, and otherwise the proximity lock.
 * Both are released when the speaker comes on or the call stops.
 */
package com.velvano.mobile.android.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;

import com.zentatra.anvoice.RemoteHost;
import com.zentatra.anvoice.VoiceEngineService;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.VOIPDevice;
import com.velvano.mobile.util.RtpInfo;

/**
*The AndroidVOIPDevice represents the phone and the audio interface.
*/
public class AndroidVOIPDevice extends VOIPDevice {

	private static String TAG = "VOIPDevice";

	public static final String SHUTDOWN_VE_SERVICE = "com.zentatra.voiceengine.ui.shutdownservice";
	public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;

	private RemoteHost remoteHost = null;

	private VoiceEngineService veService;
	/**
	 * Last route applied while transmitting, kept even if the service call then throws.
	 */
	private int arType;

	private ServiceConnection veServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {	        
			veService = ((VoiceEngineService.VEBinder)service).getService();  
			Utils.i(TAG + " veServiceConnection connected.");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			veService = null;
			Utils.i(TAG + " veServiceConnection disconnected.");
		}

	};

	private PowerManager pm;
	private PowerManager.WakeLock proximityWakeLock;
	private PowerManager.WakeLock screenDimWakeLock;


	private MediaPlayer player;
	/**
	 * Set when ringback starts, and cleared by stopRingBackTone whether or not the player was
	 * playing.
	 */
	private boolean mIsPlaying;

	public AndroidVOIPDevice(AndroidApp app) {
		super(app);

		Intent startIntent = new Intent(app().context(), VoiceEngineService.class);      
		app().context().bindService(startIntent, veServiceConnection, Context.BIND_AUTO_CREATE);

		pm = (PowerManager)app().context().getSystemService(Context.POWER_SERVICE);

		if (app().device().hasProximitySensor()) {
			// Only created when a proximity sensor exists, so every use null-checks it.
			proximityWakeLock = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "PTWLTAG");
		}

		screenDimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SCRDIM");
	}

	@Override
	public AndroidApp app() {	        
		return (AndroidApp)super.app();
	}   

	public void onCallStateChanged(int pCallState) {
		if(veService!=null){
			veService.onCallStateChanged(pCallState);
		}
	}

	@Override
	public void startVOIP(RtpInfo rtpInfo) {
		try {
			if (veService == null) {
				Utils.e(TAG + " VE Service is null", null);
				return;
			}

			// A call that is already transmitting is left as it is.
			if (veService.isTransmitting()) {
				return;
			}

			// Polls every 30 ms until the service no longer reports initialized, and only then
			// configures the new session.
			while (veService.isInitialized()) {
				Thread.sleep(30);
			}

			// Remote endpoint, receive port and codec are all set before startTransmission is
			// called.
			remoteHost = new RemoteHost(rtpInfo.RemoteAddress,rtpInfo.RemotePort);
			veService.setReceivePort(rtpInfo.LocalPort);
			veService.setRemoteHost(remoteHost, 0);
			setCodec(rtpInfo.RtpPayloadType);

			if(app().device().isBluetoothAvailable()) {
				// bluetooth focus in early, let the dialtone use bluetooth
				// Call SCO is handled after ve initialized
				app().device().setBlueToothA2dpOn(false);
			}

			veService.startTransmission();

			if(!app().device().isCallSpeakerOn() && !app().device().isBlueToothScoOn()) {
				if (screenDimWakeLock != null && !screenDimWakeLock.isHeld() && app().getSettings().getBoolValue("CallScreenOn")) {
					screenDimWakeLock.acquire();
				}
				else if(proximityWakeLock != null && !proximityWakeLock.isHeld() && !app().getSettings().getBoolValue("CallScreenOn")){
					proximityWakeLock.acquire();
				}
			}

			if(app().getMsgMonitor() != null)
				app().getMsgMonitor().sendCallStateChangeEvent(2);

			// Polls every 10 ms until the engine reports initialized, because SCO is only switched
			// on after that.
			while (!veService.isInitialized()) {
				Thread.sleep(10);
			}

			// Call SCO is handled after Ve initialized
			if(app().device().isBluetoothAvailable()) {
				app().device().setBlueToothScoOn(true);
				// Route 2 is used with Bluetooth SCO and route 0 otherwise; setAudioRoute ignores
				// both unless the service is transmitting.
				setAudioRoute(2);
			} else {
				setAudioRoute(0);
			}			
		} catch (IllegalArgumentException i) {
			Utils.e(TAG + " Illegal Argument Exception: ", i);
		} catch (IllegalStateException i) {
			Utils.e(TAG + " Illegal State Exception: ", i);
		} catch (InterruptedException e) {
			Utils.e(TAG + " InterruptedException: ", e);
		} catch (Throwable e) {
			Utils.e(TAG + " Throwable: ", e);
		}
	}

	@Override
	public boolean stopVOIP(boolean unspecifyDefaultEndpoints) {
		// Wake locks are released first, so they are dropped even when the service is gone.
		if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
			proximityWakeLock.release();
		}
		if (screenDimWakeLock != null && screenDimWakeLock.isHeld()) {
			screenDimWakeLock.release();
		}

		if (veService == null) {
			Utils.e(TAG + " VE Service is null", null);
			return false;
		}

		// Only a transmitting service is ended, so a repeated stop returns false.
		synchronized (veService) {
			if (veService.isTransmitting()) {
				veService.endTransmission();
				// Only on request does it turn SCO off and hand Bluetooth audio back to A2DP.
				if(unspecifyDefaultEndpoints) {
					if(app().device().isBluetoothAvailable()) {
						if(app().device().isBlueToothScoOn()) {
							app().device().setBlueToothScoOn(false);
						}
						app().device().setBlueToothA2dpOn(true);
					}
				}

				if(app().getMsgMonitor() != null)
					app().getMsgMonitor().sendCallStateChangeEvent(0);

				return true;
			} else {               
				return false;
			}
		}            
	}

	public int getAudioRoute() {
		return arType;
	}

	@Override
	public void setAudioRoute(int routeType) {

		if (veService == null) {
			Utils.e(TAG + " VE Service is null", null);
			return;
		}

		if (!veService.isTransmitting()) {
			return;
		}

		try {
			arType = routeType;
			veService.setAudioRoute(routeType);
		} catch (Exception e){
		}

		// Turning on the speaker drops both locks; the block below takes one again when neither
		// speaker nor SCO is on.
		if (proximityWakeLock != null && proximityWakeLock.isHeld() && AndroidApp.instance().device().isCallSpeakerOn()) {
			proximityWakeLock.release();
		}

		if (screenDimWakeLock != null && screenDimWakeLock.isHeld() && AndroidApp.instance().device().isCallSpeakerOn()) {
			screenDimWakeLock.release();
		}

		if(!app().device().isCallSpeakerOn() && !app().device().isBlueToothScoOn()) {				
			if (screenDimWakeLock != null && !screenDimWakeLock.isHeld() && app().getSettings().getBoolValue("CallScreenOn")) {
				screenDimWakeLock.acquire();
			}
			else if(proximityWakeLock != null && !proximityWakeLock.isHeld() && !app().getSettings().getBoolValue("CallScreenOn")){
				proximityWakeLock.acquire();
			}
		}
	}


	@Override
	public boolean inVOIP() {
		boolean retval = false;
		if (veService == null) {
			Utils.e(TAG + " VE Service is null", null);
			return false;
		}

		retval = veService.isTransmitting();
		return retval;
	}

	@Override
	public void startRingBackTone() {
		try {
			// Creates a new looping player on each call; on failure the error is logged and
			// mIsPlaying is left unchanged.
			player = MediaPlayer.create(AndroidApp.instance().context(), R.raw.ringback);
			player.setLooping(true);	
			player.setVolume(1.0f, 1.0f);
			player.start();
			mIsPlaying=true;	
		} catch (Exception e) {
			Utils.e("Prepare Ringback tone failed:",e);
		}	
	}

	@Override
	public void stopRingBackTone() {	
		try{
			// The player is stopped and released only while it is playing; the finally block
			// clears mIsPlaying on every path.
			if(player!=null && player.isPlaying()){
				player.stop();
				player.release();
			}
		}catch(Exception e){
			return;		
		}finally {
			mIsPlaying=false;
		}
	}

	@Override
	public boolean isPlayingRingBack() {
		return mIsPlaying;
	}

	public void cleanup() {
		if (player != null) {
			player.release();
		}
	}

	/**
	 * Log label only: 1 and 8 both give G711A and 3 and 18 both give G729, so engine codec values
	 * and RTP payload types both get names.
	 */
	public String CodecName(int codec){	 
		String name = "";

		switch(codec){
		case -1:
			name="CODEC_NULL";
			break;
		case 0:
			name="CODEC_G711U";
			break;
		case 1:
			name="CODEC_G711A";
			break;
		case 8:
			name="CODEC_G711A";
			break;		
		case 2:
			name="VE_CODEC_G722";
			break;
		case 3:
			name="CODEC_G729";
			break;
		case 18:
			name="CODEC_G729";
			break;

		default:
			name="CODEC_UNKNOWN";

		}

		return name;
	}



	@Override
	public void setCodec(int codec) {
		long vecodec;

		if (veService == null) {
			Utils.e(TAG + " VE Service is null", null);
			return;
		}
		Utils.i(TAG + " setCodec called. From:" + CodecName((int) veService.getCodec()) + " Set to:" + CodecName(codec));
		// Maps RTP payload types to engine codecs: -1 and 0 to 0, 8 to 1 and 18 to 3; any other
		// type is logged and leaves the codec as it was.
		switch(codec){
		case -1:
			vecodec=0;
			break;
		case 0:
			vecodec=0;
			break;
		case 8:
			vecodec=1;
			break;
		case 18:
			vecodec=3;
			break;
		default:
			Utils.w("setCodec failed: codec mismatch.");
			return;
		}

		// The service is only called on a change, so setCodec(8) with the engine already on 1 does
		// nothing more.
		if(vecodec!=veService.getCodec()){		
			Utils.i("call veService setcodec.");
			veService.setCodec(vecodec);								
		}
	}    
}
