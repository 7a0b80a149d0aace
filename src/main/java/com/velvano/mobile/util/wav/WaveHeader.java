/*
 * Mutable holder for WAVE format and size fields, filled by parsing and updated by decoders.
 */
package com.velvano.mobile.util.wav;

public class WaveHeader
{
	public long length;
	public int channels;
	public long samplesPerSec;
	public int blockAlign;
	public int bitsPerSample;
	
	public long dataSize;
	public long dataLen;
	
	public int encodeType;
	
	public int blockLen;
	
	public WaveHeader()
	{
	}	
}
