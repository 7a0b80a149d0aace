package com.velvano.mobile.persistent.mobility.response;

import org.xml.sax.helpers.DefaultHandler;

/** Made locally from the processor's AMP version; nothing is read from the server. */
public class GetServerVersionResponse extends com.velvano.mobile.persistent.net.bean.response.GetServerVersionResponse implements IAMPResponse {

	public GetServerVersionResponse(String version) {
		serverVer = version;
	}

	public boolean isMe(String commandType) {
		return false;
	}

	public DefaultHandler getDataHandler() {
		return new AMPDataHandler();
	}
}
