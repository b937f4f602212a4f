/*
 * Stand-in for the native H.264 decoder library behind com.P2PCam.VideoActivity: one decoder for
 * the live stream, handing on to jcodec's pure-Java H.264 decoder and giving RGB565 pixels.
 */
package com.P2PCam;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class VideoActivity {

	private static H264Decoder sDecoder;
	private static byte[][] sBuffer = newBuffer();

	public static synchronized void codecInit() {
		sDecoder = new H264Decoder();
	}

	public static synchronized void codecDeAlloc() {
		sDecoder = null;
	}

	/**
	 * Decodes one Annex-B access unit; the picture goes to outRgb565 as RGB565 little-endian,
	 * row after row. Returns the picture's byte count, or 0 when no picture came out.
	 */
	public static synchronized int frameDecodeFast(byte[] h264, int len, byte[] outRgb565) {
		if (sDecoder == null)
			return 0;
		Picture pic = decode(sDecoder, sBuffer, h264, len);
		return pic == null ? 0 : toRgb565(pic, outRgb565);
	}

	/** Picture planes for up to 1920x1088; shared with com.decoder.util.H264Codec as the rest below. */
	public static byte[][] newBuffer() {
		return Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
	}

	/** A bad unit gives null, as the native decoder gave no picture. */
	public static Picture decode(H264Decoder decoder, byte[][] buffer, byte[] h264, int len) {
		try {
			return decoder.decodeFrame(ByteBuffer.wrap(h264, 0, len), buffer);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** YUV420 full range (jcodec keeps samples minus 128) to RGB565 little-endian. */
	public static int toRgb565(Picture pic, byte[] out) {
		int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
		int ys = pic.getPlaneWidth(0), cs = pic.getPlaneWidth(1);
		byte[] py = pic.getPlaneData(0), pu = pic.getPlaneData(1), pv = pic.getPlaneData(2);
		int o = 0;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int y = py[j * ys + i] + 128, c = (j >> 1) * cs + (i >> 1), u = pu[c], v = pv[c];
				int r = clip(y + ((91881 * v) >> 16));
				int g = clip(y - ((22554 * u + 46802 * v) >> 16));
				int b = clip(y + ((116130 * u) >> 16));
				int px = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
				out[o++] = (byte) px;
				out[o++] = (byte) (px >> 8);
			}
		}
		return o;
	}

	private static int clip(int x) {
		return x < 0 ? 0 : x > 255 ? 255 : x;
	}
}
