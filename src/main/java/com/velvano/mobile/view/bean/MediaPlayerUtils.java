package com.velvano.mobile.view.bean;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.listener.IMsgMonitor;
import com.velvano.mobile.platform.MobileApp;

import javax.microedition.io.file.FileConnection;

// plays a downloaded voice mail file and reports to the handler (what = MSG_MediaPlayer, arg1 = event):
// 2 started, 3 paused, 4 stopped, 5 progress (arg2 = position), 6 prepared (arg2 = duration)
public class MediaPlayerUtils implements MediaPlayer.OnCompletionListener, Runnable {

	private Context context;
	private Handler handler;
	private MediaPlayer player;
	private String voiceFileName;
	private boolean paused = false;

	public MediaPlayerUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public String getVoiceFileName() {
		return voiceFileName;
	}

	public void setVoiceFileName(String voiceFileName) {
		this.voiceFileName = voiceFileName;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean prepare() {
		close();
		try {
			MobileApp app = MobileApp.instance();
			FileConnection fc = (FileConnection) app.device().openConnection(app.device().getSDCardPath()
					+ "/" + voiceFileName + app.getSupportedMediaFile(), 1);
			player = new MediaPlayer();
			player.setDataSource(context, Uri.parse(fc.getURL()));
			fc.close();
			player.setOnCompletionListener(this);
			player.prepare();
			sendMessage(6, player.getDuration());
			return true;
		} catch (Exception e) {
			Utils.e("MediaPlayerUtils.prepare failed: " + voiceFileName, e);
			close();
			return false;
		}
	}

	public void start() {
		player.start();
		paused = false;
		sendMessage(2, 0);
		handler.post(this);
	}

	public void pause() {
		player.pause();
		paused = true;
		handler.removeCallbacks(this);
		sendMessage(3, 0);
	}

	public void stop() {
		if (player != null) {
			close();
			sendMessage(4, 0);
		}
	}

	public void close() {
		handler.removeCallbacks(this);
		paused = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	// progress while playing
	public void run() {
		if (isPlaying()) {
			sendMessage(5, player.getCurrentPosition());
			handler.postDelayed(this, 500);
		}
	}

	private void sendMessage(int event, int value) {
		handler.sendMessage(handler.obtainMessage(IMsgMonitor.MSG_MediaPlayer, event, value));
	}
}
