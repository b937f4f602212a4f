/*
 * Turns playback commands into control messages sent through the IP2PInterface set by
 * SetInterface, so SetInterface must be called first. Each method picks a control code from
 * AVStreamProto and passes the caller's FrameType to P2PSendCtrl. Some methods send a payload
 * naming the file; the others send none. With no interface set, a call only logs and sends
 * nothing.
 */
package com.vallelor.hisense;

import android.util.Log;

public class AVPlayBackCtrl {
	private String TAG = "IDCXXX";
	private IP2PInterface mP2PInterface = null;

	public void AVPlay(int FrameType, String filename) {
		// The payload is the file name wrapped as "file:<name>;", so "a.mp4" gives "file:a.mp4;".
		// getBytes uses the platform default charset, so nDataSize counts bytes rather than
		// characters.
		String Tpercent = "file:" + filename + ";";
		byte[] data = Tpercent.getBytes();
		int nDataSize = data.length;
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_START_PLAYBACK, data, nDataSize);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	/**
	 * The control code alone is sent, with a null payload and size 0.
	 */
	public void AVStop(int FrameType, String filename) {
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_STOP_PLAYBACK, null, 0);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	public void AVPlayLast(int FrameType, String filename) {
		String Tpercent = "file:" + filename + ";";
		byte[] data = Tpercent.getBytes();
		int nDataSize = data.length;
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_START_PLAYBACK, data, nDataSize);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	public void AVPlayNext(int FrameType, String filename) {
		String Tpercent = "file:" + filename + ";";
		byte[] data = Tpercent.getBytes();
		int nDataSize = data.length;
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_START_PLAYBACK, data, nDataSize);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	public void AVPause(int FrameType, String filename) {
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_PAUSE_PLAYBACK, null, 0);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	public void AVDoPlay(int FrameType, String filename) {
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_RECOVER_PLAYBACK, null, 0);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	public void AVPlayNextFrame(int FrameType, String filename) {
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_BACK_PLAYBACK, null, 0);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	public void AVPlayLastFrame(int FrameType, String filename) {
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_FORWARD_PLAYBACK, null, 0);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	public void AVSeek(int FrameType, String filename, String percent) {
		// There is no separator between "percent" and the value, so file "a.mp4" with percent "50"
		// gives "file:a.mp4;percent50;", 21 bytes.
		String Tpercent = "file:" + filename + ";" + "percent" + percent + ";";
		byte[] data = Tpercent.getBytes();
		int nDataSize = data.length;
		if (mP2PInterface != null) {
			mP2PInterface.P2PSendCtrl(FrameType,
					AVStreamProto.IOCTRL_TYPE_PLUG_PLAYBACK, data, nDataSize);
		} else
			Log.i(TAG, "mP2PInterface is null !");
	}

	/**
	 * Replaces the interface used by every later call; passing null makes later calls only log.
	 */
	public void SetInterface(IP2PInterface mP2PInterface) {
		this.mP2PInterface = mP2PInterface;
	}
}
