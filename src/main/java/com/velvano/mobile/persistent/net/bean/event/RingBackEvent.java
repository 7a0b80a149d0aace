/*
 * Parses the same body as RingEvent. It overrides handleEvent, so the handleEvent call that ends
 * the inherited handleBody goes to onEventRingBack instead of onEventRing.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class RingBackEvent extends RingEvent {

	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		super.handleBody(dis);
	}
	
	@Override
	public void handleEvent() {
		Utils.i("*** RingBack Event:");
		LogEvent();
		MobileApp.instance().getCallManager().onEventRingBack(this);
		Utils.i("Finish handle RingBack Event:");
	}

}
