/*
 * Reads a single int relocation type, used only in the log, and always queues a relocate event
 * with the logon helper using 5, whatever the type.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class RelocateEvent extends AmpEventListener{

	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		int type = dis.readInt();
		Utils.i("My extension is relocated. Type:"+type);
		MobileApp.instance().getLogonHelper().addRelocateEvent(5);
	}

}
