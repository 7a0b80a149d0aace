/*
 * Static logging facade that forwards to the registered app's logger2, or prints to standard
 * output while no app is set.
 */
package com.velvano.mobile.voip.util;

import com.velvano.mobile.platform.MobileApp;

public class SIPLog {
	private static MobileApp _app;
	
	public static void setApp(MobileApp app) {
		// Announces readiness only on the first switch from no app to an app.
		if (_app == null && app != null) {
			app.logger2().i("SIPLog is ready!");
		}
		_app = app;
	}
	
	static MobileApp app() {
		return _app;
	}
	
	public static void i(Object msg) {
		if (_app != null) {
			app().logger2().i(msg != null ? msg.toString() : "null");
		} else {
			System.out.println(msg != null ? msg.toString() : "null");
		}
	}
	
	public static void w(Object msg) {
		if (_app != null) {
			app().logger2().w(msg != null ? msg.toString() : "null");
		} else {
			System.out.println(msg != null ? msg.toString() : "null");
		}
	}
	
	/**
	 * With an app set and both arguments null, nothing is logged. Without an app, the message and
	 * throwable are printed back to back with no separator.
	 */
	public static void e(Object msg, Throwable e) {
		if (_app != null) {
			if (msg != null && e != null) {
				app().logger2().e(msg.toString(), e);
			} else if (msg != null) {
				app().logger2().e(msg.toString());
			} else if (e != null){
				app().logger2().e("null", e);
			}
		} else {
			System.out.println((msg != null ? msg.toString() : "null") + (e != null? e.toString() : "null"));
		}
	}
}
