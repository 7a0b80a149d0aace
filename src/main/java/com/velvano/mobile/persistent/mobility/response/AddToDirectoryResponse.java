package com.velvano.mobile.persistent.mobility.response;

public class AddToDirectoryResponse extends SimpleResponse {

	public AddToDirectoryResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "AddToDirectory".equals(commandType);
	}
}
