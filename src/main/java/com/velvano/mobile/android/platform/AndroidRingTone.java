/*
 * Rings for an incoming call with the device's default ringtone, vibrating when the ringer
 * settings call for it and holding a screen wake lock if the screen was off. startTone sets all of
 * this up, then starts a low-priority thread that calls the app's checkPlayRingtone every 500 ms;
 * that call replays the tone whenever it has ended. stopTone and cleanup clear
 * fShouldPlayRingtone, which ends that thread; stopTone also releases the wake lock, cancels
 * vibration and stops the tone.
 */
package com.velvano.mobile.android.platform;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.RingTone;

public class AndroidRingTone extends RingTone {
    private Ringtone oRingtone;
    private Vibrator oVibrate;
    private PowerManager.WakeLock screenwl;
    /**
     * Passed with repeat index 0 to vibrate, so the whole pattern loops until the vibrator is
     * cancelled.
     */
    private long[] pattern = {0, 1000, 1000}; // 1sec on, 1sec off
    /**
     * Loop condition of the polling thread; set true only once startTone has actually begun
     * playing.
     */
    private boolean fShouldPlayRingtone = false;

    public AndroidRingTone(AndroidApp app) {
        super(app);
    }

    public AndroidApp app() {
        return (AndroidApp)super.app();
    }

    public void cleanup() {
        fShouldPlayRingtone = false;
        oRingtone = null;
    }
    
    /**
     * Dropping the reference afterwards makes the next startTone create a fresh lock.
     */
    private void releaseScreenWakeLock() {
		if( screenwl != null ) {
			if(screenwl.isHeld() ) {
				screenwl.release();
	            Utils.i("Wakeup release call screen for incoming call!");
	        }

			screenwl = null;
		}
    }

    @Override
    public synchronized void stopTone() {
        PowerManager pm = (PowerManager)app().context().getSystemService(Context.POWER_SERVICE);
        if(pm.isScreenOn()) {
            Utils.i("Wakeup: screen is on!");
        }
        releaseScreenWakeLock();
        
        if( oVibrate != null ) {
            oVibrate.cancel();
            oVibrate = null;
        }

        // Cleared before stopping, so a concurrent checkPlayRingtone cannot restart the tone.
        fShouldPlayRingtone = false;
        if( oRingtone != null ) {
            // clear the field first, then stop the ringtone if it is playing
            Ringtone ringtone = oRingtone;
            oRingtone = null;
            if( ringtone.isPlaying() ) {
                ringtone.stop();
                if (app().getMsgMonitor() != null) {
                    // The state-change event 0 is sent only if the tone was still playing.
                    app().getMsgMonitor().sendCallStateChangeEvent(0);
                }
            }
        }
    }

    @Override
    public synchronized void startTone() {
        PowerManager pm = (PowerManager)app().context().getSystemService(Context.POWER_SERVICE);
        if( !pm.isScreenOn() ) {
            Utils.i("Wakeup: screen not on!");
            // Any earlier lock is released first so replacing the field cannot leave a held lock
            // unreachable.
            releaseScreenWakeLock();

            screenwl = pm.newWakeLock( PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MMIncomingCall");
            screenwl.acquire();
            Utils.i("Wakeup: acquire call screen for incoming call!");
        }

        if( shouldVibrate() ) {
            oVibrate = (Vibrator)app().context().getSystemService(Context.VIBRATOR_SERVICE);
            if( oVibrate != null ) {
                oVibrate.vibrate(pattern, 0);
            }
        }

        oRingtone = RingtoneManager.getRingtone( app().context(), RingtoneManager.getActualDefaultRingtoneUri(app().context(), RingtoneManager.TYPE_RINGTONE) );
        // If no ringtone is returned, or it already plays, the flag stays false and the polling
        // thread exits after its first check.
        if( oRingtone != null && !oRingtone.isPlaying() ) {
            oRingtone.play();
            fShouldPlayRingtone = true;
            if (app().getMsgMonitor() != null) {
                app().getMsgMonitor().sendCallStateChangeEvent(1);
            }
        }

        // start another thread that restarts the ringtone while it should keep playing
        Thread th = new Thread() {
            public void run() {
                while(AndroidApp.instance().getRingTone().checkPlayRingtone()) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }
    
    /**
     * Returning the flag lets the polling loop end as soon as stopTone or cleanup clears it.
     */
    public synchronized boolean checkPlayRingtone() {
        if( oRingtone != null ) {
            if( !oRingtone.isPlaying() && fShouldPlayRingtone) {
                oRingtone.play();
            }
        }
        
        return fShouldPlayRingtone;
    }
    
    private boolean shouldVibrate() {
        AudioManager am = (AudioManager)app().context().getSystemService(Context.AUDIO_SERVICE);
        return am.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
    }    
}
