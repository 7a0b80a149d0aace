package com.velvano.mobile.persistent.mobility.event;

import com.velvano.mobile.model.bean.InstantMessage;
import com.velvano.mobile.platform.MobileApp;

/** ReceiveIM: &lt;Sender&gt;&lt;ID/&gt;&lt;Address/&gt;&lt;/Sender&gt; and &lt;Message&gt;text&lt;/Message&gt;. */
public class ReceiveIMListener extends AMPEventListener {

	public void dispatchEvent() {
		String address = get("Address").toLowerCase();
		InstantMessage im = new InstantMessage("");
		im.setAddress(address);
		im.setMemo(get("Message"));
		im.setReceiveTime((int)(System.currentTimeMillis() / 1000));
		MobileApp.instance().getIMManager().addMessage(im, true);
		MobileApp.instance().getMsgMonitor().sendIMArrivedEvent(address);
	}
}
