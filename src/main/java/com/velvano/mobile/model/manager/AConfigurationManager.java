package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.persistent.net.bean.command.GetSysCfgCommand;
import com.velvano.mobile.persistent.net.bean.response.ActivityTableResponse;
import com.velvano.mobile.platform.MobileApp;

public abstract class AConfigurationManager implements IConfigurationManager{
	private MobileApp mbapp;
	protected SysConfiguration sysCfg;
	protected boolean bSysCfgDownload;
	
	public AConfigurationManager(MobileApp app){
		mbapp = app;
		bSysCfgDownload = false;
	}
	protected MobileApp app(){return mbapp;}
	
	public boolean isSysConfigDownload(){return bSysCfgDownload;}
	
	/**
	 * 
	 * @param cmdId  the command id to send
	 * @return  the command sequence(request Id), or 0 if no command was created
	 */
	@Override
	public int sendCmdGetSysConfig(int cmdId){
		// newCommand may return null. Then 0 is returned and nothing is sent.
		GetSysCfgCommand command = (GetSysCfgCommand)app().transport().newCommand(cmdId);
		return (command == null)?0:app().processor().send(command);
	}

	@Override
	public void getActivityTable() {
		int respId = this.sendCmdGetSysConfig(6);
		if(respId > 0){
			 // Waits for the reply. A null response or activity array leaves the table unchanged.
			 ActivityTableResponse response = (ActivityTableResponse)app().processor().waitForResponse(respId);
			 if(response != null){
				ActivityTable.Activity[] activityTable = response.getActivities();
				//store activities in the static table in ActivityTable class
				if(activityTable != null)
				{
					// The count is the full array length, but at most the first nine entries
					// (indexes 0 to 8) are copied.
					ActivityTable.setActivityCount(activityTable.length); 
					for (int i=0; i<=8 && i<activityTable.length; i++)
						ActivityTable.setActivity(i, activityTable[i]);
				}//if actTable
			}//if response
		}//if respID
	}
	
	
	
	protected abstract int sendCmdGetExtConfig(int cmdCode, int num_pos);
}
