/*
 * Maps integer command codes to command objects for this transport. hasCommand answers whether a
 * code is handled, and newCommand builds a fresh MaxCommand for it or returns null for any other
 * code. Seven codes (4, 5, 26, 27, 29, REMOVE_FAVORITES and 41) are handed to a lazily created
 * AVMTransport. That same transport also supplies the voicemail processor, so both share one
 * instance. The software processor is created on first request and cached, and code 1000 reads its
 * version, so getSWProcessor must run before that command is built.
 */
package com.velvano.mobile.persistent.mobility;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.aws.vmp.AVMTransport;
import com.velvano.mobile.persistent.mobility.command.AddToConferenceCommand;
import com.velvano.mobile.persistent.mobility.command.AddToDirectoryCommand;
import com.velvano.mobile.persistent.mobility.command.AddToFavoritesCommand;
import com.velvano.mobile.persistent.mobility.command.AnswerCallCommand;
import com.velvano.mobile.persistent.mobility.command.ConferenceCommand;
import com.velvano.mobile.persistent.mobility.command.GetCallsCommand;
import com.velvano.mobile.persistent.mobility.command.GetPresenceCommand;
import com.velvano.mobile.persistent.mobility.command.GetServerVersionCommand;
import com.velvano.mobile.persistent.mobility.command.HoldCallCommand;
import com.velvano.mobile.persistent.mobility.command.KeepAliveCommand;
import com.velvano.mobile.persistent.mobility.command.ListCallLogsCommand;
import com.velvano.mobile.persistent.mobility.command.ListDirectoryCommand;
import com.velvano.mobile.persistent.mobility.command.MakeCallCommand;
import com.velvano.mobile.persistent.mobility.command.MatchUsersCommand;
import com.velvano.mobile.persistent.mobility.command.RegisterCommand;
import com.velvano.mobile.persistent.mobility.command.RejectCallCommand;
import com.velvano.mobile.persistent.mobility.command.ReleaseCallCommand;
import com.velvano.mobile.persistent.mobility.command.RemoveDirectoryCommand;
import com.velvano.mobile.persistent.mobility.command.RemoveFromConferenceCommand;
import com.velvano.mobile.persistent.mobility.command.SendDTMFCommand;
import com.velvano.mobile.persistent.mobility.command.SendIMCommand;
import com.velvano.mobile.persistent.mobility.command.SetArgs4IMCommand;
import com.velvano.mobile.persistent.mobility.command.SetPresenceCommand;
import com.velvano.mobile.persistent.mobility.command.SetUserSettingsCommand;
import com.velvano.mobile.persistent.mobility.command.StartMonitorCommand;
import com.velvano.mobile.persistent.mobility.command.StopMonitorCommand;
import com.velvano.mobile.persistent.mobility.command.TransferCommand;
import com.velvano.mobile.persistent.mobility.command.UnregisterCommand;
import com.velvano.mobile.persistent.mobility.command.UserSettingsCommand;
import com.velvano.mobile.persistent.mobility.command.VmTransferCommand;
import com.velvano.mobile.platform.MobileApp;

public class AMPTransport extends ATransport
{
	/**
	 * Created on the first getSWProcessor call and reused after that; newCommand reads this field
	 * directly rather than through the getter.
	 */
	private AMPProcessor _swProcessor;
	
	/**
	 * The single voicemail transport, created on demand by getVMTransport and shared by
	 * getVMProcessor and the delegated codes in newCommand.
	 */
	private AVMTransport _vmTransport;
	/**
	 * Taken once from the voicemail transport, so repeated getVMProcessor calls return the same
	 * processor.
	 */
	private IProcessor _vmProcessor;

	public AMPTransport(MobileApp app)
	{
		super(app);
	}

	/**
	 * Builds the processor with this transport as its owner on first use and returns that same
	 * object on every later call.
	 */
	@Override
	public IProcessor getSWProcessor()
	{
		if (_swProcessor == null)
			_swProcessor = new AMPProcessor(this);
		
		return _swProcessor;
	}

	/**
	 * Obtained once from the shared voicemail transport, which getVMTransport creates here if
	 * needed.
	 */
	@Override
	public IProcessor getVMProcessor()
	{
		if (_vmProcessor == null)
			_vmProcessor = getVMTransport().getVMProcessor();
		
		return _vmProcessor;
	}
	
	/**
	 * Lazily builds the voicemail transport with the same app this transport was constructed with.
	 */
	private AVMTransport getVMTransport()
	{
		if (_vmTransport == null)
			_vmTransport = new AVMTransport(app());

		return _vmTransport;
	}

	/**
	 * Accepts exactly the codes that newCommand has a case for, including those passed on to the
	 * voicemail transport. A code added to one switch must also be added to the other, or
	 * newCommand returns null for a code reported as supported.
	 */
	@Override
	public boolean hasCommand(int commandCode)
	{
		switch (commandCode)
		{
		case 0: //连接
		case 1: //连接
		case 2: //联系人
		case 4:
		case 5:
		case 16: //呼叫
		case 17: //转接
		case 19: //语音邮件转接
		case 20: //挂机
		case 21: //接听
		case 22: //保持
		case 23: //发送数字
		case 24: //呼叫
		case 26:
		case 27:
		case 29:
		case CommandCode.ADD_TO_DIRECTORY: //联系人
		case CommandCode.REMOVE_DIRECTORY: //联系人
		case CommandCode.ADD_TO_FAVORITES: //收藏
		case CommandCode.REMOVE_FAVORITES: //删除收藏
		case CommandCode.LIST_CALLLOGS: //通话日志
		case 41:
		case 43: //会议
		case 69: //拒绝
		case CommandCode.GET_ARGS: //用户设置
		case CommandCode.SET_ARGS: //用户设置
		case CommandCode.SEND_IM: //即时消息
		case 100: //发送KEEP_ALIVE
		case CommandCode.ADD_TO_CONFERENCE:
		case CommandCode.REMOVE_FROM_CONFERENCE:
		case CommandCode.START_MONITOR:
		case CommandCode.STOP_MONITOR:
		case CommandCode.MATCH_USERS: //查找用户
		case CommandCode.SET_PRESENCE: //设置状态
		case CommandCode.GET_PRESENCE: //获得状态
		case CommandCode.SET_IM_AutoAnswer:
		case 1000: //连接
			return true;
		}
		return false;
	}

	/**
	 * Returns a new command on each call. A code with no case leaves command null, and the
	 * delegated codes return whatever the voicemail transport builds for them.
	 */
	@Override
	public MaxCommand newCommand(int commandCode)
	{
		MaxCommand command = null;

		switch (commandCode)
		{
		case 0: //连接
			command = new RegisterCommand();
			break;
		case 1: //连接
			command = new UnregisterCommand();
			break;
		case 2: //联系人
			command = new ListDirectoryCommand();
			break;
		case CommandCode.ADD_TO_FAVORITES: //添加收藏
			command = new AddToFavoritesCommand();
			break;
		case CommandCode.ADD_TO_DIRECTORY: //添加联系人
			command = new AddToDirectoryCommand();
			break;
		case CommandCode.REMOVE_DIRECTORY: //删除联系人
			command = new RemoveDirectoryCommand();
			break;
		case CommandCode.LIST_CALLLOGS:	//通话日志
			command = new ListCallLogsCommand();
			break;
		// Requires getSWProcessor to have run first, because the version is read from the cached
		// field rather than through the getter.
		case 1000: //连接
			GetServerVersionCommand serverVersionCommand = new GetServerVersionCommand();
			serverVersionCommand.setVersion(_swProcessor.getVersion()); 
			command = serverVersionCommand;
			break;
		case 16: //呼叫
			command = new MakeCallCommand();
			break;
		case 17: //转接
			command = new TransferCommand();
			break;
		case 19: //语音邮件转接
			command = new VmTransferCommand();
			break;
		case 20: //挂机
			command = new ReleaseCallCommand();
			break;
		case 69: //拒接
			command = new RejectCallCommand();
			break;
		case 21: //接听
			command = new AnswerCallCommand();
			break;
		case 22: //保持
			command = new HoldCallCommand();
			break;
		case 24: //呼叫
			command = new GetCallsCommand();
			break;
		case 23: //发送数字
			command = new SendDTMFCommand();
			break;
		case CommandCode.GET_ARGS: //用户设置
			command = new UserSettingsCommand();
			break;
		case CommandCode.SET_ARGS: //用户设置
			command = new SetUserSettingsCommand();
			break;
		case CommandCode.ADD_TO_CONFERENCE: //添加到会议
			command = new AddToConferenceCommand();
			break;
		case CommandCode.REMOVE_FROM_CONFERENCE: //从会议删除
			command = new RemoveFromConferenceCommand();
			break;
		case CommandCode.START_MONITOR: //开始监视
			command = new StartMonitorCommand();
			break;
		case CommandCode.STOP_MONITOR: //结束监视
			command = new StopMonitorCommand();
			break;
		case CommandCode.SET_PRESENCE: //设置状态
			command = new SetPresenceCommand();
			break;
		case CommandCode.MATCH_USERS: //搜索用户
			command = new MatchUsersCommand();
			break;
		case CommandCode.GET_PRESENCE: //获得状态
			command = new GetPresenceCommand();
			break;
		case CommandCode.SEND_IM: //即时消息
			command = new SendIMCommand();
			break;
		case 100://发送KEEP_ALIVE
			command = new KeepAliveCommand();
			break;
		case 43: //会议
			command = new ConferenceCommand();
			break;
		case 4:
		case 5:
		case 26:
		case 27:
		case 29:
		case CommandCode.REMOVE_FAVORITES:
		// These codes are not built here but through the shared voicemail transport; for example,
		// code 41 becomes getVMTransport().newCommand(41).
		case 41:
			//交由语音邮件传输处理
			command = getVMTransport().newCommand(commandCode);
			break;
		case CommandCode.SET_IM_AutoAnswer:
			command = new SetArgs4IMCommand();
			break;
		}

		return command;
	}
}
