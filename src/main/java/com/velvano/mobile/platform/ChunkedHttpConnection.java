/*
 * Extends the HTTP connection type with two extra stream openers: a chunked output stream that
 * takes an int size, and a chunked input stream.
 */
package com.velvano.mobile.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public interface ChunkedHttpConnection extends HttpConnection {
	OutputStream openChunkedOutputStream(int size) throws IOException;

	InputStream openChunkedInputStream() throws IOException;
}
