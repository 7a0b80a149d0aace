package com.velvano.mobile.persistent.mobility.event;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

/** Unregistered: the server ended my session (&lt;Reason&gt;), e.g. the user signed in elsewhere. */
public class UnregisteredListener extends AMPEventListener {

	public void dispatchEvent() {
		Utils.w("Logged out by the server: " + get("Reason"));
		MobileApp.instance().getLogonHelper().addRelocateEvent(5);
	}
}
