/*
 * Adds to a service provider the Android app binding and view classes for settings, users and
 * favourites.
 */
package com.velvano.mobile.android.serviceprovider;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.serviceprovider.IServiceProvider;

public interface IDroidServiceProvider extends IServiceProvider {
	void setApp(AndroidApp app);
	Class getUserSettingView();
	Class getUserView();
	Class getFavUserView();
}
