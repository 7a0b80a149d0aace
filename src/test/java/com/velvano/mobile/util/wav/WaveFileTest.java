package com.velvano.mobile.util.wav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** A downloaded voicemail file (µ-law or IMA ADPCM) decoded to 16 bit PCM, as VoiceMailView plays it. */
public class WaveFileTest {

	private static short[] sine(int n) {
		short[] s = new short[n];
		for (int i = 0; i < n; i++) s[i] = (short) (8000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
		return s;
	}

	/** A wav file as the voicemail server stores it: fmt, a fact chunk, then data. */
	private static byte[] wav(int format, int bits, int blockAlign, int fmtExtra, byte[] data) throws IOException {
		return wav(format, bits, blockAlign, fmtExtra, data, true);
	}

	private static byte[] wav(int format, int bits, int blockAlign, int fmtExtra, byte[] data, boolean fact) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		WaveOutputStream out = new WaveOutputStream(new DataOutputStream(bytes));
		out.writeString("RIFF"); out.writeUInt32(36 + fmtExtra + 12 + data.length); out.writeString("WAVE");
		out.writeString("fmt "); out.writeUInt32(16 + fmtExtra);
		out.writeUInt16(format); out.writeUInt16(1); out.writeUInt32(8000); out.writeUInt32(8000 * bits / 8);
		out.writeUInt16(blockAlign); out.writeUInt16(bits);
		for (int i = 0; i < fmtExtra; i++) out.writeByte(0);
		if (fact) { out.writeString("fact"); out.writeUInt32(4); out.writeUInt32(0); }
		out.writeString("data"); out.writeUInt32(data.length); out.write(data);
		out.flush();
		return bytes.toByteArray();
	}

	/** Decodes a file and returns its PCM samples, checking the PCM header. */
	private static short[] decode(byte[] file) throws IOException {
		WaveFile wave = new WaveFile();
		assertTrue(wave.parse(new DataInputStream(new ByteArrayInputStream(file))));
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		wave.decode(new DataOutputStream(pcm));
		WaveInputStream in = new WaveInputStream(new DataInputStream(new ByteArrayInputStream(pcm.toByteArray())));
		assertEquals("RIFF", in.readString(4));
		in.skip(16);
		assertEquals(1, in.readUInt16());
		in.skip(12);
		assertEquals(16, in.readUInt16());
		assertEquals("data", in.readString(4));
		short[] samples = new short[(int) in.readUInt32() / 2];
		for (int i = 0; i < samples.length; i++) samples[i] = (short) in.readUInt16();
		return samples;
	}

	private static byte mulaw(short sample) {
		int sign = sample < 0 ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32635) + 132;
		int exponent = 7;
		while (exponent > 0 && (magnitude & (0x4000 >> (7 - exponent))) == 0) exponent--;
		int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	@Test(timeout = 10000)
	public void muLawVoicemailDecodesToTheSamplesEncoded() throws IOException {
		short[] samples = sine(400);
		byte[] data = new byte[samples.length];
		for (int i = 0; i < data.length; i++) data[i] = mulaw(samples[i]);
		for (boolean fact : new boolean[] { true, false }) { // the data chunk may follow fmt directly
			short[] pcm = decode(wav(7, 8, 1, 2, data, fact));
			assertEquals(samples.length, pcm.length);
			for (int i = 0; i < pcm.length; i++)
				assertTrue("sample " + i, Math.abs(pcm[i] - samples[i]) <= Math.abs(samples[i]) / 8 + 16);
		}
		byte[] noData = wav(7, 8, 1, 2, new byte[0], true);
		assertFalse(new WaveFile().parse(new DataInputStream(new ByteArrayInputStream(noData, 0, noData.length - 8))));
	}

	private static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };

	/** IMA ADPCM blocks of 256 bytes: the first sample in the header, then 2 samples a byte. */
	private static byte[] adpcm(short[] samples, int blockAlign) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int perBlock = (blockAlign - 4) * 2 + 1;
		int index = 0;
		for (int b = 0; b + perBlock <= samples.length; b += perBlock) {
			int predictor = samples[b];
			out.write(predictor); out.write(predictor >> 8); out.write(index); out.write(0);
			int pending = -1;
			for (int i = b + 1; i < b + perBlock; i++) {
				int step = stepSize(index), diff = samples[i] - predictor, nibble = 0;
				if (diff < 0) { nibble = 8; diff = -diff; }
				int delta = step >> 3;
				if (diff >= step) { nibble |= 4; diff -= step; delta += step; }
				if (diff >= step >> 1) { nibble |= 2; diff -= step >> 1; delta += step >> 1; }
				if (diff >= step >> 2) { nibble |= 1; delta += step >> 2; }
				predictor += (nibble & 8) != 0 ? -delta : delta;
				predictor = Math.max(-32768, Math.min(32767, predictor));
				index = Math.max(0, Math.min(88, index + INDEX[nibble & 7]));
				if (pending < 0) pending = nibble; else { out.write(pending | (nibble << 4)); pending = -1; }
			}
		}
		return out.toByteArray();
	}

	private static int stepSize(int index) {
		return (int) Math.min(32767, Math.round(7 * Math.pow(1.1, index)));
	}

	@Test
	public void adpcmVoicemailDecodesToTheSamplesEncoded() throws IOException {
		short[] samples = sine(2 * 505);
		short[] pcm = decode(wav(17, 4, 256, 4, adpcm(samples, 256)));
		assertEquals(samples.length, pcm.length);
		assertEquals(samples[505], pcm[505]);
		for (int i = 30; i < pcm.length; i++) // past the first steps, which adapt
			assertTrue("sample " + i + ": " + pcm[i] + " vs " + samples[i], Math.abs(pcm[i] - samples[i]) <= 1000);
	}
}
