/*
 * Adds little-endian unsigned reads and fixed-length ASCII reads to DataInputStream for WAVE
 * parsing; the integer reads share one 4-byte buffer.
 */
package com.velvano.mobile.util.wav;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class WaveInputStream extends DataInputStream
{
	private byte[] _buffer = new byte[4];

	public WaveInputStream(DataInputStream inputStream)
	{
		super(inputStream);
	}

	/* Read string with number of chars */
	public String readString(int length) throws IOException
	{
		byte[] asciiBuff = new byte[length];
		String res = "";
		// Fewer bytes than length leave trailing zero characters.
		read(asciiBuff);
		try
		{
			res = new String(asciiBuff, "US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return res;
	}

	/* Read 4 bytes without signed */
	public long readUInt32() throws IOException
	{
		read(_buffer);

		int value = (_buffer[3] << 24) | (_buffer[2] & 0xff) << 16
				| (_buffer[1] & 0xff) << 8 | (_buffer[0] & 0xff);

		// Masking to long keeps values above 2^31 positive: bytes FF FF FF FF give 4294967295, and
		// bytes 10 00 00 00 give 16.
		return value & 0xffffffffL;
	}
	
	/* Read 2 bytes without signed */
	public int readUInt16() throws IOException
	{
		read(_buffer, 0, 2);

		return (_buffer[1] & 0xff) << 8 | (_buffer[0] & 0xff);
	}
}
