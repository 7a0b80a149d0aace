/*
 * Adds the Android side of client logon and auto-upgrade to ALogonHelper. downloadApp finds or
 * creates a "VelvaNo" folder on external storage, skips the download when the stored apk already
 * has the server's version, and otherwise copies the apk from mDownLoadURL over HTTP. Each outcome
 * is reported through sendAutoUpgradeNotify, which posts a notification with id 1; on code 121
 * tapping it opens the apk in the package installer view. postlogon and preLogoff start, replace
 * or stop the static IpTalk.IPtalkThread according to the call settings, and postlogon resends a
 * logon command once VoIP is configured.
 */
package com.velvano.mobile.model.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.persistent.net.bean.command.LogonCommand;
import com.velvano.mobile.view.AltiClient;
import com.velvano.mobile.voip.IpTalk;
import com.velvano.mobile.voip.util.SIPLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public class LogonHelper extends ALogonHelper {

	public LogonHelper(AndroidApp app) {
		super(app);
	}
	
	@Override
	protected AndroidApp app() {
		// Narrows the superclass's app to AndroidApp so context(), device() and getAppVersion()
		// are reachable; the constructor only accepts an AndroidApp.
		return (AndroidApp)super.app();
	}
	
	@Override
	protected String getDownloadingString() {
		// The server version is passed as MessageFormat argument 0, so the resource text decides
		// where it appears.
		return MessageFormat.format(
				app().context().getString(R.string.aug_expanded_text0),
				mServerClientVersion);
	}
	
	@Override
	protected String getDowngradeQuestionString() {
		return MessageFormat.format(
				app().context().getString(R.string.aug_expanded_text3),
				mServerClientVersion);
	}
	
	/**
	 * Returns null when external storage is not mounted, its root is not writable, or the
	 * "VelvaNo" folder is missing and mkdir fails; otherwise returns the file inside that folder,
	 * whether or not it exists yet.
	 */
	private File getApkFile(String fileName) {
		File file = null;
		if (Environment.getExternalStorageState().compareToIgnoreCase(
				Environment.MEDIA_MOUNTED) == 0) {
			File xdRoot = Environment.getExternalStorageDirectory();
			if (xdRoot != null && xdRoot.canWrite()) {
				File velvanoRoot = new File(xdRoot, "VelvaNo");
				// exists() short-circuits, so mkdir is only tried when the folder is missing.
				if (velvanoRoot.exists() || velvanoRoot.mkdir()) {
					file = new File(velvanoRoot, fileName);
				}
			}
		}
		return file;
	}

	@Override
	protected boolean downloadApp() {
		boolean res = false;
		Context ctx = app().context();
		String apkfilename = ctx.getString(R.string.app_name) + ".apk";
		File apkFile = getApkFile(apkfilename);
		if(apkFile == null) {
			Utils.i("Storage missed for file " + apkfilename);
			setLastError(123);
			setLastErrorMsg(ctx.getString(R.string.err_storage_miss));
			sendAutoUpgradeNotify(122);
		} else {
			Utils.i("apk file : "+apkFile + " "+apkFile.exists()
					+" "+apkFile.lastModified());
			if(apkFile.exists()) {
				// Reads the version of the stored apk; when it equals the server version (ignoring
				// case), the method posts the "downloaded" notice for the existing file and
				// returns without downloading.
				String storeVersion = app().getAppVersion(apkFile.getPath());
				Utils.i("store version : "+storeVersion);
				if(mServerClientVersion.equalsIgnoreCase(storeVersion)) {
					Utils.i("version "+ mServerClientVersion + " has been downloaded before. skip!");
					setLastError(121);
					setLastErrorMsg(MessageFormat.format(
							ctx.getString(R.string.aug_expanded_text1),
							mServerClientVersion));
					sendAutoUpgradeNotify(121);
					needChangeSettings(0);
					return res; // downloaded before
				}
			}
			// Snapshot of mState taken before the download, so sendLogonMessage receives the state
			// from before and after the attempt.
			int newState = mState;
			if (downloadFile(apkfilename)) {
				setLastError(121);
				setLastErrorMsg(MessageFormat.format(
						ctx.getString(R.string.aug_expanded_text1),
						mServerClientVersion));
				sendAutoUpgradeNotify(121);
				needChangeSettings(0);
			} else {
				setLastError(122);
				setLastErrorMsg(MessageFormat.format(
						ctx.getString(R.string.aug_expanded_text2),
						mServerClientVersion, "timeout"));
				sendAutoUpgradeNotify(122);
			}

			// Only reached after a download attempt, not on the storage-missing or
			// already-downloaded paths.
			sendLogonMessage(0x01, newState, mState);
		}
		return res;
	}
	
	/**
	 * Downloads the client apk from mDownLoadURL to the SD card.
	 * 
	 * @param apkfilename: the name of the local apk file.
	 * @return true if the file was written completely.
	 */
	private boolean downloadFile(String apkfilename) {
		// Returns false when the URL is null or empty, the response is not 200, the content type
		// is not the apk MIME type, or the length is 0. A length of -1 (unknown) passes the check.
		boolean success = false;
		
		try {			
			if(mDownLoadURL != null && mDownLoadURL.length() != 0) {
				HttpConnection conn = (HttpConnection) app().device().openConnection(mDownLoadURL);
				conn.setRequestMethod("GET");
				int responseCode = conn.getResponseCode();
				if (responseCode != HttpConnection.HTTP_OK) {
					Utils.i("Response Code = " + responseCode);
					conn.close();
					return success;
				} else {
					String contentType = conn.getType();
					long contentLength = conn.getLength();
					if (!("application/vnd.android.package-archive"
							.equalsIgnoreCase(contentType))
							|| (contentLength == 0)) {
						conn.close();
						return success;
					}

					// Any existing file at this path is deleted and recreated, so no bytes from an
					// earlier download remain.
					String localFilePath = app().device().getSDCardPath()+"/"+apkfilename;
					FileConnection file = (FileConnection) app().device().openConnection(localFilePath);

					if (file.exists())
			            file.delete();
					
					file.create();
					file.setWritable(true);
					OutputStream out = file.openOutputStream();
					InputStream in = conn.openInputStream();
			        // Copies in 1024-byte blocks until read returns -1; for example, 2500 bytes
			        // arrive as 1024, 1024 and 452.
			        byte [] readBlock = new byte[1024];
			        while (true) {
			            int length = in.read(readBlock);

			          	// no more data
			           	if(length == -1) {
			              	break;
			           	}

		              	// write to file
		                out.write(readBlock, 0, length);
			        }
			        
			        in.close();
			        conn.close();
			        out.close();
			        file.close();
			        // Set only after every stream is closed; an exception anywhere above leaves
			        // the result false.
			        success = true;
				}
			}
		} catch (Exception e) {
			// Errors go to standard error, not to the Utils log.
			System.err.println(e.toString());
		}
		
		return success;		
	}
	
	@Override
	protected void sendAutoUpgradeNotify(int step) {
		Context ctx = app().context();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Step 121 views the apk file with the package MIME type so the installer can open it;
		// every other step opens AltiClient.
		if (step == 121) {
			String apkfilename = ctx.getString(R.string.app_name) + ".apk";
			File apkFile = getApkFile(apkfilename);

			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
		} else {
			intent.setClass(ctx, AltiClient.class);
		}
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside any
		// existing activity through the PendingIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		String tickerText = ctx.getString(R.string.aug_ticker_text);

		String expandedTitle = ctx.getString(R.string.aug_expanded_title);
		// A message set through setLastErrorMsg takes precedence; the per-step default texts are
		// used only when it is null.
		String expandedText = getErrMsg();
		if (expandedText == null) {
			if (step == 120)
				expandedText = ctx.getString(R.string.aug_expanded_text0);
			else if (step == 121)
				expandedText = ctx.getString(R.string.aug_expanded_text1);
			else
				expandedText = ctx.getString(R.string.aug_expanded_text2);
		}

		int nNotifyIcon;
		if (step == 120)
			nNotifyIcon = R.drawable.icon_autoupgrade_notify0;
		else if (step == 121)
			nNotifyIcon = R.drawable.icon_autoupgrade_notify1;
		else
			nNotifyIcon = R.drawable.icon_autoupgrade_notify2;
		
		Utils.i(expandedText);
		Notification ntf = new Notification(nNotifyIcon, tickerText, System
				.currentTimeMillis());
		ntf.setLatestEventInfo(ctx, expandedTitle, expandedText, pendingIntent);
		ntf.defaults = Notification.DEFAULT_ALL;
		// DEFAULT_ALL turns on sound, vibration and lights; AUTO_CANCEL removes the notification
		// once it is tapped.
		ntf.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notifyManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new upgrade notice replace the previous one, and it is the id
		// removeAutoUpgradeNotify cancels.
		notifyManager.notify(1, ntf);
	}
	
	@Override
	public void removeAutoUpgradeNotify() {
		NotificationManager notifyManager = (NotificationManager) app().context()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancel(1);	
		Utils.i("remove the autoupgrade notification indication.");
	}

	/**
	 * Fills the command through initLogonCommand and returns whatever mProcessor.send returns.
	 */
	public int SendLogonCommand(LogonCommand logonCommand, boolean option) {
		initLogonCommand(logonCommand, option);
		return mProcessor.send(logonCommand);
	}
	
	@Override
	public void postlogon() {
		super.postlogon();

		try {
			if (IpTalk.SetConfigration(app().getSettings())) {
				if (app().getSettings().isUseMobileCall()
						&& (app().getSettings()
								.getBoolValue("VoIPViaSP") || (app()
								.device().isInWiFi()))) {
					if (Settings.CALL_METHOD.AUTO
							.equalsIgnoreCase(app().getSettings()
									.getCallMethod())
							|| Settings.CALL_METHOD.VOIP
									.equalsIgnoreCase(app().getSettings()
											.getCallMethod())) {
						// Stops any previous thread before replacing it, so only one IpTalk thread
						// is referenced.
						if (IpTalk.IPtalkThread != null) {
							IpTalk.IPtalkThread.stop();
							IpTalk.IPtalkThread = null;
						}
						IpTalk.IPtalkThread = IpTalk.instance();
						IpTalk.IPtalkThread.start();
						LogonCommand logonCommand = (LogonCommand) app().transport().newCommand(0);
						SendLogonCommand(logonCommand, false);
					}
				} else {
					if (IpTalk.IPtalkThread != null){
						IpTalk.IPtalkThread.stop();
						IpTalk.IPtalkThread = null;	
					}
					IpTalk.IPtalkThread = IpTalk.instance();
					IpTalk.IPtalkThread.stop();
					IpTalk.IPtalkThread = null;
					LogonCommand cmd = (LogonCommand) app().transport().newCommand(0);
					// The logon option is true only when mobile call is on and the call method
					// index is 0 or 2.
					SendLogonCommand(
							cmd, settings.isUseMobileCall() && (settings.getCallMethodIndex() == 0
									|| settings.getCallMethodIndex() == 2));
				}
			}
		} catch (Exception e) {
			// Any exception during VoIP setup is logged through SIPLog and not rethrown, so logon
			// itself still completes.
			SIPLog.e(e.getCause(), e);
		}
	}
	
	@Override
	public void preLogoff() {
		// Clears the static thread reference after stopping it, so the next postlogon starts from
		// no thread.
		super.preLogoff();

		if (IpTalk.IPtalkThread != null) {
			IpTalk.IPtalkThread.stop();
			IpTalk.IPtalkThread = null;
		}
	}
	
}
