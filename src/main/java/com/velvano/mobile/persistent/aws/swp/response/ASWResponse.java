/*
 * Plain HTTP response used for ASW commands that return no events.
 */
package com.velvano.mobile.persistent.aws.swp.response;

import com.velvano.mobile.persistent.HTTPResponse;

public class ASWResponse extends HTTPResponse {

	public ASWResponse(int commandCode) {
		super(commandCode);
	}

}
