/*
 * Expands 8-bit mu-law WAVE data into 16-bit PCM: decode rewrites the shared header's lengths,
 * writes a PCM header through writePcmHeader, then turns each input byte into one little-endian
 * sample.
 */
package com.velvano.mobile.util.wav;

import java.io.DataOutputStream;
import java.io.IOException;

public class MuLawDecoder extends WaveDecoder
{
	private static final int IMA_MULAW = 7; 

	/* Lookup table for the exponent */
	private final static short exp_lut[] = { 0, 132, 396, 924, 1980, 4092,
			8316, 16764 };

	private WaveHeader _header = null;

	private WaveInputStream _wavInStream = null;

	public MuLawDecoder(WaveHeader header, WaveInputStream inStream)
	{
		_header = header;
		_wavInStream = inStream;
	}

	public boolean isValid()
	{
		if (_header.encodeType != IMA_MULAW || _header.bitsPerSample != 8)
			return false;
		return true;
	}

	public boolean decode(DataOutputStream outputStream) throws IOException
	{
		/* PCM is 16 bit */
		_header.dataLen = _header.dataSize * 2;
		// Each input byte yields two output bytes; adding the 44-byte header gives length 2044 for
		// 1000 data bytes.
		_header.length = _header.dataLen + 44;

		WaveOutputStream wavOutStream = writePcmHeader(outputStream, _header);

		byte[] inBuffer = new byte[1];
		short outValue = 0;

		int r = _wavInStream.read(inBuffer);

		while (r > 0)
		{
			outValue = decodeBlock(inBuffer);
			wavOutStream.writeUInt16(outValue);

			/* Read next block */
			r = _wavInStream.read(inBuffer);
		}

		return true;
	}

	private short decodeBlock(byte[] inBuffer)
	{
		// Input 0x00 complements to all ones: sign set, exponent 7, mantissa 15, so 16764 + (15 <<
		// 10) = 32124, negated to -32124.
		int ulawbyte = ~inBuffer[0];
		int sign = ulawbyte & 0x80;
		int exponent = (ulawbyte >> 4) & 0x07;
		int mantissa = ulawbyte & 0x0F;
		int sample = exp_lut[exponent] + (mantissa << (exponent + 3));

		if (sign != 0) sample = -sample;

		return ((short) sample);
	}

}
