/*
 * Reacts to a new voicemail event by starting the voicemail download helper with true, without
 * reading the event body.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class NewVMEvent extends AmpEventListener{

	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		MobileApp.instance().getVoiceMailManager().startDownloadHelper(true);
	}
}
