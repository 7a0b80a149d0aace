/*
 * Holds one set of per-handset audio tuning values. These are the delay targets for RTP and the
 * jitter buffer, a bulk delay in samples, buffer sizes and a host sampling rate. For each of the
 * handset, handsfree and Bluetooth profiles it also holds a number of volume levels, a maximum
 * loss and a loss step. InitDevice fills every tuning field in one call and returns the same
 * object, so a caller can create and configure an entry in one chained expression. The get methods
 * report the running platform's build values, not the stored strings.
 */
package com.zentatra.anvoice;

import android.os.Build;

public class Device {

	public static final int intDefaultRTPDelayTargetMSec =		200;
	public static final int intDefaultRTPDelayTargetMinMSec = 	100;
	public static final int intDefaultRTPDelayTargetMaxMSec = 	500;
	public static final int intDefaultJBMaxMSec = 				1000;
	public static final int intDefaultJitterMode = 				0;
	public static final int intDefaultBulkDelaySamples = 		0;
	public static final int intDefaultHostSamplingRate = 		0;
	public static final int intDefaultHandsfreeProfileNVolLevels = 8;
	public static final int intDefaultHandsfreeProfileMaxLoss = 16;
	public static final int intDefaultHandsfreeProfileLossInc = 3;
	public static final int intDefaultHandsetProfileNVolLevels = 8;
	public static final int intDefaultHandsetProfileMaxLoss = 40;
	public static final int intDefaultHandsetProfileLossInc = 3;
	public static final int intDefaultBluetoothProfileNVolLevels = 8;
	public static final int intDefaultBluetoothProfileMaxLoss = 30;
	public static final int intDefaultBluetoothProfileLossInc = 3;
	public static final int intDefaultRecordBufferSize = 		0;
	public static final int intDefaultPlayBufferSize = 			0;
	/**
	 * Created when the class loads and returned by getInstance. It is a separate object from any
	 * Device built elsewhere, so values set on those entries do not appear here unless InitDevice
	 * is called on this object too.
	 */
	private static Device INSTANCE = new Device();  
	private boolean boolTuned = 								false;
	/**
	 * Model names that setTuned compares against the running platform's model, ignoring case.
	 */
	private String [] tunedDevices = new String[]{};
	
	public String strBuildManufacturer;		// Overiding the Java build model
	public String strBuildModel;			// Overiding the Java build model
	public int intBuildOSVersion;			// Overiding the Java build OS version
	public int intRTPDelayTargetMSec;
	public int intRTPDelayTargetMinMSec;
	public int intRTPDelayTargetMaxMSec;
	public int intJBMaxMSec;
	public int intJitterMode;
	public int intBulkDelaySamples;
	public int intRecordBufferSize;
	public int intPlayBufferSize;
	public int intHostSamplingRate;			// 0 means use the callers sampling rate
	public int intHandsfreeProfileNVolLevels;
	public int intHandsfreeProfileMaxLoss;
	public int intHandsfreeProfileLossInc;
	public int intHandsetProfileNVolLevels;
	public int intHandsetProfileMaxLoss;
	public int intHandsetProfileLossInc;
	public int intBluetoothProfileNVolLevels;
	public int intBluetoothProfileMaxLoss;
	public int intBluetoothProfileLossInc;
	/**
	 * Set only inside InitDevice, and from the running platform's manufacturer rather than the
	 * manufacturer passed in; it stays false until then.
	 */
	public boolean boolVolumeControlBug = false;

	public Device() {}
	
	/**
	 * The parameter list groups handset values, then handsfree, then Bluetooth, while the
	 * assignments below list handsfree first, so callers must follow the signature order. Every
	 * tuning field is overwritten on each call.
	 */
	public Device InitDevice(String paramStrBuildManufacturer, String paramStrBuildModel, int paramIntBuildOSVersion, boolean paramBoolTuned, int paramIntHostSamplingRate,
							 int paramIntRTPDelayTargetMinMSec, int paramIntRTPDelayTargetMSec, int paramIntRTPDelayTargetMaxMSec, int paramIntJBMaxMSec, int paramIntJitterMode, int paramIntBulkDelaySamples,
							 int paramIntHandsetProfileNVolLevels, int paramIntHandsetProfileMaxLoss, int paramIntHandsetProfileLossInc,
							 int paramIntHandsfreeProfileNVolLevels, int paramIntHandsfreeProfileMaxLoss, int paramIntHandsfreeProfileLossInc,
							 int paramIntBluetoothProfileNVolLevels, int paramIntBluetoothProfileMaxLoss, int paramIntBluetoothProfileLossInc){
		strBuildManufacturer = paramStrBuildManufacturer;
		strBuildModel = paramStrBuildModel;
		intBuildOSVersion = paramIntBuildOSVersion;
		boolTuned = paramBoolTuned;
		intHostSamplingRate = paramIntHostSamplingRate;
		intRTPDelayTargetMinMSec = paramIntRTPDelayTargetMinMSec;
		intRTPDelayTargetMSec = paramIntRTPDelayTargetMSec;
		intRTPDelayTargetMaxMSec = paramIntRTPDelayTargetMaxMSec;
		intJBMaxMSec = paramIntJBMaxMSec;
		intJitterMode = paramIntJitterMode;
		intBulkDelaySamples = paramIntBulkDelaySamples;
		intHandsfreeProfileNVolLevels = paramIntHandsfreeProfileNVolLevels;
		intHandsfreeProfileMaxLoss = paramIntHandsfreeProfileMaxLoss;
		intHandsfreeProfileLossInc = paramIntHandsfreeProfileLossInc;
		intHandsetProfileNVolLevels = paramIntHandsetProfileNVolLevels;
		intHandsetProfileMaxLoss = paramIntHandsetProfileMaxLoss;
		intHandsetProfileLossInc = paramIntHandsetProfileLossInc;
		intBluetoothProfileNVolLevels = paramIntBluetoothProfileNVolLevels;
		intBluetoothProfileMaxLoss = paramIntBluetoothProfileMaxLoss;
		intBluetoothProfileLossInc = paramIntBluetoothProfileLossInc;
		// This only ever sets the flag to true, so a later call on the same object keeps an
		// earlier true.
		if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) boolVolumeControlBug = true;			// Samsung devices need the volume control workaround
		return this;
	}
	
    // Get the instance of this singleton class
    public static Device getInstance(){
        return INSTANCE;
    }
	
	public boolean isTuned(){
		return boolTuned;
	}
	
	/**
	 * Sets boolTuned on the first case-insensitive match and leaves it unchanged when nothing
	 * matches.
	 */
	private void setTuned(){
		for(int i=0; i< tunedDevices.length; i++){
			if(tunedDevices[i].equalsIgnoreCase(Build.MODEL)){
				boolTuned = true;
				break;
			}
		}
	}
	
	/**
	 * Reads Build.MODEL directly, so the result can differ from strBuildModel, which holds
	 * whatever InitDevice was given.
	 */
	public String getModel(){
		return android.os.Build.MODEL;
	}
	
	public String getManufacturer(){
		return android.os.Build.MANUFACTURER;
	}

	public int getOSRevision(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
}
