package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.persistent.mobility.AMPProcessor;
import com.velvano.mobile.persistent.net.bean.response.UpdateCallListResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.helpers.DefaultHandler;

/** Reply to ListCalls (sent asynchronously); the calls themselves arrive as CallUpdate events. */
public class GetCallsResponse extends UpdateCallListResponse implements IAMPResponse {

	public GetCallsResponse() {
		super(24);
	}

	public boolean isMe(String commandType) {
		return "ListCalls".equals(commandType);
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
