package com.velvano.mobile.persistent.mobility.response;

public class RemoveDirectoryResponse extends SimpleResponse {

	public RemoveDirectoryResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "RemoveDirectory".equals(commandType);
	}
}
