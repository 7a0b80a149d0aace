/*
 * Starts the app process by creating and initializing AndroidApp once and starting AmpService. It
 * registers GPhoneBootReceiver for screen, connectivity, Bluetooth and SCO audio broadcasts.
 * onTerminate reverses this by unregistering the receiver and cleaning up AppApp state.
 */
package com.velvano.mobile.view;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.helper.Utils;

public class MaxMobile extends Application {
	private AndroidApp _app;
	private GPhoneBootReceiver receiver;

	 @Override
	public void onCreate(){
		super.onCreate();
		Utils.i("MaxMobileApplication.onCreate");
		// The null checks keep a repeated onCreate from creating a second AndroidApp or a second
		// receiver.
		if(_app==null){
			_app = new AndroidApp(this.getApplicationContext());
			_app.initialize();
		}
		
		startService(new Intent(this, AmpService.class));
		
		if(receiver==null){
			receiver = new GPhoneBootReceiver();	
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
			filter.addAction("android.bluetooth.a2dp.action.SINK_STATE_CHANGED"); 
			filter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
			filter.addAction("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");
			filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
			
			// registerReceiver returns the current sticky broadcast matching the filter, if there
			// is one. Passing it straight to onReceive lets the receiver start from the present
			// state instead of waiting for the next change.
			Intent intent = getApplicationContext().registerReceiver(receiver, filter);
			if(intent!=null){
				Utils.i("Intent MaxMobile::onCreate() "+intent.getAction());
				receiver.onReceive(getApplicationContext(), intent);
			}
		}
	}
	 
	 @Override 
	 public void onLowMemory(){
		 super.onLowMemory();
		 Utils.i("MaxMobileApplication.onLowMemory");
	 }
	 
     @Override 
	 public void onTerminate(){
			Utils.i("MaxMobileApplication.onTerminate");
			// Unregisters the receiver registered in onCreate, then cleans up AndroidApp after the
			// superclass call.
			this.getApplicationContext().unregisterReceiver(receiver);
			super.onTerminate();
			_app.cleanup();
	}   
}
