package com.velvano.mobile.model.helper;

import com.velvano.mobile.platform.MobileApp;

/**
 * Utilities class
 */
public class Utils {

	private static MobileApp _app;

	/**
	 * "ready" is logged only on the first non-null app. Later calls replace the app without
	 * logging.
	 */
	public static void setApp(MobileApp app) {
		if (_app == null && app != null) {
			app.logger().i("Utils log is ready!");
		}
		_app = app;
	}

	static MobileApp app() {
		return _app;
	}
	
	/**
	 * write info trace message
	 * 
	 * @param msg: trace message
	 */		
	public static void i(Object msg) {
		// Messages are dropped until setApp has been called with a non-null app. A null msg is
		// logged as "null".
		if(_app != null)
			app().logger().i(msg != null ? msg.toString() : "null");
	}
	
	/**
	 * write warning trace message
	 * 
	 * @param msg: trace message
	 */
	public static void w(Object msg) {
		if(_app != null)
			app().logger().w(msg != null ? msg.toString() : "null");
	}
	
	/**
	 * write error trace message
	 * 
	 * @param msg: trace message
	 * @param e:   exception
	 */
	public static void e(Object msg, Throwable e) {
		// Nothing is logged when both msg and e are null.
		if(_app != null) {
			if(msg != null && e != null)			
				app().logger().e(msg.toString(), e);
			else if (msg != null)
				app().logger().e(msg.toString());
			else if (e != null)
				app().logger().e("null", e);
		}
	}
}
