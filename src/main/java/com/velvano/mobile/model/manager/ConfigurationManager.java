/*
 * Keeps local caches of extension settings and system settings in step with the server. The sync
 * methods send every get request first and then block on each response in the same order, copying
 * any returned values into the caches. A response id of zero or less means no request went out, so
 * the matching wait is skipped. saveExtConfig compares an edited configuration with the cached
 * one, group by group, and for each changed group updates the cache and then sends an asynchronous
 * set command.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.ExtConfiguration;
import com.velvano.mobile.model.bean.RingDownAction;
import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.persistent.net.bean.command.GetExtCfgCommand;
import com.velvano.mobile.persistent.net.bean.command.SetActivityCommand;
import com.velvano.mobile.persistent.net.bean.command.SetBusyCommand;
import com.velvano.mobile.persistent.net.bean.command.SetFwdDndCommand;
import com.velvano.mobile.persistent.net.bean.command.SetRnaCommand;
import com.velvano.mobile.persistent.net.bean.response.BusyResponse;
import com.velvano.mobile.persistent.net.bean.response.CountryDialResponse;
import com.velvano.mobile.persistent.net.bean.response.FwdDndResponse;
import com.velvano.mobile.persistent.net.bean.response.MsgNotificationResponse;
import com.velvano.mobile.persistent.net.bean.response.OperatorNumberResponse;
import com.velvano.mobile.persistent.net.bean.response.RnaResponse;
import com.velvano.mobile.platform.MobileApp;

public class ConfigurationManager extends AConfigurationManager {
	/**
	 * extension configuration.
	 */
	protected ExtConfiguration	extCfg;

	public ConfigurationManager(MobileApp app) {
		super(app);
		// Both caches start empty here, so the getters and the wait methods have objects to read
		// and write before any sync has run.
		extCfg = new ExtConfiguration();
		sysCfg = new SysConfiguration();
	}

	@Override
	public Object getExtConfig() {
		return extCfg;
	}
	
	@Override
	public SysConfiguration getSysConfig() {
		return sysCfg;
	}

	@Override
	public void setActivity(int activity) {
		extCfg.setActivity(activity);
	}


	@Override
	public void syncSystemConfig() {
		// 34: auto attendant list, 35: line park table, 32: number plan, 33: operator number
		int resp1 = sendCmdGetSysConfig(34);
		int resp2 = sendCmdGetSysConfig(35);
		int resp3 = sendCmdGetSysConfig(32);
		int resp4 = sendCmdGetSysConfig(33);
		waitRspGetAAList(resp1);
		waitRspGetLineParkTable(resp2);
		waitRspGetNumberPlan(resp3);
		waitRspGetOperatior(resp4);
		
		if(app().getLogonHelper().compareServerVersion("6.5.1.400") > 0) {
			// 44: country dial
			int resp5 = sendCmdGetSysConfig(44);
			waitRspGetCountryDial(resp5);
		}
		 
		// The flag is set even if some responses were null, because each wait method ignores a
		// null response and leaves the cached value unchanged.
		bSysCfgDownload = true;
	}

	@Override
	protected int sendCmdGetExtConfig(int cmdId, int ext) {
		// Stays 0 when newCommand gives no command, which the wait methods treat as nothing to
		// wait for.
		int responseId = 0;
		GetExtCfgCommand cmd = (GetExtCfgCommand)app().transport()
			.newCommand(cmdId);
		if(cmd != null) {
			cmd.setMyExtNumber(ext);
			responseId = app().processor().send(cmd);
		}
		return responseId;
	}

	@Override
	public void syncExtensionConfig() {
		// 8: fwd/dnd, 10: busy, 12: RNA, 14: message notification
		int myExt = app().myExt().getExtNumber();
		// Same send-all-then-wait pattern as syncSystemConfig, each request tagged with this
		// phone's own extension number.
		int resp1 = sendCmdGetExtConfig(8, myExt);
		int resp2 = sendCmdGetExtConfig(10, myExt);
		int resp3 = sendCmdGetExtConfig(12, myExt);
		int resp4 = sendCmdGetExtConfig(14, myExt);
		waitRspGetFwdDnd(resp1);
		waitRspGetBusy(resp2);
		waitRspGetRNA(resp3);
		waitRspGetMsgNotify(resp4);
	}

	@Override
	public void setIMAutoAnswer(boolean autoAnswerFlagStr){
		System.out.println("Do nothing now for SetArgs4IMCommand");
	}	
	
	@Override
	public void saveExtConfig(Object configObj) {
		ExtConfiguration configToSave = (ExtConfiguration)configObj;
		/*
		 * save activity.
		 */
		if(extCfg.isActivityChanged(configToSave.getActivity())) {
			// update local cache.
			extCfg.setActivity(configToSave.getActivity());
			SetActivityCommand cmd = (SetActivityCommand)
				app().transport().newCommand(7);
			if(cmd != null) {
				// save in server
				cmd.setActivity(extCfg.getActivity());
				// Sent without waiting for a reply, so the local cache already holds the new
				// activity whatever the server answers.
				app().processor().sendAsynCmd(cmd);
			}
		}
		
		/*
		 * save CFwd.
		 */
		if(extCfg.isFwddndChanged(configToSave.getFeatureFlag(), configToSave.getFwdAction())) {
			RingDownAction ringdown = configToSave.getFwdAction();
			// saved in local memory
			extCfg.setFeatureFlag(configToSave.getFeatureFlag());
			// The cache is updated first and the command is then built from the cached values, so
			// server and cache receive the same data.
			extCfg.setFwdRingDownTaget(ringdown.getAction(), ringdown.getDestID(), ringdown.getDestNumber());
			// save in server 
			app().processor().sendAsynCmd(
				new SetFwdDndCommand(extCfg.getFeatureFlag(), extCfg.getFwdAction()));
		}
		
		/*
		 * save CWaiting.
		 */
		if(extCfg.isBusyChanged(configToSave.getCallWaitType(), configToSave.getBusyAction())) {
			RingDownAction ringdown = configToSave.getBusyAction();
			extCfg.setCallWaitingType(configToSave.getCallWaitType());
			extCfg.setBusyHandling(ringdown.getAction(), ringdown.getDestID(), ringdown.getDestNumber());
			app().processor().sendAsynCmd(
				new SetBusyCommand(extCfg.getCallWaitType(), extCfg.getBusyAction()));
		}

		/*
		 * save RNA.
		 */
		final int bRNAEnable = (configToSave.bRNAEnable()) ? 1 : 0;
		if(extCfg.isRnaChanged((byte)bRNAEnable, configToSave.getRnaAction())) {
			RingDownAction ringdown = configToSave.getRnaAction();
			extCfg.setRNAHandling(configToSave.bRNAEnable(), ringdown.getAction(), ringdown.getDestID(), ringdown.getDestNumber());
			app().processor().sendAsynCmd(
				new SetRnaCommand(extCfg.bRNAEnable(), extCfg.getRnaAction()));

		}
	}

	@Override
	public void waitRspGetAAList(int rspId) {
		// A non-positive id means the request was never sent; the response is only awaited here,
		// not read.
		if(rspId > 0) {
			app().processor().waitForResponse(rspId);
		}
	}

	@Override
	public void waitRspGetLineParkTable(int rspId) {
		if(rspId > 0) {
			app().processor().waitForResponse(rspId);
		}
	}

	@Override
	public void waitRspGetNumberPlan(int rspId) {
		if(rspId > 0) {
			app().processor().waitForResponse(rspId);
		}
	}

	@Override
	public void waitRspGetOperatior(int rspId) {
		if(rspId > 0) {
			OperatorNumberResponse rsp = (OperatorNumberResponse)app().processor().waitForResponse(rspId);
			// A null response leaves the cached operator number as it was.
			if(rsp != null){
				sysCfg.setOperatorNumber(rsp.getOperatorNumber());
			}
		}
	}	

	public void waitRspGetCountryDial(int rspId) {
		if(rspId > 0) {
			CountryDialResponse rsp = (CountryDialResponse)app().processor().waitForResponse(rspId);
			if(rsp != null){
				sysCfg.setCountryDial(rsp.getCountryIndex(), rsp.getCountryCode(),
						rsp.getAreaCode(), rsp.getDomesticCode(), rsp.getInternationalCode());
			}
		}
	}
	
	private void waitRspGetFwdDnd(int rspId) {
		if(rspId > 0) {
			FwdDndResponse rsp = (FwdDndResponse)app().processor().waitForResponse(rspId);
			if(rsp != null) {
				extCfg.setFeatureFlag(rsp.getFeatureFlag());
				extCfg.setFwdRingDownTaget(rsp.getRingDownAction(), rsp.getDestID(), rsp.getDestNumber());
			}
		}
	}
	
	private void waitRspGetBusy(int rspId) {
		if(rspId > 0) {
			BusyResponse rsp = (BusyResponse)app().processor().waitForResponse(rspId);
			if(rsp != null) {
				extCfg.setCallWaitingType(rsp.getWaitType());
				extCfg.setBusyHandling(rsp.getAction(), rsp.getDestID(), rsp.getDestNum());
			}
		}
	}

	private void waitRspGetRNA(int rspId) {
		if(rspId > 0) {
			RnaResponse rsp = (RnaResponse)app().processor().waitForResponse(rspId);
			if(rsp != null) {
				// The server sends the enable state as a number; any nonzero value counts as
				// enabled.
				extCfg.setRNAHandling((rsp.getEnable() != 0), rsp.getAction(), rsp.getDestID(), rsp.getDestNum());
			}
		}
	}
	
	private void waitRspGetMsgNotify(int rspId) {
		if(rspId > 0) {
			// Waits up to 30000 ms, an explicit limit, unlike the other extension waits that use
			// the default call.
			MsgNotificationResponse rsp = (MsgNotificationResponse)app().processor().waitForResponse(rspId, 30000L);	//wait MWI_INFO
			if(rsp != null) {
				extCfg.setMsgNotification(rsp.getMsgNotify());
			}
		}
	}

}
