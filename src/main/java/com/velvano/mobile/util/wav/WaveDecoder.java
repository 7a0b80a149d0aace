package com.velvano.mobile.util.wav;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class WaveDecoder
{	
	public abstract boolean isValid();
	public abstract boolean decode(DataOutputStream outputStream) throws IOException;

	private static final int PCM = 1;

	/* Writes the header of the 16 bit PCM wav that a decoder makes */
	protected static WaveOutputStream writePcmHeader(DataOutputStream outputStream, WaveHeader header) throws IOException
	{
		// header.length and dataLen must already be set; this writes exactly 44 bytes and must
		// come before any sample data.
		WaveOutputStream wavOutStream = new WaveOutputStream(outputStream);

		/* Create wav header */
		wavOutStream.writeString("RIFF");
		// The RIFF size excludes the 8 bytes of the "RIFF" id and this size field.
		wavOutStream.writeUInt32(header.length - 8);
		wavOutStream.writeString("WAVE");

		// 'fmt ' chunk
		wavOutStream.writeString("fmt ");
		wavOutStream.writeUInt32(16); // fmt chunk size
		wavOutStream.writeUInt16(PCM); // wFormatTag
		wavOutStream.writeUInt16(header.channels);
		wavOutStream.writeUInt32(header.samplesPerSec);
		// Two bytes per 16-bit sample per channel; e.g. mono 8000 Hz gives 16000 here and a block
		// align of 2.
		wavOutStream.writeUInt32(header.samplesPerSec * header.channels * 2); // dwAvgBytesPerSec
		wavOutStream.writeUInt16(header.channels * 2); // wBlockAlign
		wavOutStream.writeUInt16(16); // wBitsPerSample

		// 'data' chunk
		wavOutStream.writeString("data");
		wavOutStream.writeUInt32(header.dataLen); // data chunk size

		return wavOutStream;
	}
}
