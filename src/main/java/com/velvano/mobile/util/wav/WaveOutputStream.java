/*
 * Adds ASCII string writes and little-endian 16- and 32-bit integer writes to DataOutputStream,
 * matching the byte order WaveInputStream reads.
 */
package com.velvano.mobile.util.wav;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class WaveOutputStream extends DataOutputStream
{
	public WaveOutputStream(DataOutputStream outputStream)
	{
		super(outputStream);
	}

	/* Write string as ASCII */
	public void writeString(String str) throws IOException
	{
		try
		{
			byte[] bytes = str.getBytes("US-ASCII");
			write(bytes);
		} catch (UnsupportedEncodingException e)
		{
		}
	}

	/* Write 4 bytes */
	public void writeUInt32(long value) throws IOException
	{
		// writeByte keeps only the low eight bits, so writing 16 emits 10 00 00 00, lowest byte
		// first.
		writeByte((int) value);
		writeByte((int) (value >>> 8));
		writeByte((int) (value >>> 16));
		writeByte((int) (value >>> 24));
	}

	/* Write 2 bytes */
	public void writeUInt16(int value) throws IOException
	{
		writeByte(value);
		writeByte(value >>> 8);
	}
}
