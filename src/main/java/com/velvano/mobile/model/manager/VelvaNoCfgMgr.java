/*
 * Configuration manager for Android whose only addition is returning the app as AndroidApp.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.android.platform.AndroidApp;

public class VelvaNoCfgMgr extends ConfigurationManager {
	public VelvaNoCfgMgr(AndroidApp app) {
		super(app);
	}

	@Override
	public AndroidApp app() {
		return (AndroidApp)super.app();
	}
}
