/*
 * Decodes a system configuration change as a line id, a change type and an enable flag, and acts
 * on two change types. A line-remove change deletes the line from favorites and the directory and
 * sends a line info event with code 2. An activity change starts a worker thread that refreshes
 * configuration through the configuration manager. Every other change type is only read and
 * logged.
 */
package com.velvano.mobile.persistent.net.bean.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.IConfigurationManager;
import com.velvano.mobile.persistent.net.base.AmpEventListener;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class SysConfigChgEvent extends AmpEventListener{

	/**
	 * Except for TYPE_NUMBERPLAN, each value is a single distinct bit, but handleBody compares
	 * chgType to them with plain equality, not bit masks.
	 */
	public final static int TYPE_NUMBERPLAN 	= 0;
	public final static int TYPE_OPERATOR 		= 1;
	public final static int TYPE_MENUNAMES 	= 2;
	public final static int TYPE_DIALMETHOD 	= 4;
	public final static int TYPE_SPEEDDIAL 	= 8;
	public final static int TYPE_LINEREMOVE 	= 16;
	public final static int TYPE_LINEADD 		= 32;
	public final static int TYPE_WGMEMBERCHG 	= 64;
	public final static int TYPE_CDRSERVER 	= 128;
	public final static int TYPE_VMDLISTCHG 	= 256;
	public final static int TYPE_REASONCODE 	= 512;
	public final static int TYPE_SYSTEMID 		= 1024;
	public final static int TYPE_ACC 			= 2048;
	public final static int TYPE_OVERHEADPAGING 	= 4096;
	public final static int TYPE_ACTIVITY 		= 8192;
	public final static int TYPE_LINEPARK 		= 16384;
	public final static int TYPE_FEATUREPROFILE 	= 32768;

	public final static int TYPE_REMOTE_EXT_ADD 		= 65536;	
	public final static int TYPE_REMOTE_EXT_DEL 		= 131072;
	public final static int TYPE_REMOTE_EXT_UPD 		= 262144;	

	public final static int TYPE_EXCHANGE_SERVER 		= 524288;


	private CLID	line;
	private int		chgType;
	/**
	 * Read from the stream but only exposed through getIEnable; it does not affect handling here.
	 */
	private int		iEnable;
	
	@Override
	public void handleBody(DataInputStream dis) throws IOException {
		line = new CLID(new Integer(dis.readInt()));
		chgType = dis.readInt();
		iEnable = dis.readInt();
		Utils.i("Event: System Config Changed");
		
		// Favorites are removed before the directory entry, and listeners are told with line info
		// code 2 after both are gone.
		if(chgType == TYPE_LINEREMOVE) {
			MobileApp.instance().getFavoriteManager().deleteExtension(line.getUserId().toString());
			MobileApp.instance().getDirectoryManager().removeExtension(line.getUserId().toString());
			MobileApp.instance().getMsgMonitor().sendLineInfoEvent(2, line);
		}
		else if(chgType == TYPE_ACTIVITY){
			// The configuration refresh runs on its own thread rather than on the thread that
			// called handleBody.
			Thread worker = new Thread(){
				public void run(){
					handleSystemConfigChangeEvent();
				}
				private void handleSystemConfigChangeEvent(){
					IConfigurationManager cm = MobileApp.instance().getConfigurationManager();
					int respId = 0;
					// Each request case sends a system config request with its own code and then
					// waits on the response id that the send returned. Since the thread is only
					// started for TYPE_ACTIVITY, getChgType() there selects the getActivityTable
					// branch.
					switch(getChgType()){
						case SysConfigChgEvent.TYPE_NUMBERPLAN:
							respId =cm.sendCmdGetSysConfig(32);
							cm.waitRspGetNumberPlan(respId);
							break;
						case SysConfigChgEvent.TYPE_OPERATOR:
							respId =cm.sendCmdGetSysConfig(33);
							cm.waitRspGetOperatior(respId);
							break;
						case SysConfigChgEvent.TYPE_MENUNAMES:
							respId =cm.sendCmdGetSysConfig(34);
							cm.waitRspGetAAList(respId);
							break;
						case SysConfigChgEvent.TYPE_ACTIVITY:
							cm.getActivityTable();
							break;
						case SysConfigChgEvent.TYPE_LINEPARK:
							respId =cm.sendCmdGetSysConfig(35);
							cm.waitRspGetLineParkTable(respId);
							break;
						default:
							break;
					}
				}
			};
			worker.start();
		}
	}
	public int getChgType() {
		return chgType;
	}
	public int getIEnable() {
		return iEnable;
	}
	

}
