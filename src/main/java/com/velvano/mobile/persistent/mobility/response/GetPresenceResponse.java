package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.model.bean.CLID;

import org.xml.sax.helpers.DefaultHandler;

/** A user's presence: ID, Address, Presence and the social note (kept as the CLID's display). */
public class GetPresenceResponse extends SimpleResponse {
	private CLID _clid;

	public GetPresenceResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "GetPresence".equals(commandType);
	}

	public CLID getCLID() {
		return _clid;
	}

	public DefaultHandler getDataHandler() {
		return new AMPDataHandler() {
			protected void done() {
				responseCode = getCode();
				responseMessage = getMessage();
				_clid = new CLID(get(fields, "ID"), get(fields, "Address"), get(arguments, "social"));
				_clid.setPresence(get(fields, "Presence"));
			}
		};
	}
}
