/*
 * Parses a RIFF/WAVE stream up to the start of its sample data and picks a decoder for it. parse
 * reads the header fields in order into a WaveHeader and stops at the first mismatch. It then
 * skips chunks until 'data' and hands the header and the still-open stream, now positioned at the
 * samples, to a mu-law or ADPCM decoder. decode must follow a parse that returned true.
 */
package com.velvano.mobile.util.wav;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WaveFile
{
	private WaveHeader _header = null;

	private WaveDecoder _decoder = null;

	private static final int IMA_ADPCM = 17; 
	private static final int IMA_MULAW = 7; 

	private WaveInputStream _wavInStream = null;

	public WaveFile()
	{
	}

	public boolean parse(DataInputStream inputStream) throws IOException
	{
		_wavInStream = new WaveInputStream(inputStream);
		_header = new WaveHeader();
		boolean isSuccess = true;
		
		/* Read wav header */
		if (!"RIFF".equals(_wavInStream.readString(4)))
			isSuccess = false;
		else
		{
			_wavInStream.skip(4); // Skip chunk size

			if (!"WAVE".equals(_wavInStream.readString(4)))
				isSuccess = false;
			else
			{
				if (!"fmt ".equals(_wavInStream.readString(4)))
					isSuccess = false;
				else
				{
					long fmtSize = _wavInStream.readUInt32(); 

					_header.encodeType = _wavInStream.readUInt16(); // wFormatTag
					_header.channels = _wavInStream.readUInt16();
					_header.samplesPerSec = _wavInStream.readUInt32();
					_wavInStream.skip(4); // skip dwAvgBytesPerSec

					_header.blockAlign = _wavInStream.readUInt16();
					_header.bitsPerSample = _wavInStream.readUInt16();

					// The fields read above take 16 bytes, so a fmt chunk of size 18 leaves 2
					// extra bytes to skip.
					_wavInStream.skip(fmtSize - 16); // skip cbSize and other data

					/* Skip any chunks that precede the data chunk */
					String chunkId = _wavInStream.readString(4);
					// A read past the end leaves the id buffer zero-filled, and trim strips those
					// characters, so the loop stops instead of spinning.
					while (!"data".equals(chunkId) && chunkId.trim().length() > 0) // blank at end of file
					{
						long chunkSize = _wavInStream.readUInt32();
						_wavInStream.skip(chunkSize);
						chunkId = _wavInStream.readString(4);
					}

					if (!"data".equals(chunkId))
						isSuccess = false;
					else
					{
						_header.dataSize = _wavInStream.readUInt32(); 

						if (_header.encodeType == IMA_MULAW)
							_decoder = new MuLawDecoder(_header, _wavInStream);
						else if (_header.encodeType == IMA_ADPCM)
							_decoder = new AdpcmDecoder(_header, _wavInStream);
						else
							// other decoder not implement yet
							isSuccess = false;

						if (isSuccess) isSuccess = canDecode();
					}
				}
			}
		}
		return isSuccess;
	}	

	public boolean canDecode()
	{
		return (_decoder != null && _decoder.isValid());
	}

	public void decode(DataOutputStream outStream) throws IOException
	{
		// Throws NullPointerException if parse never set a decoder.
		_decoder.decode(outStream);
	}

}
