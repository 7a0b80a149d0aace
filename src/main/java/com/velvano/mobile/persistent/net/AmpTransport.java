package com.velvano.mobile.persistent.net;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.net.base.AmpProcessor;
import com.velvano.mobile.persistent.net.bean.command.AnswerCallCommand;
import com.velvano.mobile.persistent.net.bean.command.DelCallLogCommand;
import com.velvano.mobile.persistent.net.bean.command.DropCallCommand;
import com.velvano.mobile.persistent.net.bean.command.GetCallLogCommand;
import com.velvano.mobile.persistent.net.bean.command.GetExtCfgCommand;
import com.velvano.mobile.persistent.net.bean.command.GetExtListCommand;
import com.velvano.mobile.persistent.net.bean.command.GetServerVersionCommand;
import com.velvano.mobile.persistent.net.bean.command.GetSysCfgCommand;
import com.velvano.mobile.persistent.net.bean.command.HoldCallCommand;
import com.velvano.mobile.persistent.net.bean.command.KeepAliveCommand;
import com.velvano.mobile.persistent.net.bean.command.LogoffCommand;
import com.velvano.mobile.persistent.net.bean.command.LogonCommand;
import com.velvano.mobile.persistent.net.bean.command.MakeCallCommand;
import com.velvano.mobile.persistent.net.bean.command.SetActivityCommand;
import com.velvano.mobile.persistent.net.bean.command.SetFavoritesCommand;
import com.velvano.mobile.persistent.net.bean.command.SimCharCommand;
import com.velvano.mobile.persistent.net.bean.command.ToVmCommand;
import com.velvano.mobile.persistent.net.bean.command.UpdateCallListCommand;
import com.velvano.mobile.persistent.net.bean.command.VMDeleteCommand;
import com.velvano.mobile.persistent.net.bean.command.VMDownloadCommand;
import com.velvano.mobile.persistent.net.bean.command.VMForwardCommand;
import com.velvano.mobile.persistent.net.bean.command.VMGetListCommand;
import com.velvano.mobile.persistent.net.bean.command.VMHeardCommand;
import com.velvano.mobile.persistent.net.bean.command.VMLogoffCommand;
import com.velvano.mobile.persistent.net.bean.command.VMLogonCommand;
import com.velvano.mobile.platform.MobileApp;

/**
 * MaxCS transport: the switch connection and the voicemail connection are both
 * binary "ATGN" connections (AmpProcessor).
 */
public class AmpTransport extends ATransport {
	private AmpProcessor _swProcessor;
	private AmpProcessor _vmProcessor;

	public AmpTransport(MobileApp app) {
		super(app);
	}

	synchronized public IProcessor getSWProcessor() {
		if (_swProcessor == null)
			_swProcessor = new AmpProcessor(app());
		return _swProcessor;
	}

	synchronized public IProcessor getVMProcessor() {
		if (_vmProcessor == null)
			_vmProcessor = new AmpProcessor(app());
		return _vmProcessor;
	}

	public boolean hasCommand(int commandCode) {
		switch (commandCode) {
		case 33: // the directory's "add contacts" asks for 33; here it is the operator number
		case 36:
			return false;
		}
		return newCommand(commandCode) != null;
	}

	public MaxCommand newCommand(int commandCode) {
		switch (commandCode) {
		case 0:
			return new LogonCommand();
		case 1:
			return new LogoffCommand();
		case 2:
			return new GetExtListCommand();
		case 4:
			return new VMGetListCommand();
		case 5:
			return new VMDownloadCommand();
		case 6:
		case 32:
		case 33:
		case 34:
		case 35:
		case 44:
			return new GetSysCfgCommand(commandCode);
		case 7:
			return new SetActivityCommand();
		case 8:
		case 10:
		case 12:
		case 14:
			return new GetExtCfgCommand(commandCode);
		case 16:
			return new MakeCallCommand();
		case 19:
			return new ToVmCommand();
		case 20:
			return new DropCallCommand();
		case 21:
			return new AnswerCallCommand();
		case 22:
			return new HoldCallCommand();
		case 23:
			return new SimCharCommand();
		case 24:
			return new UpdateCallListCommand();
		case 26:
			return new VMLogonCommand();
		case 27:
			return new VMLogoffCommand();
		case 29:
			return new VMDeleteCommand();
		case 31:
			return new SetFavoritesCommand();
		case 37:
			return new VMForwardCommand();
		case 40:
			return new GetCallLogCommand();
		case 41:
			return new VMHeardCommand();
		case 42:
			return new DelCallLogCommand();
		case 100:
			return new KeepAliveCommand();
		case 1000:
			return new GetServerVersionCommand(1000);
		}
		return null;
	}
}
