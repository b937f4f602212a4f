/*
 * Stand-in for the native "recorder" library behind jni_recoder's recording calls: writes an MP4
 * with jcodec. The H.264 Annex-B access units go in as they are (no re-encoding), timed by their
 * arrival; the G.711 audio is decoded to 16-bit PCM for a PCM track. One recording at a time.
 */
package com.vallelor.hisense;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.zalmevik.audioCodec.g711;

public class Mp4Recoder {

	private static int sWidth, sHeight;
	private static double sFps;
	private static AudioFormat sAudioFormat;
	private static SeekableByteChannel sOut;
	private static MP4Muxer sMuxer;
	private static MuxerTrack sVideo;
	private static PCMMP4MuxerTrack sAudio;
	private static Packet sPending;
	private static long sStart, sFrames;
	private static g711 sG711 = new g711();

	public static synchronized int ConfigRecoderVideo(int width, int height, double fps, String codec) {
		sWidth = width;
		sHeight = height;
		sFps = fps;
		return 0;
	}

	/** sampleFmt is the sample size in bits; the audio arrives as G.711 whatever desLayout says. */
	public static synchronized int ConfigRecoderAudio(int channels, long sampleRate, int sampleFmt, int desLayout) {
		sAudioFormat = new AudioFormat((int) sampleRate, sampleFmt, channels, true, false);
		return 0;
	}

	public static synchronized int InitRecoder(String out_filename) {
		try {
			sOut = NIOUtils.writableChannel(new File(out_filename));
			sMuxer = MP4Muxer.createMP4MuxerToChannel(sOut);
			sVideo = sMuxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(sWidth, sHeight), ColorSpace.YUV420J));
			sAudio = sAudioFormat == null ? null : sMuxer.addPCMAudioTrack(sAudioFormat);
			sAudioFormat = null;
			sPending = null;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Frames before the first I-frame (frameFlag 0) are dropped. */
	public static synchronized int WriteRecFrame(byte[] data, long size, int frameFlag) {
		if (sVideo == null || (sPending == null && frameFlag != 0))
			return -1;
		long now = System.currentTimeMillis();
		if (sPending == null) {
			sStart = now;
			sFrames = 0;
		}
		Packet pkt = Packet.createPacket(ByteBuffer.wrap(Arrays.copyOf(data, (int) size)), now - sStart, 1000, 0,
				sFrames++, frameFlag == 0 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
		int ret = sPending == null ? 0 : addPending(pkt.pts - sPending.pts);
		sPending = pkt;
		return ret;
	}

	public static synchronized int WriteRecAudio(byte[] data, long size) {
		if (sAudio == null || sPending == null)
			return -1;
		byte[] pcm = new byte[(int) size * 2];
		int n = sG711.g711Decode(pcm, data, (int) size);
		try {
			sAudio.addSamples(ByteBuffer.wrap(pcm, 0, n));
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static synchronized int CloseRecoder(String out_filename) {
		if (sMuxer == null)
			return -1;
		int ret = 0;
		try {
			if (sPending != null)
				addPending(Math.round(1000 / sFps));
			sMuxer.finish();
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		NIOUtils.closeQuietly(sOut);
		sMuxer = null;
		sVideo = null;
		sAudio = null;
		sPending = null;
		return ret;
	}

	private static int addPending(long duration) {
		sPending.setDuration(Math.max(duration, 1));
		try {
			sVideo.addFrame(sPending);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
