/*
 * Gives code a short level-tagged logging API on top of one TraceManager, which each Logger
 * creates from the app and optionally a trace name. i, w and e forward the tags I, W and E, and
 * only e(msg, e) passes a throwable on.
 */
package com.velvano.mobile.platform;

import com.velvano.mobile.model.helper.TraceManager;

public class Logger {

	protected MobileApp _app;
	private TraceManager _traceManager;

	protected Logger(MobileApp app) {
		_app = app;
		_traceManager = new TraceManager(app);
	}

	protected Logger(MobileApp app, String traceNmae) {
		_app = app;
		_traceManager = new TraceManager(app, traceNmae);
	}

	public void i(String msg) {
		_traceManager.log("I", msg, null);
	}

	public void w(String msg) {
		_traceManager.log("W", msg, null);
	}

	public void e(String msg) {
		_traceManager.log("E", msg, null);
	}

	public void e(String msg, Throwable e) {
		_traceManager.log("E", msg, e);
	}

	public void close() {
		_traceManager.close();
	}

	public void dump() {
		_traceManager.close();
	}
}
