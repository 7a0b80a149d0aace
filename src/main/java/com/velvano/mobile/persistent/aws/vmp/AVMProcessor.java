/*
 * Runs the AVM protocol over HTTP. start() resets session state and logs on synchronously with
 * command 26, and only then starts the worker thread. Connection URLs point at the vmproxy path of
 * the server.
 */
package com.velvano.mobile.persistent.aws.vmp;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.HTTPProcessor;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.MaxResponse;
import com.velvano.mobile.persistent.net.base.AmpPacket;

public class AVMProcessor extends HTTPProcessor {

	protected AVMProcessor(AVMTransport tp) {
		super(tp);
		_protName = "AVM";
	}
	
	public String getConnectionUrl(String cmdUrl) {
		if(_url == null)
			_url = _server + "/vmproxy/";
		return _app.resolveUrl(_url, cmdUrl);
	}
	
	public boolean start(String addr, int port, String user, String pass) {
		id = 0;
		_stopping = false;
		_broken = false;
		if(addr.indexOf("://") >= 0)
			_server = addr;
		else
			_server = "http://" + addr;
		_port = (port != 0)? port : 80;
		_user = user;
		_pass = pass;
		
		_url = null;
		_authorization = null;
		_cookie = null;
		_responseQueue.resetWaiting();
		if(connect()) {
			_thread = new Thread(this, "AVMProcessor-" + _server + ":" + String.valueOf(_port));
			_thread.start();
			long tsStart = System.currentTimeMillis();
			// wait up to 3 seconds for the worker thread to come alive
			do {
				if((System.currentTimeMillis() - tsStart) >= 3000L) {
					disconnect();
					return false;
				}
				sleepWait(10);
			} while(!_thread.isAlive());
			return true;
		} else
			return false;
	}

	protected synchronized boolean connect() {
		_broken = false;
		// logon (26)
		MaxCommand cmd = _tp.newCommand(26);
		int nRet = send(cmd);
		if(nRet < 0) {
			disconnect();
			return false;
		} else {
			Integer respId = new Integer(nRet);
			synchronized (responseFactoryMap) {
				try {
					// Waits up to 25 s or until notified, then looks up the packet stored under
					// the logon response id; an interrupt is ignored and the lookup still happens.
					responseFactoryMap.wait(25000L);
				} catch (InterruptedException e) {}
				AmpPacket packet = (AmpPacket)responseFactoryMap.get(respId);
				if(packet != null) {
					responseFactoryMap.remove(respId);
					// Type 1 packets mean failure; any other packet reports success only if its
					// MaxResponse is OK. The entry is removed first so it is consumed once.
					if(packet.getType() == 1)
						return false;
					else
						return ((MaxResponse)packet.getData()).isResponseOK();
				}
			}
			Utils.i("AVMProcessor.connect: Finish connect() " + respId);
			return false;
		}
		
	}

	protected boolean forwardedUrl(String url) {
		int pos = url.indexOf("/user/") + 1;
		_url = url.substring(0, pos);
		return true;
	}
	
}
