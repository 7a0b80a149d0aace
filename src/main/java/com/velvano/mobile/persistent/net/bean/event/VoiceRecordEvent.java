/*
 * Reads a voice record event body as a start byte, a call handle int and an invoke type byte, in
 * that order, logs them and forwards all three unchanged to the call manager's onEventVoiceRecord.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class VoiceRecordEvent extends AmpEventListener{

	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		byte byStart = dis.readByte();
		int callHandle = dis.readInt();
		byte invokeType = dis.readByte();
		Utils.i("VoiceRecordEvent: byStart="+byStart+", callHandle="+callHandle
				+", invokeType="+invokeType);

		MobileApp.instance().getCallManager().onEventVoiceRecord(byStart,callHandle,invokeType);
		
	}

}
