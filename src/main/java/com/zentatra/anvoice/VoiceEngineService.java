package com.zentatra.anvoice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.velvano.mobile.model.helper.Utils;

import java.util.concurrent.Semaphore;

/*
 * VoiceEngineService ties together everything that is required to have a
 * complete call. It controls the Voice Engine audio interface, local device
 * settings and configuration, the network status and queries and controls the
 * operation at the Native Layer
 */
public class VoiceEngineService extends Service implements Runnable{
	
	// TAG for the Log Tool
	private static final String TAG = "anVoice Service";
	
    // JNI Methods, calls into the Native Layer
	private native int nativeInitAudio();
	private native int nativeInitializeVE();
	private native int nativeGetVEStatus(int[] buffer, int bufferSize);
	private native void nativeDeinitializeVE();
    private native int nativeSetParam(byte group, byte command, long value);
	private native void nativeCheckJAudio();
	private native int nativeWaiting();
	private native int nativeGetTimeMicroseconds();
	private native int nativePassToStats(int num);
	private native void nativePauseAudio();
	private native void nativeResumeAudio();
	private native void nativeSetRemoteIP(String remoteHost, byte callNumber); // declare a Native Method to set the remote host address
	private native void nativeSetLocalPort(int port);
	private native void nativeSetRemotePort(int remotePort); // declare a Native Method to set the remote host port
	private native void nativeSetSpeakerphoneState(boolean speakerOn); // declare a Native Method to set the speakerphone state
	private native int nativeSetProfileHandsfree(int nVolLevels, int maxLoss, int lossInc); // declare Native Method to set the Handsfree Profile
	private native int nativeSetProfileHandset(int nVolLevels, int maxLoss, int lossInc); // declare a Native Method to set the Handset Profile
	private native void nativeSetVolume(byte newLevel); // declare a Native Method to set the volume level
	private native void nativeSetHostControlledSpeakerGain(int newGain); // declare a Native method to set the gain on the speakers
	private native void nativeSetCodec(long newCodec);
	private native void nativeSetDSCP(int i);
	private native void nativeKeypress(short key);
	public native void nativeTxMuteEnable(short enable);
	public native void nativeRxMuteEnable(short enable);
	private native void nativeToneGenStart(int direction);
	private native void nativeToneGenEnd(int direction);
	private native void nativeSetNoiseReduction(boolean enable);
	private native void nativeSetSRTPKey(short direction, short[] key, short[] salt, short profile, short[] reserved);// SRTP
	private native void nativeWatchdog();
	

	public static final int VE_SERVICE_STOPPED = 0;
	public static final int VE_SERVICE_RUNNING = 1;
	public static final int VE_SERVICE_TRANSMIT = 2;
	public static final int VE_SERVICE_TRANSMIT_PAUSED = 3;
	
	// Possible Audio Routing of the device.
	public int currentAudioRoute;
	public static final int ROUTE_HANDSET = 0;
	public static final int ROUTE_SPEAKERPHONE = 1;
	public static final int ROUTE_BLUETOOTH_HEADSET = 2;
	public static final int ROUTE_WIRED_HEADSET = 3;

	public static final String VE_SERVICE_START_TRANSMIT = "com.zentatra.anvoice.service.StartTransmit";
	public static final String VE_SERVICE_END_TRANSMIT = "com.zentatra.anvoice.service.EndTransmit";
	public static final String VE_SERVICE_PAUSE = "com.zentatra.anvoice.service.PauseTransmit";
	public static final String VE_SERVICE_RESUME = "com.zentatra.anvoice.service.ResumeTransmit";
	public static final String VE_SERVICE_STOP = "com.zentatra.anvoice.service.Stop";
	public static final String VE_SERVICE_BCST_TRANSMIT = "com.zentatra.anvoice.service.Transmit";
	public static final String VE_SERVICE_BCST_STOPPED = "com.zentatra.anvoice.service.Stopped";
	public static final String VE_SERVICE_BCST_TRANSMIT_PAUSED = "com.zentatra.anvoice.service.TransmitPaused";
	public static final String VE_SERVICE_BCST_RUNNING = "com.zentatra.anvoice.service.Running";
		
	private static final int PACKET_SIZE_MSEC = 20;
	
	// These are the IDs supplied to the nativeSetParam method
	// to define the option and command.
	private static final byte LOGTOOL_WB         = (byte) 0;
	private static final byte LOGTOOL_BULK_DELAY  = (byte) 12;         //** bulk delay in samples
	private static final byte LOGTOOL_SAMPLE_RATE  = (byte) 14;         //** host sampling rate
	private static final byte LOGTOOL_DSCP     = (byte) 16;                   //** DSCP = set, DSCP value
	private static final byte LOGTOOL_MAX_CRYPTO  = (byte) 17;           //** MAX_CRYPT - maximum # of crytographic workers
	private static final byte LOGTOOL_CRYPTO_QUEUE_DEPTH = (byte) 18;  //** CRYPT_Q_DEPTH = set queue depth (packets deep)

	// These are the IDs supplied to the nativeSetParam method
	// to define the option, command and value.
	private static final byte JITTERBUF_THLDMIN    = (byte) 1;
	private static final byte JITTERBUF_THLDNOM    = (byte) 2;
	private static final byte JITTERBUF_THLDMAX  = (byte) 3;
	private static final byte JITTERBUF_MODE = (byte) 4;
	private static final byte JITTERBUF_JB_MAX     = (byte) 5;

	private AudioManager audioManager;
	private static final int DEFAULT_RECEIVE_PORT = 6334;
	private int receivePort = DEFAULT_RECEIVE_PORT; // store the receive port

	// Voice Engine Determined Codec Defaults
	private static final long DEFAULT_VE_CODEC = 0;
	private long currentCodec; // set through setCodec
	
    /**
     * Index 0 holds the first host and index 1 the second. Both are cleared in onCreate.
     */
    private RemoteHost [] remoteHost = new RemoteHost [2]; // storage for two hosts for 3 way calling

	static {
		System.loadLibrary("voiceenginejni"); // load the native voice engine library
		// The library must load before any native method is called. The status starts as STOPPED.
		serviceStatus = VE_SERVICE_STOPPED;
		statusRequest = false;
	}
	
	class MyAFCListener implements AudioManager.OnAudioFocusChangeListener {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
				// On regaining focus, a paused call is resumed. A call that was running is
				// restarted completely, which starts a new engine thread.
				Utils.i("***************************************************Gain Audio Focus.");
			    if (isTransmitting()) {
			        if (isTransmitPaused()){
			            transmitResume();
			        }
			        else{
			            endTransmission();
			            startTransmission();
			        }
			        
			    }
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS){
				Utils.i("***************************************************Loss Audio Focus.");
			    // Pauses only a call that is transmitting and not already paused, so repeated
			    // losses cause one native pause.
			    if (isTransmitting() && !isTransmitPaused()) {
			        transmitPause();
			    }
			}
		}
	}
	MyAFCListener afcListener = new MyAFCListener();
	private static final int intSamsungGalaxyRecordChunkSizeSamples = 2080;  // Record Chunk Size
	private int minRecordBufferSize;  // Min Record Buffer Size
	private int minPlayBufferSize;  // Min Play Buffer Size
    private int recordBufferSize;  // Min Record Buffer Size
    private int playBufferSize;  // Min Play Buffer Size
	private short [] playBuffer;
	private short [] recordBuffer;
	private int intFrameSizeSamples;
	private int intPlayFIFOSize;
	private int intRecordFIFOSize;
	private int intPlayFIFOPrefillSamples;
	private int intRecordFIFOPrefillSamples;
    private int intAudioWriterChunkSizeMSec, intAudioReaderChunkSizeMSec;
	
    private static final boolean   boolBufferLog  = false;
	private static final boolean   boolBufferDebug  = false;

	private static final boolean   boolDisableTuning  = true;
	// field
	private int sampleRate;    // Sample Rate
    private static AudioTrack audioTrack;
    private static AudioRecord audioRecord;

	// used for handling the locks on the android device to prevent sleeping/idling when there is an active call
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private WifiManager.WifiLock wifiLock;

	// Constants defining the audio requirements at the most basic level
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // define the sample format 16 bit
	private int recordFormat = AudioFormat.CHANNEL_IN_MONO;
	private int recordSource = MediaRecorder.AudioSource.DEFAULT; // for now always use the default as the source (this is the mic)
	public int playStreamType = AudioManager.STREAM_VOICE_CALL; // Set to Voice Call stream type
	private int playFormat = AudioFormat.CHANNEL_OUT_MONO;
	private int playMode = AudioTrack.MODE_STREAM;

	// --- Device and Tuning Conveniences
	// Set devices and tunings
	Devices myDevices = new Devices();
	/**
	 * The device profile is chosen once, when the service object is constructed.
	 */
	Device myDevice = myDevices.GetCurrentDevice();
	Tuning myTuning = new Tuning(); 
	// ------------------------------------------

	private final Semaphore engineLock = new Semaphore(1, true);
	
	/**
	 * Both fields are static so that getStatus and requestStatus work without a bound instance.
	 * Every instance shares them.
	 */
	private static int serviceStatus;
	private static boolean statusRequest;

	private static int Max(int a, int b) {
		return a > b ? a : b;
	}

	// an off-hook phone call takes the audio focus away from the voice engine
	public void onCallStateChanged(int state){
		// Only state 2 causes a pause. Every other call state is ignored.
		switch(state){
			case 2:
				afcListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Derives FIFO sizes and prefills from a fixed 160-sample frame and the current sampleRate.
	 */
	public void setBufferSizes(){
		intFrameSizeSamples = 160;
		// The record FIFO holds one second of samples, for example 8000 at 8 kHz.
		intRecordFIFOSize = sampleRate;
		
	    // in case you make hardware changes, you need to make sure you don't break things
		if((intFrameSizeSamples> playBufferSize/2)
		    || intFrameSizeSamples > recordBufferSize/2){
			// The frame size must not exceed half of either audio buffer. A violation is only
			// logged, and nothing is adjusted.
			AppLog.i(TAG, "setBufferSizes: intFrameSizeSamples is too large");
		}
		
		// Every branch sets 2 ms reader and writer chunks and a record prefill of 0.
		if (Build.MANUFACTURER.equals("samsung")) {
			intAudioReaderChunkSizeMSec = 2;
			intAudioWriterChunkSizeMSec = 2;
			intRecordFIFOPrefillSamples = intFrameSizeSamples * 0 ;
		} else if (Build.MANUFACTURER.equals("HTC")) {
			intAudioReaderChunkSizeMSec = 2;
			intAudioWriterChunkSizeMSec = 2;
			intRecordFIFOPrefillSamples = intFrameSizeSamples * 0 ;
		} else {
			intAudioReaderChunkSizeMSec = 2;
			intAudioWriterChunkSizeMSec = 2;
			intRecordFIFOPrefillSamples = intFrameSizeSamples * 0 ;
		}                               
		
		//make the play size 4 frames back so that tuning can go below the 4 frames if desired
		intPlayFIFOSize = intFrameSizeSamples * 4 * 2 + intAudioWriterChunkSizeMSec * sampleRate/1000;
		intPlayFIFOPrefillSamples = 0;
		// Each prefill is capped at its FIFO size.
		if (intPlayFIFOPrefillSamples > intPlayFIFOSize)
			intPlayFIFOPrefillSamples = intPlayFIFOSize;
		if (intRecordFIFOPrefillSamples > intRecordFIFOSize)
			intRecordFIFOPrefillSamples = intRecordFIFOSize;

		AppLog.i(TAG, "RecordFIFO: Size = " + intRecordFIFOSize + "  Prefill size = " + intRecordFIFOPrefillSamples );

		AppLog.i(TAG, "PlayFIFO: Size = " + intPlayFIFOSize + "  Prefill size = " + intPlayFIFOPrefillSamples );
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		// A client that binds during a call is told at once that a call is transmitting.
		if (isTransmitting()){
			AppLog.i(TAG, "Transmitting. Sending Broadcast.");
			broadcastStatus();
		}
		return voiceEngineServiceBinder;
	}
	
	private final IBinder voiceEngineServiceBinder = new VEBinder(); //create the IBinder

	// provides the actual binder that is returned by an external service connection.
	// this class is defined so that it can be returned by onBind() elsewhere in the service
	public class VEBinder extends Binder{
		public VoiceEngineService getService(){
			return VoiceEngineService.this;
		}
	}

	@Override
	public void onCreate() {
		// audioManager must be set before updateAudioRoute, which queries it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		updateAudioRoute(); // set currentAudioRoute
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Both locks are only created here. initialize acquires them, and deinitialize releases
		// them.
		wifiLock = wifiManager.createWifiLock("anvoiceservicelock");

		AppLog.i(TAG, "Creating anVoice Service");

		pm =(PowerManager)getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "anVoice Service");		
		remoteHost[0] = null;
		remoteHost[1] = null;
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		AppLog.i(TAG, "Starting anVoice Service");
		// The status is set before the broadcast, so listeners see RUNNING. The default port is
		// pushed into the native layer on every start.
		setStatus(VE_SERVICE_RUNNING);
		registerBroadcastReceivers(); // Start listening for external broadcasts
		setReceivePort(DEFAULT_RECEIVE_PORT);
		broadcastStatus();
		return Service.START_STICKY; // keep the service available even if it isn't doing anything
	}

	@Override
	public void onDestroy(){
		AppLog.w(TAG, "Destroying anVoice Service");
		// The receiver is removed before teardown, so no start or end intent arrives mid-shutdown.
		unregisterReceiver(receiver); // Stop listening for broadcasts
		destroyEngineThread();
		setStatus(VE_SERVICE_STOPPED);
		broadcastStatus();
		makeToast("anVoice Service Stopped");
	}

	public void makeToast(String string){
		AppLog.i(TAG, string);
	}
		
	private static void setStatus(int status){
		serviceStatus = status;
	}
	
	public static int getStatus(){
		return serviceStatus;
	}
	
	// static because if the service isn't running, then it won't get the request
	public static void requestStatus(){
		statusRequest = true;
	}
	
	// sends out a broadcast Intent containing information about the status of the service
	public void broadcastStatus(){
		Intent veStoppedIntent = new Intent(VE_SERVICE_BCST_STOPPED);
		Intent veStartedIntent = new Intent(VE_SERVICE_BCST_RUNNING);
		Intent ve_transmit_paused = new Intent(VE_SERVICE_BCST_TRANSMIT_PAUSED);
		Intent veTransmittingIntent = new Intent(VE_SERVICE_BCST_TRANSMIT);
		
		AppLog.d(TAG, "Status: " + serviceStatus);
		
		// TRANSMIT_PAUSED and any unknown value send no broadcast.
		switch (serviceStatus) {
		case VE_SERVICE_STOPPED:			
			sendBroadcast(veStoppedIntent);
			break;			
		case VE_SERVICE_RUNNING: 			
			sendBroadcast(veStartedIntent);
			break;
		case VE_SERVICE_TRANSMIT: 
			sendBroadcast(veTransmittingIntent);
			break;
		default:
			break;
		}
	}
	
	private boolean broadcastStatusRequested(){
		return statusRequest;
	}

	Thread engineThread; // define a Thread object that will spawn the native layer

	/**
	 * Each call creates and starts a new thread running run(). Any earlier thread is left running.
	 */
	public void startEngineThread() {
		engineThread = new Thread(this);
		engineThread.start();
	}

	public void destroyEngineThread() {
		AppLog.i(TAG, "Destroying Voice Engine Thread");
		// The thread is neither joined nor interrupted here. Only an initialized engine is torn
		// down.
		if (isInitialized())
			endTransmission();
		engineThread = null;
	}
	
	/**
	 * Runs on the engine thread. It acquires the locks, pushes host and tuning parameters, and
	 * starts the native engine.
	 */
	private void initialize(){
		
		// bind this service to the CPU so it does not go to sleep
		wl.acquire();
		// lock wifi so wifi adapter does not go to sleep
		lockWifi();

		// The wake lock and WiFi lock are already held at this point. On a missing first host,
		// endTransmission releases both through deinitialize and clears the transmit flag, so
		// run() leaves its wait loop at once.
		if (remoteHost[0] == null){
			AppLog.e(TAG, "No RemoteHost set.");
			endTransmission();
			return;
		}

		AppLog.i(TAG, "Setting up remote host in native layer: " 
				+ remoteHost[0].getIPAddress() + ":" + remoteHost[0].getPortNumber());
		
		// Only the first host's port reaches the native layer. The second host gets its address
		// alone, as call number 1.
		nativeSetRemotePort(remoteHost[0].getPortNumber()); // send in the new port number integer
		nativeSetRemoteIP(remoteHost[0].getIPAddress(),(byte)0);
		
		if (remoteHost[1] != null){
			AppLog.i(TAG, "Setting up remote host 2 in native layer: " 
					+ remoteHost[1].getIPAddress() + ":" + remoteHost[1].getPortNumber());
			nativeSetRemoteIP(remoteHost[1].getIPAddress(),(byte)1);
		}else{
			AppLog.i(TAG, "Second host not set, call will be one channel only");
		}
		
		AppLog.i(TAG, "Manufacturer: " + android.os.Build.MANUFACTURER + " Model: " 
				+ android.os.Build.MODEL + " Version: " + android.os.Build.VERSION.SDK_INT);
		// The manufacturer check switches the audio mode before native audio init. deinitialize
		// restores MODE_NORMAL.
		if (android.os.Build.MANUFACTURER.equals("samsung")) {
			AppLog.i(TAG, "Setting audioManager to MODE_VOIP for Samsung device");
			audioManager.setMode(4);
		}

		// The result is kept and checked only after all parameters have been sent.
		int intResult = nativeInitAudio();
		
		// samples per millisecond: 16 for the wideband codec, 8 otherwise
		int intCodecScaleFactor;
		// Codec 2 is the only value treated as wideband. Every other accepted codec uses 8 samples
		// per millisecond.
		if (currentCodec != 2)
			intCodecScaleFactor = 8;
		else
			intCodecScaleFactor = 16;
		
		AppLog.i(TAG, "Setting Parameters...");

		// Set RTP target jitter delay as entered by the User for tuning
        nativeSetParam(ANROUTER_OPTION_RTP, JITTERBUF_THLDMIN, intCodecScaleFactor * myDevice.intRTPDelayTargetMinMSec);
        // Each millisecond setting is converted to samples. For example, a 60 ms nominal target
        // becomes 480 samples, or 960 for codec 2.
        nativeSetParam(ANROUTER_OPTION_RTP, JITTERBUF_THLDNOM, intCodecScaleFactor * myDevice.intRTPDelayTargetMSec);
        nativeSetParam(ANROUTER_OPTION_RTP, JITTERBUF_THLDMAX, intCodecScaleFactor * myDevice.intRTPDelayTargetMaxMSec);
        nativeSetParam(ANROUTER_OPTION_RTP, JITTERBUF_JB_MAX, intCodecScaleFactor * myDevice.intJBMaxMSec);
        // Set Jitter Mode as entered by the User for tuning
        nativeSetParam(ANROUTER_OPTION_RTP, JITTERBUF_MODE, myDevice.intJitterMode);

		// load saved tuning data; the result is not used
		if (myTuning.readTuningData()) {}
	    
        // bulk delay in samples, doubled for the wideband codec
        if(currentCodec != 2){
        	// For example, a bulk delay of 100 samples is sent as 100, or as 200 for codec 2.
        	nativeSetParam(LOGTOOL_WB, LOGTOOL_BULK_DELAY, (long)myDevice.intBulkDelaySamples);
        } else {
        	nativeSetParam(LOGTOOL_WB, LOGTOOL_BULK_DELAY, (long)(2*myDevice.intBulkDelaySamples));
        }

		// Set the Profile Settings as entered by the User for tuning
	    // NVolLevels     - number of AudioManager steps
	    // maxLoss       - Output level in dB at maximum volume
        // LossInc       - Static volume increment amount if device has broken volume control implementation
        nativeSetProfileHandsfree(myDevice.intHandsfreeProfileNVolLevels, 
        		myDevice.intHandsfreeProfileMaxLoss, myDevice.intHandsfreeProfileLossInc);
        nativeSetProfileHandset(myDevice.intHandsetProfileNVolLevels, 
        		myDevice.intHandsetProfileMaxLoss, myDevice.intHandsetProfileLossInc);

        // A host sampling rate of 0 means the rate follows the codec. Any other value is passed
        // through unchanged.
        if (myDevice.intHostSamplingRate == 0){
            if(currentCodec == 2)
            	nativeSetParam(LOGTOOL_WB, LOGTOOL_SAMPLE_RATE, 16000); // manually set this to 16kHz
            else
            	nativeSetParam(LOGTOOL_WB, LOGTOOL_SAMPLE_RATE, 8000); // manually set this to 8kHz
        }
        else{
        	nativeSetParam(LOGTOOL_WB, LOGTOOL_SAMPLE_RATE, myDevice.intHostSamplingRate); // manually set this to 8kHz or 16kHz
        }
        short[] keyValue =
                {(short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00};
        short[] saltValue =
                {(short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00, (short)0x00};        
        short[] reserved =
            {(short)0x0FFF, (short)0x0FFF, (short)0x0FFF};        
        nativeSetSRTPKey( (short)1 , keyValue, saltValue, (short)25, reserved);
        nativeSetSRTPKey( (short)0 , keyValue, saltValue, (short)25, reserved);
        
        nativeSetParam(LOGTOOL_WB, LOGTOOL_DSCP, 0L);
        
        int test123456 = 0xB8;
        AppLog.i(TAG, "Setting DSCP Value: " + test123456);
        nativeSetDSCP(test123456); // DSCP marking value is 0xB8
        
        nativeSetParam(LOGTOOL_WB, LOGTOOL_MAX_CRYPTO, 0L);
        
        nativeSetParam(LOGTOOL_WB, LOGTOOL_CRYPTO_QUEUE_DEPTH, 255L);
        
       	// Every parameter above is sent whether or not audio init succeeded. Only the native
       	// engine start depends on the nativeInitAudio result.
       	if (intResult == 0) { //0 = no error
       		AppLog.i(TAG, "About to initialize Native Layer");
       		// The noise sounder parameter is sent only before the native engine starts.
       		if (boolNoiseSounder)
       			nativeSetParam(LOGTOOL_WB, (byte) 1, 1L);
            nativeInitializeVE();
            AppLog.i(TAG, "Native Layer Initialized");
            
            // The route is read again after native init, so the speaker state and volume match the
            // hardware at call start.
            updateAudioRoute();
            updateVolumeLevel();
            
            if (currentAudioRoute == ROUTE_SPEAKERPHONE)
            	nativeSetSpeakerphoneState(true);
            else
            	nativeSetSpeakerphoneState(false);
            
            switch (currentAudioRoute){
            	case ROUTE_SPEAKERPHONE:
            		AppLog.i(TAG, "Initial audio route is speakerphone");
            		break;
            	default:
            		AppLog.i(TAG, "Initial audio route is not speakerphone");
            }            
       		// Set only on the success path. destroyEngineThread relies on this flag to decide
       		// whether a call must be torn down.
       		setInitialized();
       		AppLog.i(TAG,"Initialization Complete. Initialization Status (should be true): " + isInitialized());
       }
       else{
    	   AppLog.e(TAG, "Audio Initialization Failed");    	   
       }
	}

	private void setInitialized(){
		veInitialized = true;
	}
	
	/**
	 * This can run after an initialize that failed part way, because endTransmission always calls
	 * it. Both lock releases check isHeld first, since releasing a lock that is not held throws.
	 */
	private void deinitialize(){ // affects the voice engine and service in general
		AppLog.i(TAG, "Deinitializing Voice Engine at native layer");    	
    	// stop receive thread and transmit thread
		audioManager.setMode(AudioManager.MODE_NORMAL);
        nativeDeinitializeVE();    // set Events and unwind threads
        AppLog.i(TAG,"Unlocking WiFi");
        unlockWifi();
        if (wl.isHeld())
        	wl.release();
        stopForeground(true); // stop the notification and clear it from the status bar
        AppLog.i(TAG,"Updating Voice Engine Service Status");
		// The status goes back to RUNNING, not STOPPED. The service stays up and waits for the
		// next call.
		setStatus(VE_SERVICE_RUNNING);
		broadcastStatus();
    	AppLog.i(TAG,"Engine Shutdown Complete ");   	
    	veInitialized = false;
    }

	private boolean veInitialized = false;

	public boolean isInitialized(){
		return veInitialized;		
	}
	
	private void shutdownService(){
		stopSelf();
	}
	
    public void run() {
        boolean   tuneComplete  = true; // tuning is not run from here
        int [] veStatus = new int [32];

        // TRANSMIT is broadcast before initialize, so listeners learn of the call even if setup
        // fails.
        setStatus(VE_SERVICE_TRANSMIT);
        broadcastStatus();
        
		AudioFlingerWrapper AFW = new AudioFlingerWrapper();
		AFW.dummyInit();

	    initialize();

        // Focus is requested after initialize. The result is only logged, and the call proceeds
        // either way.
        int result = audioManager.requestAudioFocus(afcListener, playStreamType, AudioManager.AUDIOFOCUS_GAIN);

        // result is either AUDIOFOCUS_REQUEST_FAILED or AUDIOFOCUS_REQUEST_GRANTED
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
     		Utils.w("***************************************************audioManager.requestAudioFocus failed!!!!"); 
         }
        else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
        	Utils.w("***************************************************audioManager.requestAudioFocus granted!!!!");
        }

	    boolean boolExitRequest = false;
     
		if (tuneComplete) {
		    // if Tuning is complete, then wait for the transmission to complete (or fail)
			while ((isTransmitting()) ) {
				try {
					// An interrupt does not end the wait. Only the transmit flag does.
					Thread.sleep(PACKET_SIZE_MSEC*2);    // Pause 2 packet length
				}
				catch (InterruptedException e) {
					
				}
			}
		}
		else {
		    // if Tuning is not complete, then wait until either tuning completes or there is a new call
			if (myTuning.getCurrentTrainingStage() != Tuning.TrainingStage.DELAY)
				myTuning.start(audioManager.getStreamMaxVolume(0));

			while ((myTuning.boolTuningComplete != true)) {
		    
                // Transmitting loop
			    while ((isTransmitting() == true) && (boolExitRequest == false)){
			    	
			        if (broadcastStatusRequested()){
			        	statusRequest = false;
			        }
		        
		            int intResult = nativeGetVEStatus(veStatus, veStatus.length);
		            
		            if (intResult == 0) {
		        	    switch (myTuning.update(veStatus)){
		        	    	case CHANGE_AUDIO:
		        	    		// Audio is paused while the speaker and volume change, then
		        	    		// resumed.
		        	    		transmitPause();
			            		if(myTuning.boolSpeakerMode){
			                        audioManager.setSpeakerphoneOn(myTuning.boolSpeakerMode);
				                	audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, myTuning.intCurrentVolumeIndex,  0);
		                        }else{
			                        audioManager.setSpeakerphoneOn(myTuning.boolSpeakerMode);
				                	audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, myTuning.intCurrentVolumeIndex,  0);
		                        }
			            		// restart audio
		        	    		transmitResume();
		        	    		break;
		        	    	case NEW_CALL:
		        	    		transmitPause();
		        	    		audioManager.setSpeakerphoneOn(true);
			                	audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, myTuning.intCurrentVolumeIndex,  0);
		        	    		transmitResume();
		        	    		// An exit request here makes the outer loop tear down and set up
		        	    		// the engine again.
		        	    		boolExitRequest = true;
		        	    		break;
		        	    	case ALL_COMPLETE:
		        	    		boolExitRequest = true;
		        	    		break;
		        	    }//switch
		            }
		        } //end tx while
			    if (myTuning.boolTuningComplete) {
			    	// when ALL_COMPLETE of tuning we exit the while loop for tuning and don't go back in
			      	endTransmission();
		    	}
			    else if (boolExitRequest == true) {
			    	deinitialize();
		    	    initialize();
		    	    boolExitRequest = false;
			    }

                try {
                        Thread.sleep(PACKET_SIZE_MSEC*2);    // Pause 2 packet length
                }
                catch (InterruptedException e) {}
		    }//while complete
		}//else
    
	    // Focus is given up and the speakerphone is switched off once the call loop has ended.
	    audioManager.abandonAudioFocus(afcListener);
		Utils.w("***************************************************audioManager.requestAudioFocus abandoned!!!!");    	


		if (isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
		
        AppLog.i(TAG,"deinitializing");
		if (!tuneComplete && myTuning.boolDidPass) {
		    // save tuning information
			myTuning.saveTuningData();
		}
	    // read tuning back
	    myTuning.getTuningData();
        
		Utils.i("anVoice Service deinitializing");
    }//run
    

	// true while a call is transmitting
    public boolean isTransmitting(){
        return veTransmitting;
    }
    
    /**
     * The flags are set before the thread starts, so run() sees a transmitting call from its first
     * check.
     */
    public void startTransmission(){
        // This is where you start all of the loops
    	AppLog.i(TAG,"Start transmission requested");
        veTransmitting = true;
        transmitPaused = false;
        startEngineThread();
    }
    
    /**
     * Clearing veTransmitting ends the wait loop in run(). Teardown itself runs on the caller's
     * thread.
     */
    public void endTransmission(){
    	AppLog.i(TAG, "End transmission requested");
        veTransmitting = false;
        transmitPaused = false;
        deinitialize();
        if (audioManager.isSpeakerphoneOn())
        	audioManager.setSpeakerphoneOn(false);     
    }

    private boolean veTransmitting = false;                //  processing outgoing audio to remote host
    volatile boolean transmitPaused = false;
    protected boolean isTransmitPaused(){
        return transmitPaused;
    }

   /**
    * Spins on the wall clock rather than sleeping. For example, Pause(20) returns after at least
    * 20 ms.
    */
   private static void Pause(int intMSec){
	 long WaitUntilTime = System.currentTimeMillis() + (long)intMSec;
	 while (System.currentTimeMillis() <WaitUntilTime);
	}
	/**
	 * The native layer is paused before the flag is set. transmitResume uses the same order.
	 */
	private void transmitPause(){
	    AppLog.i(TAG, "transmitPause");
	    nativePauseAudio();
		transmitPaused = true;
	
	}	
	private void transmitResume(){
	    AppLog.i(TAG, "transmitResume");
		nativeResumeAudio();		
		transmitPaused = false;
	}

	/************************************************************************************************
	Utilities follow...
	************************************************************************************************/

	public static final int RX_MUTE = 1; // 1 = mute the receive channel
	/**
	 * These values double as the direction argument for enableMute, disableMute and isMuteEnabled.
	 */
	public static final int TX_MUTE = 0; // 0 = mute the transmit channel

		// saves the current time in ms and logs the difference to the previous call
	    private void getTime() {    	    	
			// nanoTime is converted to milliseconds. For example, 5,000,000,000 ns gives 5000 ms.
			// The first delta is measured from 0.
			curTime = System.nanoTime() / 1000L / 1000L;
			AppLog.i(TAG, "Time: " + curTime +" (ms)" + " since last call: " + (curTime - lastTime) + " (ms)");
			lastTime = curTime;
	    }
	    
	    // set the volume level directly in the Native Layer
	    // queries the AudioManager for the level and then updates the native layer based
	    // on what the current level is.
	    public void updateVolumeLevel(){
	    	// When the device does not set boolVolumeControlBug, or the route is a wired headset,
	    	// gain stays 0. Only the raw stream level is sent.
	    	int newLevel;
	    	int gain = 0;
	    	int maxLevel;
	
	    	newLevel = audioManager.getStreamVolume(playStreamType);
	    	maxLevel = audioManager.getStreamMaxVolume(playStreamType);

	    	switch( currentAudioRoute){
	    	case ROUTE_HANDSET:
	    		if (myDevice.boolVolumeControlBug){
		    	    if (newLevel> myDevice.intHandsetProfileNVolLevels-1) 
		    			newLevel = myDevice.intHandsetProfileNVolLevels-1; // set levels 0 indexed
		    		
		    	    // Levels are clamped to NVolLevels-1 first. For example, with 8 levels, level
		    	    // 5 and a loss increment of 3 gives -(8-5)*3 = -9.
		    	    gain = - (myDevice.intHandsetProfileNVolLevels          - newLevel        ) * myDevice.intHandsetProfileLossInc;
	    		}
	    		break;	    
	    	case ROUTE_SPEAKERPHONE:
	    		if (myDevice.boolVolumeControlBug){
		    	    if (newLevel> myDevice.intHandsfreeProfileNVolLevels-1) 
		    			newLevel = myDevice.intHandsfreeProfileNVolLevels-1; // set levels 0 indexed
		    		
		    	    // This uses NVolLevels-1, so the top level gives 0. For example, with 8
		    	    // levels, level 3 and an increment of 2 gives -(8-1-3)*2 = -8.
		    	    gain = - (myDevice.intHandsfreeProfileNVolLevels - 1 - newLevel        ) * myDevice.intHandsfreeProfileLossInc;
	    		}
	    		break;    	
	    	case ROUTE_BLUETOOTH_HEADSET:
	    		if (myDevice.boolVolumeControlBug){
		    	    if (newLevel> myDevice.intBluetoothProfileNVolLevels-1) 
		    			newLevel = myDevice.intBluetoothProfileNVolLevels-1; // set levels 0 indexed
		    		
		    	    gain = - (myDevice.intBluetoothProfileNVolLevels          - newLevel        ) * myDevice.intBluetoothProfileLossInc;
	    		}
	    		break;
	    	default:
	    	}
	
			AppLog.i(TAG, "Host controlled speaker gain changed to " + gain);
			// The gain sent to the native layer is never above 0.
			if (gain > 0) gain = 0; //Should never result in positive gain, anyway
	
	        nativeSetVolume((byte)newLevel);
	
	        nativeSetHostControlledSpeakerGain( gain );
	    }
	
	    /**
	     * Both directions only re-read the level from AudioManager and push it to the native
	     * layer.
	     */
	    public void volumeUp(){
			updateVolumeLevel();
	    }
	
	    public void volumeDown(){
			updateVolumeLevel();
	    }

	public boolean isSpeakerphoneOn() {
		return audioManager.isSpeakerphoneOn();
	}

	public boolean isBluetoothOn() {
		boolean value = false;

		if (audioManager.isBluetoothScoOn()
				|| audioManager.isBluetoothA2dpOn())
			value = true;

		if (value)
			AppLog.i(TAG, "Bluetooth is On");
		else
			AppLog.i(TAG, "Bluetooth is Off");

		return value;
	}

	// added commands for the audio route in order to set from the front end
	public void setAudioRoute(int newRoute) throws InterruptedException {
		
		// Audio stays paused for the whole switch and resumes only after the volume is recomputed
		// for the new route.
		transmitPause();

		switch (newRoute) {
		case ROUTE_HANDSET:
		case ROUTE_WIRED_HEADSET:
			if (audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(false);
			
			makeToast("Routed Audio to Handset");
			nativeSetSpeakerphoneState(false); // set the C code to reflect the changes needed
			break;
		case ROUTE_SPEAKERPHONE:
			audioManager.setSpeakerphoneOn(true);
			nativeSetSpeakerphoneState(true); 	// set the C code to reflect the changes needed
			makeToast("Speakerphone is on");
			break;
		case ROUTE_BLUETOOTH_HEADSET:
			audioManager.setBluetoothScoOn(true);
			nativeSetSpeakerphoneState(false); // set the C code to reflect the changes needed
			makeToast("Bluetooth is on");
			break;
		default:
			if (audioManager.isBluetoothScoOn()
					|| audioManager.isBluetoothA2dpOn())
				audioManager.setSpeakerphoneOn(false);
			else if (audioManager.isSpeakerphoneOn())
				audioManager.setBluetoothScoOn(false);
			
			makeToast("Routed Audio to Handset");
			break;
		}
		
		// Any value is stored, including one that fell to the default branch.
		currentAudioRoute = newRoute;
		updateVolumeLevel();
		transmitResume();
	}

	// retrieves the stored (current) audio route. This does not requery Android! Only internal storage
	public int getAudioRoute() {
		return currentAudioRoute;
	}

	// handles the device detection to determine level
	public void updateAudioRoute() {
		Device device = Device.getInstance();
	
		// The checks run in precedence order: speakerphone, then Bluetooth, then wired headset,
		// then a model check, then handset.
		if (audioManager.isSpeakerphoneOn()) {
			currentAudioRoute = ROUTE_SPEAKERPHONE;
			AppLog.i(TAG, "Current Route is: SPEAKERPHONE");
		}
		else if (audioManager.isBluetoothA2dpOn()
				|| audioManager.isBluetoothScoOn()) {
			currentAudioRoute = ROUTE_BLUETOOTH_HEADSET;
			AppLog.i(TAG, "Current Route is: BLUETOOTH");
		}
		else if (audioManager.isWiredHeadsetOn()){
			currentAudioRoute = ROUTE_WIRED_HEADSET;
			AppLog.i(TAG, "Current Route is: WIRED HEADSET");
		}
		else if (device.getModel().equalsIgnoreCase("xoom")) {
			currentAudioRoute = ROUTE_SPEAKERPHONE;
			AppLog.i(TAG, "Xoom detected, setting profile SPEAKERPHONE");
		}
		else {
			currentAudioRoute = ROUTE_HANDSET;
			AppLog.i(TAG, "Current Route is: HANDSET");
		}
	}

	// method which sets the remote to a new value and stores that value into remoteHost[callNumber]
	public void setRemoteHost(RemoteHost newHost, int callNumber){ // callNumber defines if this a call vs call1st or call2nd
		// callNumber must be 0 or 1. Other values throw ArrayIndexOutOfBoundsException. Host 0 is
		// required for a call, and host 1 is optional.
		remoteHost[callNumber] = newHost;
	}

	// getter method for determining what the remote host is
	// will return host0 or host1 based on the call_number parameter
	public RemoteHost getRemoteHost(int callNumber){
		return remoteHost[callNumber];
	}
	
	/**
	 * The port is stored and sent to the native layer without any range check.
	 */
	public void setReceivePort(int port){
		receivePort = port;
		nativeSetLocalPort(port); // change the open/listen port to the new port number
	}
	
	public int getReceivePort(){
		return receivePort;
	}
	
	////////////////////////////////////////
	////////  BROADCAST RECEIVERS  /////////
	////////////////////////////////////////

	private void registerBroadcastReceivers(){
		// All six actions share one receiver.
		registerReceiver(receiver, new IntentFilter(VoiceEngineService.VE_SERVICE_START_TRANSMIT));
		registerReceiver(receiver, new IntentFilter(VoiceEngineService.VE_SERVICE_END_TRANSMIT));
		registerReceiver(receiver, new IntentFilter(VoiceEngineService.VE_SERVICE_PAUSE));
		registerReceiver(receiver, new IntentFilter(VoiceEngineService.VE_SERVICE_RESUME));
		registerReceiver(receiver, new IntentFilter(VoiceEngineService.VE_SERVICE_STOP));
		registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
	}
	

	// Broadcast Receiver
	public BroadcastReceiver receiver = new BroadcastReceiver(){
	public void onReceive(Context context, Intent intent) {
			AppLog.i(TAG, "Received Intent: " + intent.getAction());
			
			// Becoming-noisy intents reach here but match no branch, so they are only logged.
			if (intent.getAction().equals(VE_SERVICE_START_TRANSMIT))
				startTransmission();
				
			else if (intent.getAction().equals(VE_SERVICE_END_TRANSMIT))
				endTransmission();
				
			else if (intent.getAction().equals(VE_SERVICE_PAUSE))
				; // pause requests are ignored
				
			else if (intent.getAction().equals(VE_SERVICE_RESUME))
				; // resume requests are ignored
			else if (intent.getAction().equals(VE_SERVICE_STOP))
				shutdownService();
		}
	};

	private boolean boolTxTone = false;
	private boolean boolRxTone = false;
	
	public boolean txTone() {
		return boolTxTone;
	}

	public boolean rxTone() {
		return boolRxTone;
	}

	public void startTone(int direction) {

		AppLog.i(TAG, "Generating Tone");
		nativeToneGenStart(direction);

		// Any direction is passed to the native layer, but only 0 and 1 update a tone flag.
		if (direction == ANROUTER_PLAY_TONE_RX)
			boolRxTone = true;
		else if (direction == ANROUTER_PLAY_TONE_TX)
			boolTxTone = true;
	}

	public void stopTone(int direction) {

		AppLog.i(TAG, "Stopping Tone");
		nativeToneGenEnd(direction);

		if (direction == ANROUTER_PLAY_TONE_RX)
			boolRxTone = false;
		else if (direction == ANROUTER_PLAY_TONE_TX)
			boolTxTone = false;
	}

	private boolean boolTxMuteEnabled = false;
	private boolean boolRxMuteEnabled = false;
	
	//implements for Call methods to use.
	public void enableMute(int direction) {
		// Directions other than TX_MUTE and RX_MUTE are ignored. isMuteEnabled returns false for
		// them.
		switch (direction){
		
		case TX_MUTE:
	    	nativeTxMuteEnable((short)1);
		  	boolTxMuteEnabled = true;
		  	break;
		case RX_MUTE:
	    	nativeRxMuteEnable((short)1);
		  	boolRxMuteEnabled = true;
		  	break;
		}
	}
	
	public void disableMute(int direction) {
		switch (direction){
		case TX_MUTE:
	    	nativeTxMuteEnable((short)0);
		  	boolTxMuteEnabled = false;
			break;
		case RX_MUTE:
	    	nativeRxMuteEnable((short)0);
		  	boolRxMuteEnabled = false;			  	
		  	break;
		}
	}

	public boolean isMuteEnabled(int direction) {
		boolean result = false;
		
		switch (direction){
		case TX_MUTE:
			result = boolTxMuteEnabled;
			break;
		case RX_MUTE:
		  	result = boolRxMuteEnabled;			  	
		  	break;
		}
		
		return result;
	}
	
	public void lockWifi() {
		AppLog.i(TAG, "Locking Wifi");
		wifiLock.acquire();
	}

	public void unlockWifi() {
		AppLog.i(TAG, "Unlocking Wifi");
		if (wifiLock.isHeld())
			wifiLock.release();
	}

	private boolean boolNoiseSounder = false; 

	public boolean isNoiseSounderOn() {
		AppLog.i(TAG, "Is noise sounder on? " + boolNoiseSounder);
		return boolNoiseSounder;
	}

	public void enableNoiseSounder(boolean boolValue) {
		if (boolValue == true) {
			boolNoiseSounder = true;
			AppLog.i(TAG, "Enabled Noise Sounder");
		}
		else {
			boolNoiseSounder = false;
			AppLog.i(TAG, "Disabled Noise Sounder");
		}
		boolNoiseSounder = boolValue;
	}

	private boolean boolNoiseReduction = true; 

	public boolean isNoiseReductionOn() {
		AppLog.i(TAG, "Is noise reduction on? " + boolNoiseReduction);
		return boolNoiseReduction;
	}

	public void enableNoiseReduction(boolean boolValue) {
		if (boolValue == true) {
			// The native layer is updated before the flag is stored.
			nativeSetNoiseReduction(true);
			AppLog.i(TAG, "Enabled Noise Reduction");
		}
		else {
			nativeSetNoiseReduction(false);
			AppLog.i(TAG, "Disabled Noise Reduction");
		}
		boolNoiseReduction = boolValue;
	}

    public void setCodec (long newCodec){
    	// Codecs 0 to 4 are accepted. Out-of-range values throw before any state changes.
    	if (newCodec < 0 || newCodec >= 5)
    		throw new IllegalArgumentException("Not a valid codec type.");
    	currentCodec = newCodec;
    	nativeSetCodec(newCodec);
    }
    
    public long getCodec (){
    	return currentCodec;
    }

    public void keyPress(short key){
    	nativeKeypress(key);
    }
    
	private int receivedBytes = 0;
	private int sendBytes = 0;
	private int totalReceivedBytes = 0;
	private int readBytes = 0;
	
	private long lastTime = 0;	
	private long curTime = 0;	
	
	private boolean boolAudioBufferInitRequest = true;
	private int intPlayBufferMeasuredLowWaterMarkSamples = 0;
	private int intPlayBufferMeasuredSizeSamples = 0;
	private int intRecordBufferMeasuredChunkSizeSamples;
	private int intRecordBufferMeasuredHighWaterMarkSamples = 0;
	private int playFIFOPrevNSamplesAvailableToWrite = 0;
	private int recordFIFOPrevNSamplesAvailableToRead = 0;
    
    private static final int ANROUTER_PLAY_TONE_RX = 0;
    private static final int ANROUTER_PLAY_TONE_TX = 1;
    
	private static final byte ANROUTER_OPTION_RTP     = 3;
	
}
