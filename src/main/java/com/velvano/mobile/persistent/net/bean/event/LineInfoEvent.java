/*
 * Reads one extension record with ExtensionListResponse.readExtension and merges it into local
 * state. The user's own extension is refreshed through updateFrom and the configuration manager.
 * Other extensions that are not paging groups and already exist in the directory always get their
 * type and subtype copied. Their activity is copied only when it differs, and only then are
 * favorites and the message monitor told.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.persistent.net.bean.response.ExtensionListResponse;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class LineInfoEvent extends AmpEventListener{

	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		Extension ext = ExtensionListResponse.readExtension(dis);
		if(ext.getCLID().equals(MobileApp.instance().myExt().getCLID())){
			MobileApp.instance().myExt().updateFrom(ext, true);
			MobileApp.instance().getConfigurationManager().setActivity(ext.getActivity());
		}else{
			// Paging groups, and extensions not yet in the directory, are dropped without any
			// update.
			if(!ext.isPagingGroup()){
				Extension oldExt = MobileApp.instance().getDirectoryManager().getExtension(ext.getUID());
				if(null != oldExt){
					oldExt.setType(ext.getType());
					oldExt.setSubType(ext.getSubType());
					if(ext.getActivity() != oldExt.getActivity()){
						oldExt.setActivity(ext.getActivity());
						MobileApp.instance().getFavoriteManager().setExtActivity(ext.getExtNumber(), ext.getActivity());
						MobileApp.instance().getMsgMonitor().sendLineInfoEvent(0, ext.getCLID());
					}
				}
			}
		}
	}

}
