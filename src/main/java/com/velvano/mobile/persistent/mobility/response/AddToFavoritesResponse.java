package com.velvano.mobile.persistent.mobility.response;

public class AddToFavoritesResponse extends SimpleResponse {

	public AddToFavoritesResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "AddToFavorites".equals(commandType);
	}
}
