/*
 * Stand-in for the native ADPCM library behind com.decoder.util.AdpcmCodec: IMA ADPCM in plain
 * Java, 4 bits a sample (low nibble first), 16-bit little-endian PCM. Encoder and decoder each
 * keep their predictor and step index from one call to the next.
 */
package com.decoder.util;

public class AdpcmCodec {

	private static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28,
			31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190,
			209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963,
			1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660,
			4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
			15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	/** [0] predictor, [1] step index */
	private static final int[] sDec = new int[2];
	private static final int[] sEnc = new int[2];

	/** len ADPCM bytes from in become 4*len PCM bytes in out (160 give 640). */
	public static void decode(byte[] in, int len, byte[] out) {
		synchronized (sDec) {
			for (int i = 0; i < len * 2; i++) {
				int s = step(sDec, (in[i >> 1] >> ((i & 1) * 4)) & 0x0F);
				out[2 * i] = (byte) s;
				out[2 * i + 1] = (byte) (s >> 8);
			}
		}
	}

	/** len PCM bytes from in become len/4 ADPCM bytes in out (640 give 160). */
	public static void encode(byte[] in, int len, byte[] out) {
		synchronized (sEnc) {
			for (int i = 0; i < len / 2; i++) {
				int diff = (short) ((in[2 * i] & 0xFF) | in[2 * i + 1] << 8) - sEnc[0];
				int st = STEP[sEnc[1]], code = 0;
				if (diff < 0) {
					code = 8;
					diff = -diff;
				}
				for (int bit = 4; bit > 0; bit >>= 1, st >>= 1) {
					if (diff >= st) {
						code |= bit;
						diff -= st;
					}
				}
				step(sEnc, code);
				if ((i & 1) == 0)
					out[i >> 1] = (byte) code;
				else
					out[i >> 1] |= code << 4;
			}
		}
	}

	/** Applies one code to the state and returns the new sample. */
	private static int step(int[] state, int code) {
		int st = STEP[state[1]];
		int diff = st >> 3;
		if ((code & 4) != 0)
			diff += st;
		if ((code & 2) != 0)
			diff += st >> 1;
		if ((code & 1) != 0)
			diff += st >> 2;
		int p = state[0] + ((code & 8) != 0 ? -diff : diff);
		state[0] = Math.max(-32768, Math.min(32767, p));
		state[1] = Math.max(0, Math.min(88, state[1] + INDEX[code & 7]));
		return state[0];
	}
}
