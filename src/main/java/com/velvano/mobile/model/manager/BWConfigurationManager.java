/*
 * Keeps a local copy of the extension's call-handling settings and keeps it in step with the
 * server through numbered transport commands. syncExtensionConfig fills the copy by sending seven
 * get commands and then waiting on each reply in turn. saveExtConfig pushes edits by comparing
 * each settings group with the copy and sending a set command only for groups that differ, plus
 * one command carrying all four CommPilot profiles on every call. Commands are built with
 * app().transport().newCommand and sent through app().processor().
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.persistent.broadworks.bean.BWExtConfiguration;
import com.velvano.mobile.persistent.broadworks.xsi.command.GetExtCfgCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetActivityCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetBusyCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetCfaCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetCnrCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetCommPilotCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetDndCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetRnaCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetWaitCommand;
import com.velvano.mobile.persistent.broadworks.xsi.response.BusyResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CallWaitResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CfaResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CnrResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.CommPilotResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.DndResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.RnaResponse;
import com.velvano.mobile.platform.MobileApp;

public class BWConfigurationManager extends AConfigurationManager {

	/**
	 * Local cache of extension settings, written by setActivity, saveExtConfig and the waitRsp
	 * methods, and handed out as-is by getExtConfig.
	 */
	protected BWExtConfiguration extCfg = new BWExtConfiguration();

	public BWConfigurationManager(MobileApp app) {
		super(app);
		this.sysCfg = new SysConfiguration();
	}

	@Override
	public void setActivity(int activity) {
		// Changes only the cache; unlike saveExtConfig, no command is sent here.
		this.extCfg.setActivity(activity);
	}

	@Override
	public void syncSystemConfig() {

	}

	@Override
	public SysConfiguration getSysConfig() {
		return this.sysCfg;
	}

	@Override
	public Object getExtConfig() {
		return this.extCfg;
	}

	@Override
	public void saveExtConfig(Object config) {
		// The argument must be a BWExtConfiguration or this cast throws ClassCastException. Each
		// block below runs in the same order: compare with the cache, copy the new values into the
		// cache, then fill the command from the cache, so the server is sent exactly what is now
		// cached.
		BWExtConfiguration bwExtConfig = (BWExtConfiguration) config;

		// Example: if the activity is unchanged, nothing is sent; if it differs, the cache takes
		// the new value and the command is queued with sendAsynCmd, with no wait for a reply.
		if (this.extCfg.isActivityChanged(bwExtConfig.getActivity())) {
			this.extCfg.setActivity(bwExtConfig.getActivity());
			SetActivityCommand cmd = (SetActivityCommand) app().transport()
					.newCommand(7);
			// When newCommand returns null the send is skipped, but the cache already holds the
			// new value from the line above.
			if (cmd != null) {
				cmd.setActivity(this.extCfg.getActivity());
				this.app().processor().sendAsynCmd(cmd);
			}
		}

		if (this.extCfg.isWaitChanged(bwExtConfig.isWaitActived())) {
			this.extCfg.setWaitConfig(bwExtConfig.isWaitActived());
			SetWaitCommand cmd = (SetWaitCommand) app().transport().newCommand(
					68);
			if (cmd != null) {
				cmd.setData(this.extCfg.isWaitActived());
				this.app().processor().sendAsynCmd(cmd);
			}
		}

		// A change in either the active flag or the ring-splash flag counts as a change, and both
		// are sent together.
		if (this.extCfg.isDndChanged(bwExtConfig.isDndActived(),
				bwExtConfig.isDndRingSplash())) {
			this.extCfg.setDndConfig(bwExtConfig.isDndActived(),
					bwExtConfig.isDndRingSplash());
			SetDndCommand cmd = (SetDndCommand) app().transport().newCommand(
					62);
			if (cmd != null) {
				cmd.setData(this.extCfg.isDndActived(),
						this.extCfg.isDndRingSplash());
				this.app().processor().sendAsynCmd(cmd);
			}
		}

		// Forwarding groups compare all of their fields at once: a new forward-to number alone is
		// enough to resend the whole group.
		if (this.extCfg.isCfaChanged(bwExtConfig.isCfaActived(),
				bwExtConfig.getCfaFwdToNum(), bwExtConfig.isCfaRingSplash())) {
			this.extCfg.setCfaConfig(bwExtConfig.isCfaActived(),
					bwExtConfig.getCfaFwdToNum(), bwExtConfig.isCfaRingSplash());
			SetCfaCommand cmd = (SetCfaCommand) app().transport().newCommand(
					64);
			if (cmd != null) {
				cmd.setData(this.extCfg.isCfaActived(),
						this.extCfg.getCfaFwdToNum(),
						this.extCfg.isCfaRingSplash());
				this.app().processor().sendAsynCmd(cmd);
			}
		}

		if (this.extCfg.isRnaChanged(bwExtConfig.isRnaActived(),
				bwExtConfig.getRnaFwdToNum(), bwExtConfig.getRnaNumRings())) {
			this.extCfg.setRnaConfig(bwExtConfig.isRnaActived(),
					bwExtConfig.getRnaFwdToNum(), bwExtConfig.getRnaNumRings());
			SetRnaCommand cmd = (SetRnaCommand) app().transport().newCommand(
					13);
			if (cmd != null) {
				cmd.setData(this.extCfg.isRnaActived(),
						this.extCfg.getRnaFwdToNum(),
						this.extCfg.getRnaNumRings());
				this.app().processor().sendAsynCmd(cmd);
			}
		}

		if (this.extCfg.isBusyChanged(bwExtConfig.isBusyActived(),
				bwExtConfig.getBusyFwdToNum())) {
			this.extCfg.setBusyConfig(bwExtConfig.isBusyActived(),
					bwExtConfig.getBusyFwdToNum());
			SetBusyCommand cmd = (SetBusyCommand) app().transport().newCommand(
					11);
			if (cmd != null) {
				cmd.setData(this.extCfg.isBusyActived(),
						this.extCfg.getBusyFwdToNum());
				this.app().processor().sendAsynCmd(cmd);
			}
		}

		if (this.extCfg.isCnrChanged(bwExtConfig.isCnrActived(),
				bwExtConfig.getCnrFwdToNum())) {
			this.extCfg.setCnrConfig(bwExtConfig.isCnrActived(),
					bwExtConfig.getCnrFwdToNum());
			SetCnrCommand cmd = (SetCnrCommand) app().transport().newCommand(
					66);
			if (cmd != null) {
				cmd.setData(this.extCfg.isCnrActived(),
						this.extCfg.getCnrFwdToNum());
				this.app().processor().sendAsynCmd(cmd);
			}
		}

		// The four CommPilot profiles are copied and sent on every save, with no change check,
		// unlike the groups above.
		this.extCfg.setInOfficeConfig(bwExtConfig.getInOfficeConfig());
		this.extCfg.setOutOfOfficeConfig(bwExtConfig.getOutOfOfficeConfig());
		this.extCfg.setBusyConfig(bwExtConfig.getBusyConfig());
		this.extCfg.setUnavailableConfig(bwExtConfig.getUnavailableConfig());

		SetCommPilotCommand cmd = (SetCommPilotCommand) app().transport()
				.newCommand(70);
		if (cmd != null) {
			cmd.setData(this.extCfg.getInOfficeConfig(),
					this.extCfg.getOutOfOfficeConfig(),
					this.extCfg.getBusyConfig(),
					this.extCfg.getUnavailableConfig());
			this.app().processor().sendAsynCmd(cmd);
		}
	}

	/**
	 * Returns the transaction id from the processor's send, or 0 when no command could be built;
	 * each waitRsp method treats any id not above 0 as nothing to wait for.
	 */
	protected int sendCmdGetExtConfig(int cmdId, int extNum) {
		GetExtCfgCommand command = (GetExtCfgCommand) this.app().transport()
					.newCommand(cmdId);
		return (command == null ? 0 : this.app().processor().send(command));
	}

	@Override
	public void syncExtensionConfig() {
		// All seven requests are sent before any reply is awaited; the waits then run in a fixed
		// order, each on its own transaction id.
		int extNum = app().myExt().getExtNumber();
		int transId01 = sendCmdGetExtConfig(67, extNum);
		int transId02 = sendCmdGetExtConfig(61, extNum);
		int transId03 = sendCmdGetExtConfig(63, extNum);
		int transId04 = sendCmdGetExtConfig(10, extNum);
		int transId05 = sendCmdGetExtConfig(12, extNum);
		int transId06 = sendCmdGetExtConfig(65, extNum);
		int transId07 = sendCmdGetExtConfig(69, extNum);

		// Each waitRsp method overwrites its group in the cache only on a non-null reply, so a
		// missing reply leaves the earlier values in place.
		waitRspGetWait(transId01);
		waitRspGetDnd(transId02);
		waitRspGetCfa(transId03);
		waitRspGetBusy(transId04);
		waitRspGetRna(transId05);
		waitRspGetCnr(transId06);
		waitRspGetCommPilot(transId07);
	}

	@Override
	public void setIMAutoAnswer(boolean autoAnswer) {
		System.out.println("Do nothing now  for SetArgs4IMCommand");
	}

	private void waitRspGetCommPilot(int transId) {
		if (transId > 0) {
			// The cast assumes the reply for this transaction is a CommPilotResponse; the same
			// holds for each typed cast in the methods below.
			CommPilotResponse cmd = (CommPilotResponse) this.app().processor()
					.waitForResponse(transId);
			if (cmd != null) {
				this.extCfg.setInOfficeConfig(cmd.getInOfficeConfig());
				this.extCfg.setOutOfOfficeConfig(cmd.getOutOfOfficeConfig());
				this.extCfg.setBusyConfig(cmd.getBusyConfig());
				this.extCfg.setUnavailableConfig(cmd.getUnavailableConfig());
			}
		}
	}

	private void waitRspGetWait(int transId) {
		if (transId > 0) {
			CallWaitResponse cmd = (CallWaitResponse) this.app().processor()
					.waitForResponse(transId);
			if (cmd != null) {
				this.extCfg.setWaitConfig(cmd.actived());
			}
		}
	}

	private void waitRspGetDnd(int transId) {
		if (transId > 0) {
			DndResponse cmd = (DndResponse) this.app().processor()
					.waitForResponse(transId);
			if (cmd != null) {
				this.extCfg.setDndConfig(cmd.actived(), cmd.ringSplash());
			}
		}
	}

	private void waitRspGetCfa(int transId) {
		if (transId > 0) {
			CfaResponse cmd = (CfaResponse) this.app().processor()
					.waitForResponse(transId);
			if (cmd != null) {
				this.extCfg.setCfaConfig(cmd.actived(), cmd.fwdToNum(),
						cmd.ringSplash());
			}
		}
	}

	private void waitRspGetBusy(int transId) {
		if (transId > 0) {
			BusyResponse cmd = (BusyResponse) this.app().processor()
					.waitForResponse(transId);
			if (cmd != null) {
				// The two-argument setBusyConfig stores the busy-forward state, apart from the
				// one-argument overload used for the CommPilot busy profile.
				this.extCfg.setBusyConfig(cmd.actived(), cmd.fwdToNum());
			}
		}
	}

	private void waitRspGetRna(int transId) {
		if (transId > 0) {
			RnaResponse cmd = (RnaResponse) this.app().processor()
					.waitForResponse(transId);
			if (cmd != null) {
				this.extCfg.setRnaConfig(cmd.actived(), cmd.fwdToNum(),
						cmd.numRings());
			}
		}
	}

	private void waitRspGetCnr(int transId) {
		if (transId > 0) {
			CnrResponse cmd = (CnrResponse) this.app().processor()
					.waitForResponse(transId);
			if (cmd != null) {
				this.extCfg.setCnrConfig(cmd.actived(), cmd.fwdToNum());
			}
		}
	}

	@Override
	public void waitRspGetAAList(int transId) {

	}

	@Override
	public void waitRspGetLineParkTable(int transId) {

	}

	@Override
	public void waitRspGetNumberPlan(int transId) {

	}

	@Override
	public void waitRspGetOperatior(int transId) {

	}

}
