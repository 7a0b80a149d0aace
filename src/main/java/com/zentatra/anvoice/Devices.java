/*
 * Builds a fixed table of Device entries, one per known handset model plus a final default row. It
 * then picks the entry that matches the running platform and keeps it as the current device. Rows
 * are added in order through AddDevice and configured with chained InitDevice calls. Lookup scans
 * the rows in the same order, so earlier rows win. Matching tries the exact model first, then any
 * row for the same manufacturer, then the row whose manufacturer is "default".
 */
package com.zentatra.anvoice;

import android.os.Build;

public class Devices {
	public final static int intMaxDevices = 100;
	private final static String TAG="DEVICES";
	private int intNDevices = 0;
	/**
	 * Slots beyond intNDevices stay null; lookups scan only the first intNDevices.
	 */
	Device [] DeviceList = new Device[intMaxDevices];
	private Device CurrentDevice;

	public Devices() {
		
			    //											  Manufacturer  Model     OS    Tuned   Samp   MinRTP RTP	MaxRTP JBMax 	Jit  	BDelay  HSet   HSetMax  HSetInc  HFree  HFreeMax HFreeInc Blt    BltMax   BltInc
		    //                                          Version                         Rate   Delay                 MSec     Mode       nVolL              nVolL              nVolL
			AddDevice().InitDevice("samsung", 			"", 		        0,	    true,   0,     100,   150,    500,   1000,    1,		3600,	6,		50,		3,		6,		1,		3,		6,		50,		3		);						         						
			AddDevice().InitDevice("htc",     			"htc desire",       0,      true,   44100, 100,   150,    500,   1000,    1,      2900,   6,      60,     8,      6,      44,     8,      6,      50,     3       );
			AddDevice().InitDevice("htc",     			"pc36100",          0,      true,	0,	   100,   150,	  500,   1000,	  1,	  2900,   6,	  40,	  6,      6,	    14,		6,      6,	    50,		6		);
			AddDevice().InitDevice("htc",     			"HTC Glacier",      0,	    true,   8000,  100,   100,	  500,   1000,	  1,      2900,   6,	  40,	  6,		6,	    14,		6,		6,	    50,		6		);
			AddDevice().InitDevice("motorola",			"droid",            0,	    true,   0,     100,   150,    500,   1000,    1,      3636,   8,      72,     6,      8,      26,     6,      8,      72,     6       );
			AddDevice().InitDevice("motorola",			"DROID2",           0,	    true,   0,     100,   150,    500,   1000,    1,      3636,   8,      72,     6,      8,      26,     6,      8,      72,     6       );
			AddDevice().InitDevice("motorola",			"DROIDX",           0,	    true,   0,     100,   150,    500,   1000,    1,      3636,   8,      72,     6,      8,      26,     6,      8,      72,     6       );
			AddDevice().InitDevice("motorola",			"Xoom",             0,	    true,   0,     100,   150,    500,   1000,    1,      3200,   1,      -5,     6,      1,      -5,     6,      1,      30,     6       );
			AddDevice().InitDevice("motorola",			"MB860",            0,      true,   44100, 100,   150,    500,   1000,    0,      3636,   16,     70,     3,      16,     36,     3,      16,     75,     3       );
			AddDevice().InitDevice("unknown",  			"omap3evm",         0,	    true,	44100, 100,   150,	  500,   1000,	  1,      2900,   6,	  40,	  6,		6,	    4,		6,		6,	    50,		6		);
			AddDevice().InitDevice("lge",      			"LG-P999",          0,	    true,	44100, 100,   150,	  500,   1000,	  1,      2400,   6,	  72,	  6,		6,	    26,		3,		8,	    72,		6		);						

			//                                            *************** FILL IN THE DEVICE TEMPLATE DATA AND TURN THE TUNED BOOLEAN TO TRUE ***************

			AddDevice().InitDevice("default",           	  "",    0,      false,  0,     100,   200,    500,   1000,    0,         0,     8,      40,      3,     8,      16,      3,     8,      30,     3       );         // Default defaults
				
	      	    // Get the current device
			IdentifyDevice();
	}
	
	/**
	 * Returns null once 100 entries exist, so a chained InitDevice on the result would throw
	 * NullPointerException.
	 */
	public Device AddDevice(){
		if(intNDevices < intMaxDevices){
			DeviceList[intNDevices] = new Device();
			intNDevices++;
			return DeviceList[intNDevices-1];
		}
		AppLog.i(TAG, "Device Count Limit Exceeded");
		return null;
	}

	/**
	 * A row matches when three tests pass. The manufacturer must be equal ignoring case. The model
	 * must be equal ignoring case, or the requested model must be empty. The requested OS level
	 * must be above the row's, or the request must be 0. Every row in the table has OS 0, so any
	 * positive SDK level passes the OS test.
	 */
	public Device IdentifyDevice(String paramStrManufacturer, String paramStrModel, int paramOS){
		boolean boolFound = false;
		int i=0;
		while(!boolFound && (i<intNDevices)){
			// Each test is ANDed into boolFound, so one failed test rejects the row. i advances
			// even on a match, which is why DeviceList[i-1] is returned below.
			boolFound = true;
			boolFound &= DeviceList[i].strBuildManufacturer.equalsIgnoreCase(paramStrManufacturer);
			boolFound &= DeviceList[i].strBuildModel.equalsIgnoreCase(paramStrModel) || paramStrModel.equals("");
			boolFound &= (paramOS > DeviceList[i].intBuildOSVersion) || (paramOS == 0);
			i++;
		}
		if (boolFound)	return DeviceList[i-1];
		// For a model absent from the table, the exact pass fails and this retry with "" returns
		// the first row with that manufacturer. An unknown manufacturer fails both passes and
		// falls through to the default row.
		if (!paramStrModel.equals(""))  return IdentifyDevice(paramStrManufacturer, "", paramOS);
		return	IdentifyDevice("default", "", 0);
	}

	public void IdentifyDevice(){
		CurrentDevice = IdentifyDevice(android.os.Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.SDK_INT);
	}
	
	public Device GetCurrentDevice(){
		return CurrentDevice;
	}
	
}
