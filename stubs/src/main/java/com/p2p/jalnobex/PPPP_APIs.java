/*
 * Stand-in for the native P2P library (PPPP). Sessions go to stand-in cameras in this process
 * (StandInCamera, one per UID); each session has one byte pipe per channel from the camera to the
 * app. Return codes follow the library's: 0 ok, -1 not initialised, -2 already initialised,
 * -3 time-out, -5 invalid parameter, -6 device not online, -11 invalid session handle,
 * -14 session closed by PPPP_Close.
 */
package com.p2p.jalnobex;

import java.util.HashMap;
import java.util.Map;

public class PPPP_APIs {
	private static boolean initialized = false;
	private static int nextHandle = 0;
	private static final Map<Integer, StandInCamera.Link> links = new HashMap<Integer, StandInCamera.Link>();

	public static synchronized int PPPP_Initialize(byte[] parameter) {
		if (initialized) return -2;
		initialized = true;
		return 0;
	}

	public static synchronized int PPPP_DeInitialize() {
		if (!initialized) return -1;
		for (StandInCamera.Link link : links.values()) link.close();
		links.clear();
		initialized = false;
		return 0;
	}

	public static int PPPP_NetworkDetect(st_PPPP_NetInfo info, int udpPort) {
		info.bFlagInternet = 1;
		info.bFlagHostResolved = 1;
		info.bFlagServerHello = 1;
		return 0;
	}

	public static int PPPP_Connect(String uid, byte lanSearch, int udpPort) {
		StandInCamera.Link link;
		synchronized (PPPP_APIs.class) {
			if (!initialized) return -1;
		}
		if (uid == null || uid.length() == 0) return -5;
		StandInCamera camera = StandInCamera.get(uid);
		if (camera == null) return -6;
		link = camera.connect();
		synchronized (PPPP_APIs.class) {
			links.put(nextHandle, link);
			return nextHandle++;
		}
	}

	private static synchronized StandInCamera.Link link(int handle) {
		return links.get(handle);
	}

	public static int PPPP_Check(int handle, st_PPPP_Session session) {
		StandInCamera.Link link = link(handle);
		if (link == null) return -11;
		if (link.closed) return -14;
		session.mode = 0;
		return 0;
	}

	public static int PPPP_Close(int handle) {
		StandInCamera.Link link = link(handle);
		if (link == null) return -11;
		link.close();
		return 0;
	}

	/** Reads exactly size[0] bytes; timeoutMs -1 waits without limit. On any error size[0] is 0. */
	public static int PPPP_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		StandInCamera.Link link = link(handle);
		int ret = link == null ? -11 : (channel < 1 || channel > 4 || size[0] > buf.length) ? -5
				: link.pipes[channel].read(buf, size[0], timeoutMs);
		if (ret != 0) size[0] = 0;
		return ret;
	}

	public static int PPPP_Write(int handle, byte channel, byte[] buf, int size) {
		StandInCamera.Link link = link(handle);
		if (link == null) return -11;
		if (link.closed) return -14;
		if (channel < 1 || channel > 4 || size < 0 || size > buf.length) return -5;
		link.receive(channel, buf, size);
		return size;
	}

	/** Bytes waiting to be sent (none: writes reach the camera at once) and waiting to be read. */
	public static int PPPP_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
		StandInCamera.Link link = link(handle);
		if (link == null) return -11;
		if (link.closed) return -14;
		if (channel < 1 || channel > 4) return -5;
		if (writeSize != null) writeSize[0] = 0;
		if (readSize != null) readSize[0] = link.pipes[channel].size();
		return 0;
	}
}
