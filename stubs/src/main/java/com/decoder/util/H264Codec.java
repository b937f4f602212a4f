/*
 * Stand-in for the native H.264 decoder library behind com.decoder.util.H264Codec: its own
 * jcodec decoder, so P-frames decode against this stream's earlier frames.
 */
package com.decoder.util;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;

import com.P2PCam.VideoActivity;

public class H264Codec {

	private static H264Decoder sDecoder;
	private static byte[][] sBuffer = VideoActivity.newBuffer();

	/** Returns 0; the argument (the caller's decoder kind) is not needed by jcodec. */
	public static synchronized int InitCodec(byte type) {
		sDecoder = new H264Decoder();
		return 0;
	}

	public static synchronized int UninitCodec() {
		sDecoder = null;
		return 0;
	}

	/**
	 * Decodes the access unit in[0..len) into out as RGB565 little-endian. para[0] is 1 when a
	 * picture came out (else 0), para[1] its byte count, para[2] and para[3] its width and
	 * height. Returns the bytes consumed (the whole unit), or -1 without a decoder.
	 */
	public static synchronized int H264Decode(byte[] out, byte[] in, int len, int[] para) {
		if (sDecoder == null)
			return -1;
		Picture pic = VideoActivity.decode(sDecoder, sBuffer, in, len);
		para[0] = pic == null ? 0 : 1;
		para[1] = pic == null ? 0 : VideoActivity.toRgb565(pic, out);
		para[2] = pic == null ? 0 : pic.getCroppedWidth();
		para[3] = pic == null ? 0 : pic.getCroppedHeight();
		return len;
	}
}
