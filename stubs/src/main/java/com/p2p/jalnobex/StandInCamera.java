/*
 * Stand-in for a home camera reached over P2P (a device, not rebuilt): one per UID, in this process,
 * behind the PPPP library stand-in (PPPP_APIs). IO control 1/2 starts/stops H.264 video (jcodec) on
 * channel 1, 3/4 a G.711 tone on channel 2, 82/83/88 pick 1280x720, 640x480, 320x240; talk-back on
 * channel 3 is counted in sessions that talk (80 to 81). Every other IO control is answered on
 * channel 4 with its own type: a command with a payload stores it and answers success (byte 0), a
 * query answers what was stored.
 * The starting values come from standin-camera.properties beside this class.
 */
package com.p2p.jalnobex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.zalmevik.audioCodec.G711Codec;

public class StandInCamera {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Properties DATA = new Properties();
	static {
		try (InputStream in = StandInCamera.class.getResourceAsStream("standin-camera.properties")) {
			DATA.load(new InputStreamReader(in, UTF8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	/** A setting command and the query that reads back what it stored; other commands keep it under their own type. */
	private static final int[][] SET_QUERY = {{86, 152}, {98, 99}, {145, 151}, {153, 154}, {155, 156}, {157, 158}};
	private static final Map<String, StandInCamera> cameras = new HashMap<String, StandInCamera>();

	/** The camera of a UID, or null when the data file lists it as offline. */
	public static synchronized StandInCamera get(String uid) {
		if (Arrays.asList(DATA.getProperty("offline", "").split(",")).contains(uid)) return null;
		StandInCamera camera = cameras.get(uid);
		if (camera == null) {
			camera = new StandInCamera(uid);
			cameras.put(uid, camera);
		}
		return camera;
	}

	private final String uid;
	private final Properties settings = new Properties();
	private volatile int online = 0;
	/** Sessions talking (between IO controls 80 and 81) and the talk-back bytes they sent on channel 3. */
	private int talkers;
	public volatile int talkBytes;

	public synchronized boolean talking() {
		return talkers > 0;
	}

	/** Sessions open now. */
	public int sessions() {
		return online;
	}

	private StandInCamera(String uid) {
		this.uid = uid;
		settings.putAll(DATA);
	}

	synchronized Link connect() {
		online++;
		return new Link();
	}

	private String value(String key) {
		return settings.getProperty(key, "");
	}

	/** The answer to an IO control, or null for the stream commands, which get none. */
	private byte[] answer(Link link, int type, String payload) {
		switch (type) {
		case 1: link.startVideo(); return null;
		case 2: link.video = false; return null;
		case 3: link.startAudio(); return null;
		case 4: link.audio = false; return null;
		case 80: case 81: link.talk(type == 80); return null;
		case 82: link.size = new int[] {1280, 720}; return null;
		case 83: link.size = new int[] {640, 480}; return null;
		case 88: link.size = new int[] {320, 240}; return null;
		case 87: return text(value("type") + "##" + uid + "##" + value("mac") + "##" + value("version") + "##" + value("ip") + "##0");
		case 111: return text(value("version"));
		case 112: return text(value("version") + "##" + value("mac"));
		case 113: // takes the firmware at the URL and runs it from now on
			settings.setProperty("version", value("update.version"));
			return new byte[1];
		case 159: // lamp, then the on/off, video and alarm schedule switches
			return text(value("149") + value("151").charAt(0) + value("99").charAt(0) + value("154").charAt(0));
		default:
			if (payload.length() == 0) {
				String stored = settings.getProperty(String.valueOf(type));
				return stored != null ? text(stored) : new byte[1];
			}
			String key = String.valueOf(type);
			for (int[] setQuery : SET_QUERY) {
				if (setQuery[0] == type) key = String.valueOf(setQuery[1]);
			}
			settings.setProperty(key, payload);
			return new byte[1];
		}
	}

	private static byte[] text(String s) {
		return s.getBytes(UTF8);
	}

	/** One P2P session to this camera. */
	class Link {
		final Pipe[] pipes = {null, new Pipe(), new Pipe(), new Pipe(), new Pipe()};
		volatile boolean closed, video, audio, talking;
		volatile int[] size = {640, 480};
		private int videoRun, audioRun;
		private final long start = System.currentTimeMillis();

		/** What the app writes: IO-control packets on channel 4, talk-back on channel 3. */
		void receive(int channel, byte[] buf, int n) {
			if (channel == 3 && talking) talkBytes += n;
			if (channel != 4 || n < 8) return;
			int type = (buf[4] & 0xFF) | (buf[5] & 0xFF) << 8;
			int len = Math.min((buf[6] & 0xFF) | (buf[7] & 0xFF) << 8, n - 8);
			byte[] data = answer(this, type, new String(buf, 8, len, UTF8));
			if (data != null) {
				send(4, 3, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type).putShort((short) data.length).array(), data);
			}
		}

		/** Stream head (24-bit little-endian size of what follows, stream type), then head and data. */
		private void send(int channel, int streamType, byte[] head, byte[] data) {
			int n = head.length + data.length;
			pipes[channel].write(ByteBuffer.allocate(4 + n).order(ByteOrder.LITTLE_ENDIAN).putInt(n | streamType << 24).put(head).put(data).array());
		}

		/** codec u16, online count u8, flag u8 (0 key frame), width u16, height u16, data size u32, timestamp u32. */
		private byte[] frameHead(int codec, int flag, int width, int height, int dataSize) {
			return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) codec).put((byte) online).put((byte) flag)
					.putShort((short) width).putShort((short) height).putInt(dataSize).putInt((int) (System.currentTimeMillis() - start)).array();
		}

		synchronized void startVideo() {
			if (video) return;
			video = true;
			final int run = ++videoRun;
			new Thread("StandInCamera video " + uid) {
				public void run() {
					streamVideo(run);
				}
			}.start();
		}

		synchronized void startAudio() {
			if (audio) return;
			audio = true;
			final int run = ++audioRun;
			new Thread("StandInCamera audio " + uid) {
				public void run() {
					streamAudio(run);
				}
			}.start();
		}

		/** 10 frames a second: a grey ramp with a moving bar and a drifting tint; a key frame each second. */
		private void streamVideo(int run) {
			H264Encoder encoder = null;
			Picture pic = null;
			ByteBuffer out = null;
			for (int n = 0; video && run == videoRun && !closed; n++) {
				long t = System.currentTimeMillis();
				int[] wh = size;
				int w = wh[0], h = wh[1];
				if (pic == null || pic.getWidth() != w || pic.getHeight() != h) {
					encoder = H264Encoder.createH264Encoder();
					encoder.setKeyInterval(10);
					pic = Picture.create(w, h, ColorSpace.YUV420J);
					out = ByteBuffer.allocate(w * h * 3);
				}
				byte[] y = pic.getPlaneData(0);
				int bar = n * 8 % w;
				for (int j = 0; j < h; j++) {
					for (int i = 0; i < w; i++) {
						y[j * w + i] = (byte) (Math.abs(i - bar) < w / 16 ? 110 : j * 200 / h - 100);
					}
				}
				Arrays.fill(pic.getPlaneData(1), (byte) (n * 3 % 160 - 80));
				Arrays.fill(pic.getPlaneData(2), (byte) 30);
				out.clear();
				VideoEncoder.EncodedFrame frame = encoder.encodeFrame(pic, out);
				ByteBuffer coded = frame.getData();
				byte[] data = new byte[coded.remaining()];
				coded.get(data);
				send(1, 1, frameHead(3, frame.isKeyFrame() ? 0 : 1, w, h, data.length), data);
				pause(t + 100);
			}
		}

		/** A 440 Hz tone, G.711 in 160-byte frames of 20 ms. */
		private void streamAudio(int run) {
			byte[] pcm = new byte[320], data = new byte[160];
			long next = System.currentTimeMillis();
			for (int n = 0; audio && run == audioRun && !closed;) {
				for (int i = 0; i < 160; i++, n++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n % 8000) / 8000));
					pcm[2 * i] = (byte) s;
					pcm[2 * i + 1] = (byte) (s >> 8);
				}
				G711Codec.encode(data, pcm, pcm.length);
				send(2, 2, frameHead(1284, 0, 0, 0, data.length), data);
				pause(next += 20);
			}
		}

		private void pause(long until) {
			long ms = until - System.currentTimeMillis();
			try {
				if (ms > 0) Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		void talk(boolean on) {
			synchronized (StandInCamera.this) {
				if (talking != on && !closed) talkers += on ? 1 : -1;
				talking = on && !closed;
			}
		}

		void close() {
			talk(false);
			synchronized (StandInCamera.this) {
				if (closed) return;
				closed = true;
				online--;
			}
			for (int i = 1; i < pipes.length; i++) pipes[i].close();
		}
	}

	/** Bytes from the camera to the app on one channel of one session. */
	static class Pipe {
		private static final int MAX_PENDING = 4 << 20; // past this the camera drops what the app does not read
		private byte[] buf = new byte[0];
		private int len;
		private boolean closed;

		synchronized void write(byte[] data) {
			if (closed || len > MAX_PENDING) return;
			if (len + data.length > buf.length) buf = Arrays.copyOf(buf, Math.max(2 * buf.length, len + data.length));
			System.arraycopy(data, 0, buf, len, data.length);
			len += data.length;
			notifyAll();
		}

		/** 0 with exactly n bytes, -3 after timeoutMs (-1: no limit), -14 once closed. */
		synchronized int read(byte[] dst, int n, int timeoutMs) {
			long end = System.currentTimeMillis() + timeoutMs;
			try {
				while (len < n && !closed) {
					long left = end - System.currentTimeMillis();
					if (timeoutMs < 0) wait();
					else if (left > 0) wait(left);
					else return -3;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return -3;
			}
			if (closed) return -14;
			System.arraycopy(buf, 0, dst, 0, n);
			len -= n;
			System.arraycopy(buf, n, buf, 0, len);
			return 0;
		}

		synchronized int size() {
			return len;
		}

		synchronized void close() {
			closed = true;
			buf = new byte[0];
			len = 0;
			notifyAll();
		}
	}
}
