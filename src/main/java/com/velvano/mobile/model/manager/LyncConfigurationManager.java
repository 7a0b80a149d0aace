/*
 * Keeps a local SysConfiguration and user configuration and exchanges settings with the server
 * through commands built by app().transport() and sent by app().processor(). saveExtConfig,
 * setIMAutoAnswer and syncExtensionConfig block on waitForResponse and only log the outcome;
 * setPresence and setSocialText send asynchronously and return at once. The constructor fills
 * ActivityTable from the presence table, and several base-class hooks do nothing here.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.bean.LyncUserConfiguration;
import com.velvano.mobile.persistent.mobility.bean.Presence;
import com.velvano.mobile.persistent.mobility.command.SetArgs4IMCommand;
import com.velvano.mobile.persistent.mobility.command.SetPresenceCommand;
import com.velvano.mobile.persistent.mobility.command.SetUserSettingsCommand;
import com.velvano.mobile.persistent.mobility.command.UserSettingsCommand;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener;
import com.velvano.mobile.persistent.mobility.response.UserSettingsResponse;
import com.velvano.mobile.platform.MobileApp;

public class LyncConfigurationManager extends AConfigurationManager { 
    /**
     * Activity index set only by setActivity; setPresence compares its presence code with the
     * requested one to skip sending an unchanged presence.
     */
    private int _presence = 0;
    private LyncUserConfiguration _userConfiguration = null;
    public LyncConfigurationManager(MobileApp app) {
        super(app);
        sysCfg = new SysConfiguration();
        _userConfiguration= new LyncUserConfiguration();
        getActivityTable();
    }

    @Override
    public void setActivity(int index) {
        _presence = index;
    }

    @Override
    public SysConfiguration getSysConfig() {
        return sysCfg;
    }

    @Override
    public Object getExtConfig() {
        return _userConfiguration;
    }
    
    @Override
    public void saveExtConfig(Object cfg) {
    	// Only the routing of the new configuration is sent, and _userConfiguration is not
    	// replaced, so getExtConfig keeps returning the old object until syncExtensionConfig
    	// succeeds. Success is also logged through Utils.e.
    	LyncUserConfiguration newConfiguration = (LyncUserConfiguration)cfg;
    	SetUserSettingsCommand setUserSettingsCommand =(SetUserSettingsCommand) app().transport().newCommand(
            71);
    	setUserSettingsCommand.setData(((LyncUserConfiguration)newConfiguration).getRouting());
    	
    	int respId = app().processor().send(setUserSettingsCommand);
    	IMaxResponse resp = (IMaxResponse)app().processor().waitForResponse(respId);
    	if (resp == null){
    		Utils.e("Send SetUserSettingsCommand failed!", null);
    	}
    	else if (!resp.isResponseOK()) {
    		Utils.e("SetUserSettingsCommand failed: " + resp.getResponseCode(), null);   	
    	}
    	else
    		Utils.e("SetUserSettingsCommand successful: " + resp.getResponseCode(), null);   	
    }

    public void setPresence(String presenceCode) {
        // Skips sending when disconnected, when the code is null, or when it equals, ignoring
        // case, the code for the current activity index; _presence itself is not updated here.
        if (!app().getLogonHelper().isConnected()||presenceCode==null
        		||presenceCode.equalsIgnoreCase(PresenceUpdateListener.PresenceInfo.getPresence(_presence)))
        {
            return;
        }
        
        SetPresenceCommand command = (SetPresenceCommand)app().transport().newCommand(
                206);      
        command.setData(presenceCode);  
        app().processor().sendAsynCmd(command);
    }
        
	public void setSocialText(String socialText) {
		
         // Only connectivity is checked; the text is sent as given.
         if (!app().getLogonHelper().isConnected())
        {
            return;
        }
        
        SetPresenceCommand command = (SetPresenceCommand)app().transport().newCommand(
                206);      
        command.setSocialData(socialText);  
        app().processor().sendAsynCmd(command);
		
	}
    
    @Override
    public void getActivityTable() {
        // The count is set before the entries are filled; a null table leaves ActivityTable
        // untouched.
        ActivityTable.Activity[] activityTable = Presence.getPresenceTable();
        if (activityTable != null) {
            ActivityTable.setActivityCount(activityTable.length);
            for (int i=0; i<activityTable.length; i++) {
                ActivityTable.setActivity(i, activityTable[i]);
            }
        }
    }

    @Override
    public void setIMAutoAnswer(boolean isAutoAnswered) 
    {
		// The local IMManager flag changes before the command is sent and stays changed whatever
		// the server replies; the value travels as the string "true" or "false".
		MobileApp.instance().getIMManager().setIMAutoAnswerFlag(isAutoAnswered);
		String imAutoAnswerStr;
		if(isAutoAnswered)
			imAutoAnswerStr = "true";
		else
			imAutoAnswerStr = "false";
			
		SetArgs4IMCommand command = (SetArgs4IMCommand) app().transport().newCommand(
	            208);
	    command.setData(imAutoAnswerStr);
	    int responseId = app().processor().send(command);
		IMaxResponse response = (IMaxResponse) app().processor().waitForResponse(responseId);
		if (response == null)
		{
			Utils.e("Send SetArgs4IMCommand failed!", null);
		}
		else if (!response.isResponseOK()) 
		{
			Utils.e("SetArgs4IMCommand response Code: " + response.getResponseCode(), null);
	 	} else 
	 	{
	 		System.out.println("SetArgs4IMCommand response Okay after set imAutoAnswerStr to"
	 				+imAutoAnswerStr);
	 		
	 	}
   }
    
    @Override
    public void syncSystemConfig() {
    }

    @Override
    public void syncExtensionConfig() {
        // A missing response keeps the current configuration; a failing response clears only its
        // routing; a successful one replaces the whole object with the response's value, so
        // references obtained earlier from getExtConfig no longer reflect it.
        UserSettingsCommand command = (UserSettingsCommand) app().transport().newCommand(
            70);
        int responseId = app().processor().send(command);

        IMaxResponse response = (IMaxResponse)app().processor().waitForResponse(responseId);
        if (response == null)
        {
        	Utils.e("Send UserSettingsCommand failed!", null);
        }else if (!response.isResponseOK()) 
         {
        	 _userConfiguration.setRouting(null);
             Utils.e("UserSettingsCommand response Code: " + response.getResponseCode(), null);
        }else{
        	UserSettingsResponse resp=(UserSettingsResponse)response;
        	if(resp!=null)
        		_userConfiguration=resp.getValue();
        }
    }

    @Override
    public void waitRspGetNumberPlan(int respId) {

    }

    @Override
    public void waitRspGetLineParkTable(int respId) {
       
    }

    @Override
    public void waitRspGetAAList(int respId) {

    }

    @Override
    public void waitRspGetOperatior(int respId) {
    	
    }

    @Override
    protected int sendCmdGetExtConfig(int cmdId, int myExt) {   
        // Returns -1 without sending any command.
        return -1;
    }
}
