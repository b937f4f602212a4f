/*
 * Stand-in for the native G.711 library (libg711) behind org.zalmevik.audioCodec.g711: G.711 mu-law,
 * one byte per 16-bit little-endian PCM sample, the same law both ways.
 */
package org.zalmevik.audioCodec;

public class G711Codec {
	private static final int BIAS = 0x84, CLIP = 32635;

	/** Encodes len bytes of PCM from in into len / 2 mu-law bytes in out; returns the bytes written. */
	public static int encode(byte[] out, byte[] in, int len) {
		int n = Math.min(len / 2, out.length);
		for (int i = 0; i < n; i++) {
			int s = (short) ((in[2 * i] & 0xFF) | in[2 * i + 1] << 8);
			int sign = s < 0 ? 0x80 : 0;
			s = Math.min(Math.abs(s), CLIP) + BIAS;
			int exp = 7;
			while (exp > 0 && (s & (0x80 << exp)) == 0) exp--;
			out[i] = (byte) ~(sign | exp << 4 | (s >> (exp + 3)) & 0x0F);
		}
		return n;
	}

	/** Decodes len mu-law bytes from in into 2 * len bytes of PCM in out; returns the bytes written. */
	public static int decode(byte[] out, byte[] in, int len) {
		int n = Math.min(len, out.length / 2);
		for (int i = 0; i < n; i++) {
			int u = ~in[i] & 0xFF;
			int exp = (u >> 4) & 7;
			int s = ((((u & 0x0F) << 3) + BIAS) << exp) - BIAS;
			if ((u & 0x80) != 0) s = -s;
			out[2 * i] = (byte) s;
			out[2 * i + 1] = (byte) (s >> 8);
		}
		return 2 * n;
	}
}
