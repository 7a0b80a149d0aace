/*
 * Handles a call-entry-list event by logging it only; nothing is read from the body stream.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.AmpEventListener;

import java.io.DataInputStream;
import java.io.IOException;

public class CallEntryListEvent extends AmpEventListener{
	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		Utils.i("Event: CallEntryList");
	}
}
