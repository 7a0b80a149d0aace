/*
 * Tracks in the shared MobileApp instance whether this bound service has been started. Creation
 * clears the started flag and each start call sets it again. Every binding client receives the
 * same LocalBinder.
 */
package com.velvano.mobile.view;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

public class AmpService extends Service {

    /**
     * One binder is created per service instance, and onBind returns it to every client.
     */
    private final IBinder mLocalBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.i("MaxMobileService.onCreate");
        // The flag is cleared on creation, so it reads true only after onStart has run.
        MobileApp.instance().setServiceStarted(false);
    }

    @Override public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        MobileApp.instance().setServiceStarted(true);
        Utils.i("MaxMobileService.onStart");
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mLocalBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.i("MaxMobileService.onDestroy");
    }

    public class LocalBinder extends Binder {
        IBinder getService() {
            return LocalBinder.this;
        }
    }
}
