/*
 * Runs the ASW event channel over HTTP. The connection URL defaults to the EventServlet path on
 * the server. run() sends a register command before handing over to the base loop, and
 * disconnect() sends unregister and waits for its reply before closing.
 */
package com.velvano.mobile.persistent.aws.swp;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.HTTPProcessor;
import com.velvano.mobile.persistent.MaxCommand;

public class ASWProcessor extends HTTPProcessor {
	public static final byte[] TAG_DOC_BEGIN = "<Event".getBytes();
	public static final byte[] TAG_DOC_END = "</Event>".getBytes();
	
	public ASWProcessor(ASWTransport tp) {
		super(tp);
		_protName = "ASW";
	}

	public String getConnectionUrl(String cmdUrl) {
		if(_url == null)
			_url = "http://" + _server + "/EventServlet/";
		return _app.resolveUrl(_url, cmdUrl);
	}

	protected boolean forwardedUrl(String url) {
		int pos = url.indexOf("/user/") + 1;
		_url = url.substring(0, pos);
		return true;
	}

	protected synchronized boolean connect() {
		_broken = false;
		Integer respId = null;
		Utils.i("ASWProcessor.connect: Finish connect() " + respId);
		return true;
	}

@Override
protected synchronized void disconnect() {
	// unregister (2003) before closing the connection
	MaxCommand cmd = _tp.newCommand(2003);
	int nRespId = send(cmd);
	waitForResponse(nRespId);
	super.disconnect();
}

public void run() {
	// register (2001)
	MaxCommand cmd = _tp.newCommand(2001);
	int nRespId = send(cmd);
	if(nRespId < 0) {
		// super.disconnect() skips the unregister step, since registration was never sent.
		super.disconnect();
	} else {
		super.run();
	}
}

}
