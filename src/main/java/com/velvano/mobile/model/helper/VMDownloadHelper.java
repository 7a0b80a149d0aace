/*
 * Downloads voicemail files on a background thread. start records the login id, the list-update
 * flag and the delay; it launches a new thread, or marks the voicemail manager out of date when a
 * thread is already alive. run sleeps for the delay, connects and logs on through
 * app().vmprocessor(), and can refresh the list. It then downloads each pending voicemail in
 * offset-based chunks until none remain or the connection breaks, and finally stops the processor.
 * The thread field marks the current worker; stop() or a newer start clears or replaces it, and
 * run checks it after each file to exit early.
 */
package com.velvano.mobile.model.helper;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.model.manager.AVoiceMailManager;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.aws.vmp.AVMProcessor;
import com.velvano.mobile.persistent.broadworks.BWProcessor;
import com.velvano.mobile.persistent.net.bean.command.VMDownloadCommand;
import com.velvano.mobile.persistent.net.bean.command.VMLogonCommand;
import com.velvano.mobile.persistent.net.bean.response.VMDownloadResponse;
import com.velvano.mobile.platform.MobileApp;

import java.util.Vector;

public class VMDownloadHelper implements Runnable {
	
	private MobileApp _app;
	
	public MobileApp app() {
		return _app;
	}
	
	public VMDownloadHelper(MobileApp app) {
		_app = app;
	}
	
	/**
	 * VoiceMail will be downloaded after this interval.
	 */
	private long delay = 0;

	/**
	 * @param clientID
	 *            login id to use; the settings' login id if null.
	 * @param updateVMList
	 *            Whether to update voicemail list
	 * @param delay
	 *            delay time in milliseconds before download voicemail.
	 */
	public void start(Object clientID, boolean updateVMList, long delay) {
		// The fields are overwritten even while a thread is running, so that thread sees the new
		// values wherever it reads them later.
		settings = app().getSettings(); 
		this.clientID = clientID;
		vmManager = app().getVoiceMailManager();
		bUpdateVMList = updateVMList;
		this.delay = delay;

		if (!isRunning()) {
			thread = new Thread(this, "VMDownloadHelper");
			thread.start();
		} else
			vmManager.setOutofDate(true);
	}
	
	private Thread thread;

	/**
	 * Does not interrupt the worker; clearing thread makes isRunning false, and run's loop checks
	 * then end it after the current file.
	 */
	public void stop() {
		if (app().vmprocessor() != null)
			app().vmprocessor().stop();
		thread = null;
	}

	public boolean isRunning() {
		return (thread != null && thread.isAlive());
	}

	private Object clientID;
	private boolean bUpdateVMList;
	private AVoiceMailManager vmManager;

	/**
	 * 0 means success, 130 means the connection failed, and any other value is a code from
	 * logon(). It is written under the same lock held during connect and logon, so getLogonResult
	 * blocks until that phase ends.
	 */
	private int logonResult = 0;

	public synchronized int getLogonResult() {
		return logonResult;
	}

	private Settings settings;

	@Override
	public void run() {

		// if there is a delay, sleep it
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}

		// A thread that was replaced by a newer start(), or cleared by stop() while it slept,
		// quits here.
		if (!Thread.currentThread().equals(thread))
			return;

		Utils.i("Begin to VMDownloadHelper.run()");
		synchronized (this) {
			logonResult = 0;
			if (!socketConnect()) {
				Utils.i("Failed to connect to VMDownload server");
				logonResult = 130;
				return;
			}

			int res = logon();
			if (res != 0) {
				Utils.i("Failed to logon VMDownload server");
				stop();
				logonResult = res;
				return;
			}
		}

		// The list is refreshed only when requested; if the refresh fails, the processor is
		// stopped and nothing is downloaded.
		if (bUpdateVMList && !vmManager.updateVoiceMail()) {
			Utils.i("Failed to get new vm list from server");
			stop();
			return;
		}

		Vector vmList = vmManager.getVMListToBeDownloaded();
		if (vmList.size() == 0) { // non vm file need to be downloaded
			Utils.i("No new vm file need to be downloaded");
			app().vmprocessor().stop();
			return;
		}

		boolean stopDownloading = false;
		// download until no vm file is left or the connection breaks
		while (!stopDownloading && !app().vmprocessor().isConnectionBreak()) {
			for (int i = 0; i < vmList.size(); i++) {
				VoiceMail vm = (VoiceMail) vmList.elementAt(i);
				downloadVMFile(vm);
				// Checked after every file, so stop() or a restart ends the pass partway through
				// the list.
				if (!isRunning() || !thread.equals(Thread.currentThread()))
					break;
			}

			if (!isRunning() || !thread.equals(Thread.currentThread()))
				break;

			// continue download next?
			vmList = vmManager.getVMListToBeDownloaded();
			if (vmList.size() == 0)
				stopDownloading = true;
		}

		app().vmprocessor().stop();
	}
	
	private boolean socketConnect() {
		boolean isConnected = false;
		// A dedicated voicemail address takes priority; otherwise the two server addresses are
		// tried in turn, all on port 10081.
		String vmAddr = settings.getVmServerAddress();
		String loginId;
		if(clientID == null)
			loginId = settings.getLoginID();
		else
			loginId = clientID.toString(); 
		
		if (vmAddr != null && vmAddr.length() != 0) {

			isConnected = app().vmprocessor().start(vmAddr, 10081, loginId,
					settings.getPassword());
		} else {
			String ipAddr1 = settings.getServerAddress();
			String ipAddr2 = settings.getServerAddress2();
			String lastConnectedAddr = app().getLogonHelper().getLastConnectedAddr();
			// When the last connected address equals the second server, the order is swapped. For
			// example, with server A, server B and last address B, B is tried first and A second.
			if (lastConnectedAddr != null && (lastConnectedAddr == ipAddr2
					|| lastConnectedAddr.equals(ipAddr2))) {
				ipAddr1 = settings.getServerAddress2();
				ipAddr2 = settings.getServerAddress();
			}

			if (ipAddr1 != null && ipAddr1.length() > 0) {
				isConnected = app().vmprocessor().start(ipAddr1, 10081, loginId,
						settings.getPassword());
			}

			if (!isConnected && ipAddr2 != null && ipAddr2.length() > 0) {
				isConnected = app().vmprocessor().start(ipAddr2, 10081, loginId,
						settings.getPassword());
			}
		}
		return isConnected;
	}

	/**
	 * Logon to the voicemail server.
	 * 
	 * @return 0 on success, 132 if an AWS or BroadWorks processor answers
	 *         with code 407, 131 otherwise.
	 */
	private int logon() {
		int result = 0;
		Extension ext = app().myExt();
		VMLogonCommand cmd = (VMLogonCommand) app().transport().newCommand(26);
		if (cmd == null)
			result = 131;
		else {
			// clientID is passed as given, even when null, unlike socketConnect, which falls back
			// to the settings' login id.
			cmd.setData(ext.getCLID(), clientID,
					settings.getMailAddress(),
					settings.getMailPassword(), settings.getMailServer(),
					settings.isUseSSL(), settings.getMailPort());
			int responseId = app().vmprocessor().send(cmd);
			if (responseId < 1)
				result = 131; // can't send command

			else {
				IMaxResponse response = (IMaxResponse) app().vmprocessor().waitForResponse(
						responseId);
				if (response == null)
					result = 131; // didn't receive response
				else if (response.isResponseOK())
					result = 0; // successful
				else if ((app().vmprocessor() instanceof AVMProcessor
						|| app().vmprocessor() instanceof BWProcessor)
						&& response.getResponseCode() == 407)
					result = 132;
				else
					result = 131; // other error
			}
		}
		return result;
	}

	/**
	 * Each call adds one to the voicemail's download count. Every response that reports a first or
	 * later packet yields a new command at the returned offset, so a file downloads as offset 0,
	 * then the next offset, and so on until isFinish. An error, a null response or a timeout of
	 * 360000 ms per chunk ends the loop.
	 */
	private void downloadVMFile(VoiceMail vm) {
		vm.addDownloadCount();
		int offset = 0;
		VMDownloadCommand cmd = (VMDownloadCommand) app().transport().newCommand(5);
		while (cmd != null) {
			cmd.setData(vm.getId(), offset, app().device().getSDCardPath(),
					vm.getFileName(),app().getSupportedMediaFile());

			// download vm file.
			int vmRespId = app().vmprocessor().send(cmd);
			// Cleared so the loop ends unless the response asks for another chunk.
			cmd = null;
			if (vmRespId <= 0) {
				Utils.i("Failed to send download command for vm: "
						+ vm.getFileName());
			}
			else {
				VMDownloadResponse resp = (VMDownloadResponse) app().vmprocessor()
						.waitForResponse(vmRespId, 360000L);
				if (resp != null) {
					if (resp.isFinish()) {
						vm.setDownloaded(true);
					} else if (resp.isError()) {
					} else if (resp.getErrCode() == VMDownloadResponse.VM_FIRST_PACKET || resp.getErrCode() == VMDownloadResponse.VM_PACKET) {
						offset = resp.getNextOffset();
						cmd = (VMDownloadCommand) app().transport().newCommand(5);
					}
				}

				if (isRunning() && !thread.equals(Thread.currentThread())) {
				}

				// The manager is told once the finish response has marked the voicemail as
				// downloaded.
				if (vm.isDownloaded())
					vmManager.setDownloaded(vm);
			}
		}
	}
}
