package com.velvano.mobile.view.bean;

import android.os.Handler;

import com.velvano.mobile.model.listener.IMsgMonitor;

// sends a one-second tick (what = MSG_SECOND_TASK) to the handler while started
public class Counter implements Runnable {

	private Handler handler;
	private boolean started = false;

	public Counter(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.postDelayed(this, 1000);
		}
	}

	public void pause() {
		started = false;
		handler.removeCallbacks(this);
	}

	public void stop() {
		pause();
		handler.removeMessages(IMsgMonitor.MSG_SECOND_TASK);
	}

	public void run() {
		if (started) {
			handler.sendEmptyMessage(IMsgMonitor.MSG_SECOND_TASK);
			handler.postDelayed(this, 1000);
		}
	}
}
