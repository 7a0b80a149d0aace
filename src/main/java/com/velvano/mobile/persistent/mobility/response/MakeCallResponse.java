package com.velvano.mobile.persistent.mobility.response;

/** Reply to MakeCall, or to CallMake with code 41 when the server calls the user's device back. */
public class MakeCallResponse extends SimpleResponse {

	public MakeCallResponse() {
		super(16);
	}
}
