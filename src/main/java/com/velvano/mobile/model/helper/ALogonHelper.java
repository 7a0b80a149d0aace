package com.velvano.mobile.model.helper;

import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.manager.IConfigurationManager;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.IoBean;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.net.bean.command.GetServerVersionCommand;
import com.velvano.mobile.persistent.net.bean.command.LogoffCommand;
import com.velvano.mobile.persistent.net.bean.command.LogonCommand;
import com.velvano.mobile.persistent.net.bean.response.GetServerVersionResponse;
import com.velvano.mobile.persistent.net.bean.response.LogonResponse;
import com.velvano.mobile.platform.MobileApp;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The logon state machine: one worker thread takes logon, logoff, relocate and
 * connection-break events from an EventQueue; a Timer runs the online tasks.
 * 
 * state (getState): 1 idle, 2 connecting, 3 version check, 4 logging on,
 * 6 loading after logon (CAP registers past 5), 7 online, 8 logging off.
 * GUI state (getGUIState): 1 downloading, 2 disconnected, 3 connecting,
 * 4 online (offline when not connected), 5 user answer needed.
 */
public abstract class ALogonHelper implements ILogonHelper, Runnable {
	protected static final int ST_IDLE = 1;
	protected static final int ST_CONNECTING = 2;
	protected static final int ST_VERSION = 3;
	protected static final int ST_LOGON = 4;
	protected static final int ST_LOADING = 6;
	protected static final int ST_ONLINE = 7;
	protected static final int ST_LOGOFF = 8;

	private static final Integer EVT_LOGON_USER = new Integer(1);
	private static final Integer EVT_LOGON_AUTO = new Integer(2);
	private static final Integer EVT_LOGOFF = new Integer(3);
	private static final Integer EVT_BREAK = new Integer(4);
	private static final Integer EVT_RELOCATE = new Integer(5);

	private static final int PROGRESS_MAX = 100;
	// idle periods (3 s each) without a packet before a keep-alive goes out
	private static final int KA_IDLE_COUNT = 10;
	// DialogInterface.BUTTON_POSITIVE
	private static final int ANSWER_YES = -1;

	private MobileApp mApp;
	private EventQueue mEventQ = new EventQueue();
	private EventQueue mAnswerQ = new EventQueue();
	private Vector mOnlineTasks = new Vector();
	private Timer mTimer;

	protected Settings settings;
	protected IProcessor mProcessor;
	protected volatile int mState = ST_IDLE;
	protected String mServerClientVersion;
	protected String mDownLoadURL;

	private volatile int mGUIState = 2;
	private int mProgress = 0;
	private int mErrCode = 0;
	private String mErrMsg;
	private String mServerVersion;
	private boolean mNeedChangeSettings = false;
	private int mKACount = 0;

	public ALogonHelper(MobileApp app) {
		mApp = app;
		settings = app.getSettings();
		Thread worker = new Thread(this, "LogonHelper");
		worker.setDaemon(true);
		worker.start();
		mTimer = new Timer("OnlineTasks", true);
		mTimer.schedule(new TimerTask() {
			public void run() {
				runOnlineTasks();
			}
		}, 1000, 1000);
	}

	protected MobileApp app() {
		return mApp;
	}

	protected abstract String getDownloadingString();

	protected abstract String getDowngradeQuestionString();

	protected abstract boolean downloadApp();

	protected abstract void sendAutoUpgradeNotify(int step);

	public abstract void removeAutoUpgradeNotify();

	public abstract int SendLogonCommand(LogonCommand logonCommand, boolean cellCall);

	// ///////////////////////////////////////////////////////////////
	// events
	// ///////////////////////////////////////////////////////////////
	public void addLogonEvent(boolean byUser) {
		Integer evt = byUser ? EVT_LOGON_USER : EVT_LOGON_AUTO;
		mEventQ.purgeEvent(evt);
		mEventQ.addEvent(evt);
	}

	public void addLogoffEvent() {
		mEventQ.purgeEvent(EVT_LOGOFF);
		mEventQ.addEvent(EVT_LOGOFF);
	}

	public void addRelocateEvent(int code) {
		Utils.i("Relocate event " + code);
		mEventQ.purgeEvent(EVT_RELOCATE);
		mEventQ.addEvent(EVT_RELOCATE);
	}

	public void connectionBreak() {
		mEventQ.purgeEvent(EVT_BREAK);
		mEventQ.addEvent(EVT_BREAK);
	}

	public void forceLogon() {
		if (mState == ST_IDLE && isSignIn())
			addLogonEvent(false);
	}

	public void autoLogon() {
		addLogonEvent(false);
	}

	public void setUserAnswer(int which) {
		mAnswerQ.addEvent(new Integer(which));
	}

	public void run() {
		while (true) {
			Object evt = mEventQ.waitEvent();
			try {
				if (evt == null)
					onIdle();
				else if (evt == EVT_LOGON_USER || evt == EVT_LOGON_AUTO)
					onLogon(evt == EVT_LOGON_USER);
				else if (evt == EVT_LOGOFF)
					onLogoff();
				else if (evt == EVT_BREAK)
					onBreak();
				else if (evt == EVT_RELOCATE)
					onRelocate();
			}
			catch (Throwable e) {
				Utils.e("LogonHelper: event " + evt + " failed", e);
				if (mState > ST_IDLE && mState < ST_ONLINE) {
					// a failed logon step: back to idle with "log on failed"
					if (mProcessor != null)
						mProcessor.stop();
					setState(ST_IDLE);
					setLastError(1);
					setGUIState(2);
				}
			}
		}
	}

	private void onIdle() {
		if (mState == ST_ONLINE) {
			if (++mKACount % KA_IDLE_COUNT == 0 && app().transport().hasCommand(100))
				mProcessor.sendAsynCmd(app().transport().newCommand(100));
		}
		else if (mState == ST_IDLE && isOffline() && !mNeedChangeSettings) {
			Utils.i("Offline, reconnecting");
			logon(true);
		}
	}

	private void onLogon(boolean byUser) {
		if (mState != ST_IDLE)
			return;
		if (byUser)
			mNeedChangeSettings = false;
		else if (!isSignIn() || mNeedChangeSettings)
			return;
		logon(isOffline());
	}

	// ///////////////////////////////////////////////////////////////
	// logon
	// ///////////////////////////////////////////////////////////////
	private void logon(boolean reconnect) {
		settings = app().getSettings();
		setLastError(0);
		setLastErrorMsg(null);
		if (!reconnect)
			setGUIState(3);
		setProgress(10);

		LogonResponse resp = null;
		String addr = null;
		int err = 105;
		if (settings.canLogon()) {
			app().setServiceProviderAlias(settings.getServiceProvider());
			app().device().createUserProfile();
			app().myExt().setExtNumber(settings.getExtNum());
			mProcessor = app().processor();
			setState(ST_CONNECTING);
			addr = startProcessor();
			err = 101;
		}
		if (addr != null) {
			setProgress(30);
			setState(ST_VERSION);
			err = checkVersion();
		}
		if (addr != null && err == 0) {
			setProgress(40);
			setState(ST_LOGON);
			LogonCommand cmd = (LogonCommand) app().transport().newCommand(0);
			int respId = SendLogonCommand(cmd, isCellCall());
			IoBean bean = respId < 0 ? null : mProcessor.waitForResponse(respId, IProcessor.LOGON_WAITTIME);
			resp = bean instanceof LogonResponse ? (LogonResponse) bean : null;
			err = respId < 0 ? 103 : getLogonError(resp);
			if (resp != null && err != 0)
				needChangeSettings(err);
		}

		if (err == 0) {
			onLogonOK(addr, resp, reconnect);
		}
		else {
			Utils.w("Logon failed with error " + err);
			if (mProcessor != null)
				mProcessor.stop();
			setState(ST_IDLE);
			if (getErrCode() == 0)
				setLastError(err);
			if (!reconnect || mNeedChangeSettings)
				setGUIState(2);
		}
	}

	protected void initLogonCommand(LogonCommand cmd, boolean cellCall) {
		cmd.setData(settings.getExtNum(), settings.getLoginID(), settings.getPassword(),
				settings.getCellNumber(), app().getAppVersion(null), 0, cellCall);
	}

	private String startProcessor() {
		String last = getLastConnectedAddr();
		String[] addrs = { last, settings.getServerAddress(), settings.getServerAddress2() };
		for (int i = 0; i < addrs.length; i++) {
			String addr = addrs[i];
			if (addr == null || addr.length() == 0 || (i > 0 && addr.equals(last)))
				continue;
			Utils.i("Connecting to " + addr);
			if (mProcessor.start(addr, 0, settings.getLoginID(), settings.getPassword()))
				return addr;
		}
		return null;
	}

	/**
	 * GetServerVersion (1000), then the client version the server wants:
	 * a newer one is downloaded, an older one is offered to the user.
	 * 
	 * @return 0 to go on with the logon, else the error code.
	 */
	private int checkVersion() {
		MaxCommand cmd = app().transport().newCommand(1000);
		if (cmd == null)
			return 0;
		if (cmd instanceof GetServerVersionCommand)
			((GetServerVersionCommand) cmd).setDeviceName(app().device().getName());
		int respId = mProcessor.send(cmd);
		if (respId < 0)
			return 103;
		IoBean bean = mProcessor.waitForResponse(respId);
		if (!(bean instanceof GetServerVersionResponse))
			return 100;
		GetServerVersionResponse resp = (GetServerVersionResponse) bean;
		mServerVersion = resp.getServerVersion();
		mServerClientVersion = resp.getClientVersion();
		Utils.i("Server version " + mServerVersion + ", client version " + mServerClientVersion);

		int cmp = compareVersion(mServerClientVersion, app().getAppVersion(null));
		if (mServerClientVersion == null || mServerClientVersion.length() == 0 || cmp == 0) {
			removeAutoUpgradeNotify();
			return 0;
		}
		String url = settings.getUpgradeAddress();
		mDownLoadURL = (url.length() == 0 || url.indexOf("://") != -1) ? url : "http://" + url;
		if (cmp < 0) {
			mAnswerQ.init();
			setLastErrorMsg(getDowngradeQuestionString());
			setGUIState(5);
			Object answer;
			while ((answer = mAnswerQ.waitEvent()) == null)
				;
			setLastErrorMsg(null);
			setGUIState(3);
			if (((Integer) answer).intValue() != ANSWER_YES)
				return 0;
		}
		setGUIState(1);
		setLastError(120);
		setLastErrorMsg(getDownloadingString());
		sendAutoUpgradeNotify(120);
		return downloadApp() ? 0 : getErrCode();
	}

	/**
	 * Maps the LOGON response onto the error codes that the main screen shows.
	 * 
	 * @return 0 when the logon is accepted.
	 */
	protected int getLogonError(LogonResponse resp) {
		if (resp == null)
			return 100;
		if (resp.isResponseOK())
			return 0;
		if (resp.isInvalidLicense())
			return 11;
		if (resp.isInvalidMobileNumber())
			return 10;
		if (resp.isInvalidPassword())
			return 9;
		if (resp.isInvalidUser() || resp.isUnauthorized())
			return 8;
		if (resp.isInvalidExt())
			return 6;
		if (resp.isVersionMismatch())
			return 4;
		int code = resp.getResponseCode();
		return (code > 0 && code <= 12) ? code : 1;
	}

	private void onLogonOK(String addr, LogonResponse resp, boolean reconnect) {
		setState(ST_LOADING);
		settings.setSignedIn(true);
		settings.setConnectedServer(addr);
		app().getSettingManager().save(settings);
		setProgress(60);

		if (!reconnect) {
			app().getHistoryManager().clear();
			app().getDatabaseHelper().loadFromDB();
		}
		app().getDirectoryManager().updateExtensionList(0);
		if (settings.isShowRemoteExts())
			app().getDirectoryManager().updateExtensionList(1);
		setProgress(70);
		app().getHistoryManager().updateCallHistory();
		setProgress(80);
		IConfigurationManager cm = app().getConfigurationManager();
		cm.getActivityTable();
		cm.syncSystemConfig();
		cm.syncExtensionConfig();
		setProgress(90);
		app().getVoiceMailManager().setClientId(resp.getClientID());
		app().getVoiceMailManager().startDownloadHelper(true);

		mKACount = 0;
		setState(ST_ONLINE);
		setProgress(PROGRESS_MAX);
		setGUIState(4);
		postlogon();
		app().getDirectoryManager().loadContactList();
		app().getDirectoryManager().resetDirectorys();
	}

	public void postlogon() {
		app().serviceProvider().postLogon();
	}

	// ///////////////////////////////////////////////////////////////
	// logoff, break, relocate
	// ///////////////////////////////////////////////////////////////
	public void preLogoff() {
		app().serviceProvider().preLogoff();
	}

	private void onLogoff() {
		boolean online = mState == ST_ONLINE;
		if (!online && !isOffline())
			return;
		setState(ST_LOGOFF);
		preLogoff();
		int result = 0;
		if (online) {
			LogoffCommand cmd = (LogoffCommand) app().transport().newCommand(1);
			cmd.setData(settings.getExtNum(), settings.getCellNumber(), isCellCall());
			int respId = mProcessor.send(cmd);
			IoBean resp = respId < 0 ? null : mProcessor.waitForResponse(respId);
			result = (resp instanceof IMaxResponse && ((IMaxResponse) resp).isResponseOK()) ? 0 : -1;
		}
		goOffline();
		settings.setSignedIn(false);
		app().getSettingManager().save(settings);
		setLastError(0);
		setGUIState(2);
		sendLogonMessage(4, result, 0);
	}

	private void onBreak() {
		if (mState != ST_ONLINE)
			return;
		Utils.w("Connection break, going offline");
		preLogoff();
		goOffline();
		sendLogonMessage(1, mGUIState, mGUIState);
	}

	private void onRelocate() {
		if (mState != ST_ONLINE && !isOffline())
			return;
		preLogoff();
		goOffline();
		settings.setSignedIn(false);
		app().getSettingManager().save(settings);
		setLastError(104);
		setGUIState(2);
		app().getMsgMonitor().sendRelocateEvent();
	}

	private void goOffline() {
		mProcessor.stop();
		app().getVoiceMailManager().stopDownloadHelper();
		if (app().vmprocessor() != null)
			app().vmprocessor().stop();
		app().cleanMe();
		setState(ST_IDLE);
	}

	private boolean isCellCall() {
		int cm = settings.getCallMethodIndex();
		return settings.isUseMobileCall() && (cm == 0 || cm == 2);
	}

	// ///////////////////////////////////////////////////////////////
	// online tasks and keep-alive
	// ///////////////////////////////////////////////////////////////
	public void addOnlineTask(OnlineTask task) {
		if (!mOnlineTasks.contains(task))
			mOnlineTasks.addElement(task);
	}

	public void removeOnlineTask(OnlineTask task) {
		mOnlineTasks.removeElement(task);
	}

	private void runOnlineTasks() {
		if (!isConnected())
			return;
		Object[] tasks = mOnlineTasks.toArray();
		for (int i = 0; i < tasks.length; i++) {
			OnlineTask task = (OnlineTask) tasks[i];
			if (task.shouldRun()) {
				try {
					task.run();
				}
				catch (Throwable e) {
					Utils.e("Online task failed", e);
				}
				task.afterRun();
			}
		}
	}

	public void resetKACount() {
		mKACount = 0;
	}

	// ///////////////////////////////////////////////////////////////
	// state and GUI
	// ///////////////////////////////////////////////////////////////
	private void setState(int state) {
		Utils.i("Logon state " + mState + " -> " + state);
		mState = state;
	}

	private void setGUIState(int state) {
		int old = mGUIState;
		mGUIState = state;
		sendLogonMessage(1, state, old);
	}

	private void setProgress(int progress) {
		int old = mProgress;
		mProgress = progress;
		sendLogonMessage(2, progress, old);
	}

	protected void sendLogonMessage(int steps, int newState, int oldState) {
		if (app().getMsgMonitor() != null)
			app().getMsgMonitor().sendLogonMessage(steps, newState, new Integer(oldState));
	}

	protected void setLastError(int code) {
		mErrCode = code;
	}

	protected void setLastErrorMsg(String msg) {
		mErrMsg = msg;
	}

	protected void needChangeSettings(int reason) {
		Utils.i("Logon needs the user (" + reason + "), no automatic logon");
		mNeedChangeSettings = true;
	}

	public int getErrCode() {
		return mErrCode;
	}

	public String getErrMsg() {
		return mErrMsg;
	}

	public int getState() {
		return mState;
	}

	public int getGUIState() {
		return mGUIState;
	}

	public int getProgressMax() {
		return PROGRESS_MAX;
	}

	public int getProgressLocation() {
		return mProgress;
	}

	public boolean isSignIn() {
		return settings.isSignedIn();
	}

	public boolean isConnected() {
		return mState == ST_ONLINE;
	}

	public boolean isOffline() {
		return mGUIState == 4 && mState != ST_ONLINE;
	}

	public String getLastConnectedAddr() {
		return settings.getConnectedServer();
	}

	public void resetLastConnectedAddr() {
		settings.setConnectedServer(null);
	}

	public String getServerVersion() {
		return mServerVersion;
	}

	/**
	 * @return &gt;0 when the server version is newer than ver, 0 when equal.
	 */
	public int compareServerVersion(String ver) {
		return compareVersion(mServerVersion, ver);
	}

	static int compareVersion(String v1, String v2) {
		String[] a = (v1 == null ? "" : v1).split("\\.");
		String[] b = (v2 == null ? "" : v2).split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			int diff = versionPart(a, i) - versionPart(b, i);
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		int n = 0;
		String s = i < parts.length ? parts[i].trim() : "";
		for (int k = 0; k < s.length() && Character.isDigit(s.charAt(k)); k++)
			n = n * 10 + (s.charAt(k) - '0');
		return n;
	}
}
