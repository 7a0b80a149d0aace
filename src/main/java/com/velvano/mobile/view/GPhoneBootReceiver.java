/*
 * Dispatches system broadcasts by their action string. Boot completion starts AmpService and runs
 * automatic logon on a background thread. Screen on and off events go to the device layer. A
 * connectivity change may break and reset the server connection. SCO audio events, and any action
 * beginning with "android.bluetooth", go to the device's Bluetooth handler. Any other action is
 * only logged as a warning.
 */
package com.velvano.mobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.helper.AndroidSwitchVOIPModeHelper;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

public class GPhoneBootReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
         onReceiveBootCompleted(context, intent);
      } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
         onReceiveScreenOnOff(context, intent);
      } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
         onReceiveScreenOnOff(context, intent);
      } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
         OnReceiveConnectivityAction(context, intent);
      } else if (intent.getAction().equals("android.media.SCO_AUDIO_STATE_CHANGED") || intent.getAction().startsWith("android.bluetooth")) {
         AndroidApp.instance().device().onBluetoothEvent(intent);
      } else {
         Utils.w("Unknown broadcast event: " + intent.getAction());
      }
   }
   public void onReceiveBootCompleted(Context context, Intent intent) {
      Utils.i("******************************************");
      Utils.i("*GPhone boot completed, start AmpService");
      Intent service = new Intent(context, AmpService.class);
      context.startService(service);
      Utils.i("** Call WorkerThread to start auto logon");
      // Auto logon runs on its own thread named AUTO_LOGON, so onReceive returns without waiting
      // for it.
      Thread thread = new Thread("AUTO_LOGON"){
          @Override
          public void run() {
              MobileApp.instance().getLogonHelper().autoLogon();
          }
      };
      thread.start();
   }
    public void onReceiveScreenOnOff(Context context, Intent intent) {
        // The flag is true only for SCREEN_ON, so SCREEN_OFF reports false.
        MobileApp.instance().device().onScreenOnOff(intent.getAction().equals(Intent.ACTION_SCREEN_ON));
    }
    public void OnReceiveConnectivityAction(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        // When the broadcast reports no connectivity, the loss is only logged and the connection
        // is not touched.
        if (noConnectivity) {
            Utils.i("Lost Connection " + networkInfo);
        } else {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ani = cm.getActiveNetworkInfo();
            // With no active network nothing happens. If the active type is one the device already
            // uses, it returns early. Otherwise it clears the last connected address, breaks the
            // connection and switches VOIP mode, in that order.
            if (ani != null) {
                Utils.i("Network type changed to " + ani.getType());
                if(MobileApp.instance().device().isUsedNetworkType(ani.getType())) return;
                MobileApp.instance().getLogonHelper().resetLastConnectedAddr();
                MobileApp.instance().getLogonHelper().connectionBreak();
                AndroidSwitchVOIPModeHelper.instance().onSwitchVOIPMode();
            }
        }
    }
}
