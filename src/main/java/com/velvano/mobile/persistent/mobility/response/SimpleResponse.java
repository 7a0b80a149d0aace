package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.persistent.mobility.AMPProcessor;
import com.velvano.mobile.persistent.mobility.ResponseCode;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.helpers.DefaultHandler;

/** An AMP response that carries only its &lt;ResponseCode&gt; and &lt;ResponseMessage&gt;. */
public class SimpleResponse extends com.velvano.mobile.persistent.net.bean.response.SimpleResponse implements IAMPResponse {

	public SimpleResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return true;
	}

	public boolean isResponseOK() {
		return responseCode == ResponseCode.OK || (responseCode >= ResponseCode.HTTP_OK && responseCode < 300);
	}

	public DefaultHandler getDataHandler() {
		return new AMPDataHandler() {
			protected void done() {
				responseCode = getCode();
				responseMessage = getMessage();
			}
		};
	}

	public int readObject(InputStream is) throws IOException {
		return AMPProcessor.parse(is, getDataHandler()) ? 0 : (responseCode = -1);
	}
}
