package com.velvano.mobile.android.platform;

import android.util.Log;

import com.velvano.mobile.platform.Logger;

/**
 * Logger that writes to logcat beside the trace file.
 */
public class AndroidLogger extends Logger {
	private String _tag = "MaxMobile";

	public AndroidLogger(AndroidApp app) {
		super(app);
	}

	public AndroidLogger(AndroidApp app, String traceName) {
		super(app, traceName);
		_tag = traceName;
	}

	@Override
	public void i(String msg) {
		Log.i(_tag, msg);
		super.i(msg);
	}

	@Override
	public void w(String msg) {
		Log.w(_tag, msg);
		super.w(msg);
	}

	@Override
	public void e(String msg) {
		Log.e(_tag, msg);
		super.e(msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		Log.e(_tag, msg, e);
		super.e(msg, e);
	}
}
