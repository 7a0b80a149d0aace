package com.velvano.mobile.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * CLDC style filter: reads go straight to the wrapped stream. It neither marks nor
 * reports what is available, so a parser on top can't read past the end of one document.
 */
public class FilterInputStream extends InputStream {
	protected InputStream in;
	
	protected FilterInputStream(InputStream in) {
		this.in = in;
	}
	
	@Override
	public int read()
	throws IOException {
		return in.read();
	}
	
	@Override
	public int read(byte[] b)
	throws IOException {
		return read(b, 0, b.length);
	}
	
	@Override
	public int read(byte[] b, int offset, int length)
	throws IOException {
		return in.read(b, offset, length);
	}
	
	@Override
	public void close()
	throws IOException {
		in.close();
	}
}
