package com.velvano.mobile.persistent.net.base;

import com.velvano.mobile.persistent.MaxResponse;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

public abstract class AmpResponse extends MaxResponse {
	public AmpResponse(int commandCode) {
		super(commandCode);
	}

	/**
	 * Reads the response body from the specified input stream.
	 * The default implementation reads nothing.
	 */
	public int readObject(InputStream dis) throws IOException {
		// For bodies under 256 bytes a subclass reads straight from the socket stream, so it must
		// consume exactly dataLen bytes.
		return 0;
	}

	public int readObject(InputConnection connectObj) throws IOException {
		// Opens a new data stream on every call.
		return this.readObject(connectObj.openDataInputStream());
	}

}
