/*
 * An IManager whose app() returns an AndroidApp.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.android.platform.AndroidApp;

public interface IDroidManager extends IManager {

	public AndroidApp app();
}
