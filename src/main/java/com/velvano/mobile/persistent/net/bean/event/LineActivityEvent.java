/*
 * Applies a line activity change read from the stream as a line identifier followed by an activity
 * int. A change for the user's own extension updates the local extension and the configuration
 * manager. Any other line updates its directory entry and is passed to the message monitor.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class LineActivityEvent extends AmpEventListener{
	private CLID line;
	private int activity;
	
	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		line = new CLID(new Integer(dis.readInt()));
		activity = dis.readInt();
		if(line.equals(MobileApp.instance().myExt().getCLID())){
			MobileApp.instance().myExt().setActivity(activity);
			MobileApp.instance().getConfigurationManager().setActivity(activity);
		}else{
			Extension ext = MobileApp.instance().getDirectoryManager().getExtension(line.getUserId().toString());
			// An extension that is not in the directory is silently ignored, and no line info
			// event is sent for it.
			if(null != ext){
				ext.setActivity(activity);
				MobileApp.instance().getMsgMonitor().sendLineInfoEvent(0, line);
			}
		}
		
	}
	public CLID getLine() {
		return line;
	}
	public void setActivity(int act) {
		activity = act;
	}
	public int getActivity() {
		return activity;
	}
	
}
