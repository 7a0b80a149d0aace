package com.velvano.mobile.util.wav;

import java.io.DataOutputStream;
import java.io.IOException;

public class AdpcmDecoder extends WaveDecoder
{
	private static final int IMA_ADPCM = 17;

	private final static int index_table[] = { -1, -1, -1, -1, 2, 4, 6, 8,
			-1, -1, -1, -1, 2, 4, 6, 8 };

	private final static int step_table[] = { 7, 8, 9, 10, 11, 12, 13, 14,
			16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
			73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253,
			279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876,
			963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
			2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132,
			7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
			20350, 22385, 24623, 27086, 29794, 32767 };

	private WaveHeader _header = null;

	private WaveInputStream _wavInStream = null;

	public AdpcmDecoder(WaveHeader header, WaveInputStream inStream)
	{
		_header = header;
		_wavInStream = inStream;
	}

	public boolean isValid()
	{
		if (_header.encodeType != IMA_ADPCM || _header.bitsPerSample != 4
				|| _header.channels != 1 || _header.blockAlign <= 4)
			return false;
		return true;
	}

	public boolean decode(DataOutputStream outputStream) throws IOException
	{
		/* Each block: a 4 byte header with the first sample, then 2 samples a byte */
		long blocks = _header.dataSize / _header.blockAlign;
		long rest = _header.dataSize % _header.blockAlign;
		long samples = blocks * ((_header.blockAlign - 4) * 2 + 1);
		if (rest > 4) samples += (rest - 4) * 2 + 1;
		_header.dataLen = samples * 2;
		_header.length = _header.dataLen + 44;

		WaveOutputStream wavOutStream = writePcmHeader(outputStream, _header);

		byte[] block = new byte[_header.blockAlign];
		int r = _wavInStream.read(block);
		while (r > 4)
		{
			decodeBlock(block, r, wavOutStream);
			r = _wavInStream.read(block);
		}
		return true;
	}

	private void decodeBlock(byte[] block, int len, WaveOutputStream out) throws IOException
	{
		int predictor = (short) ((block[0] & 0xFF) | (block[1] << 8));
		int index = Math.min(Math.max(block[2], 0), 88);
		out.writeUInt16(predictor);

		for (int i = 4; i < len; i++)
		{
			for (int shift = 0; shift <= 4; shift += 4)
			{
				int nibble = (block[i] >> shift) & 0x0F;
				int step = step_table[index];
				int diff = step >> 3;
				if ((nibble & 4) != 0) diff += step;
				if ((nibble & 2) != 0) diff += step >> 1;
				if ((nibble & 1) != 0) diff += step >> 2;
				if ((nibble & 8) != 0) predictor -= diff;
				else predictor += diff;
				predictor = Math.min(Math.max(predictor, -32768), 32767);
				index = Math.min(Math.max(index + index_table[nibble], 0), 88);
				out.writeUInt16(predictor);
			}
		}
	}
}
