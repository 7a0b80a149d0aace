/*
 * Narrows the inherited app() to AndroidApp; all configuration behavior comes from
 * BWConfigurationManager.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.platform.MobileApp;

public class BroadsoftCfgMgr extends BWConfigurationManager {

	public BroadsoftCfgMgr(MobileApp app) {
		super(app);
	}

	public AndroidApp app() {
		return (AndroidApp) super.app();
	}

}
