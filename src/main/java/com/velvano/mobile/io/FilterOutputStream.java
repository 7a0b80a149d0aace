package com.velvano.mobile.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * CLDC style filter: each write goes straight to the wrapped stream, once.
 */
public class FilterOutputStream extends OutputStream {
	protected OutputStream out;
	
	public FilterOutputStream(OutputStream out) {
		this.out = out;
	}
	
	@Override
	public void write(int oneByte)
	throws IOException {
		out.write(oneByte);
	}
	
	@Override
	public void write(byte[] buffer)
	throws IOException {
		write(buffer, 0, buffer.length);
	}
	
	@Override
	public void write(byte[] b, int offset, int length)
	throws IOException {
		out.write(b, offset, length);
	}
	
	@Override
	public void flush()
	throws IOException {
		out.flush();
	}
	
	@Override
	public void close()
	throws IOException {
		out.close();
	}
}
