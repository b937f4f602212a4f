/*
 * Bridges the app and one shared P2P camera: commands go out on short-lived threads, and replies
 * come back as messages on a caller-supplied Handler. init runs first, storing the handler,
 * registering this object as a camera listener and making the first connection. startCam then
 * launches a MyThread that waits for that connect, sends an IO control command of the given type
 * and schedules a delayed STOP_THREAD as a timeout. The camera answers through updateAVInfo, and
 * transMessage cancels the timeout and forwards the reply, mapping some types to START_VERSION,
 * GET_SD_INFO, START_DEVINFO or START_UPDATE.
 */
package com.zalmevik.snap.Interface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalnobex.sample.IAVListener;
import com.jalnobex.sample.Monitor;
import com.jalnobex.sample.P2PDev;

import java.io.UnsupportedEncodingException;

public class InterfaceToCamera extends Activity implements IAVListener {
	private static final String TAG = "InterfaceToCamera";
	/**
	 * Created on first use; that first call also initialises the P2P layer if it isn't ready.
	 */
	private static InterfaceToCamera mInstance = null;
	private  String dataInfo = "";
	public static InterfaceToCamera getInstance(){
		if(mInstance == null){
			mInstance = new InterfaceToCamera();
			if (!P2PDev.isP2PReady)
				P2PDev.initAll();
		}
		
		return mInstance;
	}
	Monitor m_monitor_view;
	/**
	 * Static, so every instance drives the same camera; init connects it and disconnect tears it
	 * down.
	 */
	private static P2PDev m_curCamera = new P2PDev();
		public static final int ERROR_PPPP_SUCCESSFUL = 0;
		public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
		public static final int ERROR_PPPP_DOWNLOADURL_NULL = -24;
		public static final int ERROR_PPPP_DOWNLOAD_TIMEOUT = -25;
		public static final int ERROR_PPPP_DOWNLOAD_START = -26;
		/**
		 * When a reply's result code equals this, transMessage also copies it into arg2, so
		 * receivers can see it even where arg1 is left unset.
		 */
		public static final int ERROR_PPPP_CAMERA_ON_RESCUE_STATE = -27;	
	/**
	 * 通知相机处理函数
	 */
	public static final int STOP_THREAD = 19;
	public static final int START_VERSION = 21;
	public static final int START_UPDATE = 22;
	public static final int START_INSTALL = 23;
	public static final int GET_SD_INFO = 24;
	public static final int GET_UPGRADEOVER = 25 ;
	public static final int KILLSERVICE = 26;
	public static final int START_DEVINFO = 20;
	/**
	 * Static, so the handler from the latest setHandler or init receives every reply and timeout.
	 */
	private static Handler dhandler;
	private MyThread mythread;

	public void setHandler(Handler mhandler) {
		dhandler = mhandler;

	}

	/**
	 * Each call starts a new thread whose type and data are fixed when it is built.
	 */
	public void startCam(int type,String data) {
		this.dataInfo = data;
		mythread = new MyThread(this,type);
		mythread.start();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_THREAD:
				mythread.stop();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	class MyThread extends Thread {
		private Context context;
		private int mType = 159;
		// The data of the startCam call that made this thread; a later call doesn't change it.
		private String mData = dataInfo;

		public MyThread(Context context) {
			this.context = context;
		}
		
		public MyThread(Context context, int type) {
			this.context = context;
			mType = type;
		}

		public void run() {
			Looper.prepare();
			// wait until the first connection attempt in init() has finished
			while (!mIsFirstConnectEnd) {
				try {
					Log.i("P2PPPPPP","P2PPPPPP wait 500ms!!!");
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reconnects only if the shared camera has dropped; the first connect comes from init.
			if (!m_curCamera.isConnected()) {
				m_curCamera.connectDev(false, true);
			}
			// These types send mData as a UTF-8 payload. The next group sends no payload, and
			// 147, 155 and 157 send mData as an update URL. Any other type sends nothing but
			// still schedules the timeout.
			switch (mType) {
			case 86:
			case 98:
			case 113:
			case 145:
			case 146:
			case 149:
			case 153:
				try {
					byte[] recordCommand = mData.getBytes("UTF8");
					m_curCamera.sendIOCtrl(m_curCamera.m_handleSession, mType,
							recordCommand, recordCommand.length);
					Log.i(TAG, "type："+mType+"--data--"+mData);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			
				break;
			case 87:
			case 99:
			case 111:
			case 112:
			case 115:
			case 148:
			case 150:
			case 151:
			case 152:
			case 154:
			case 156:
			case 158:
			case 159:
			case 161:
				m_curCamera.sendIOCtrl(m_curCamera.m_handleSession, mType,
						null, 0);
				break;
			case 147:
			case 155:
			case 157:
				try {
					byte[] updateUrlInfo = mData.getBytes("UTF8");
					m_curCamera
							.sendIOCtrl(m_curCamera.m_handleSession, mType,
									updateUrlInfo, updateUrlInfo.length);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// The timeout is 20000 ms for type 161 and 5000 ms otherwise; transMessage removes it
			// for most reply types, so the delayed STOP_THREAD arrives only if no such reply came
			// in time.
			if (mType == 161) {
				dhandler.sendEmptyMessageDelayed(STOP_THREAD, 20000);
			} else {
				dhandler.sendEmptyMessageDelayed(STOP_THREAD, 5000);
			}

		}
	}
	

	/**
	 * Set by init once its connectDev call returns and polled every 500 ms by MyThread, so
	 * startCam threads stay blocked until init has run its connect.
	 */
	private boolean mIsFirstConnectEnd = false;
	@Override
	public void updateVFrame(Bitmap bmp) {
		
	}
	@Override
	public void updateAVInfo(int codeInfo, int errCode, String strInfo) {

		
		// Every camera reply, with or without text, goes through transMessage.
		if (strInfo != null) {
			Log.i(TAG, strInfo);
			transMessage(codeInfo, errCode, strInfo);

		} else
			transMessage(codeInfo, errCode, null);

	}
	/**
	 * Most handled types cancel the pending STOP_THREAD, then send a message whose what is the
	 * reply type or a mapped constant, with arg1 set to the result code and obj to the text. For
	 * example, a type 112 reply with result 0 and text v becomes START_VERSION with arg1 0 and obj
	 * v. Types not listed are dropped.
	 */
	private void transMessage(int type, int resultCode,
			String info) {
		Message dmsg;
		String feedback;
		switch (type) {
		
		case 86:
		case 149:
		case 155:
		case 161:
		case 98:
		case 115:
		case 145:
		case 146:
		case 147:
		case 153:
		case 157:
			dhandler.removeMessages(STOP_THREAD);
			feedback = new String(info);
			Message umsg = dhandler.obtainMessage();
			umsg.what = type;
			umsg.arg1 = resultCode;
			if (feedback != null) {
				umsg.obj = feedback;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				umsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(umsg);
			break;
			
		case 99:
		case 151:
			dhandler.removeMessages(STOP_THREAD);
			feedback = new String(info);
			Log.i(TAG, "收到的录像设置数据---》》" + feedback);
			Message chmsg = dhandler.obtainMessage();
			chmsg.what = type;
			chmsg.arg1 = resultCode;
			if (feedback != null) {
				chmsg.obj = feedback;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				chmsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(chmsg);
			break;
		case 112:
			dhandler.removeMessages(STOP_THREAD);
			// 获取当前版本信息
			Log.i(TAG, "AVStreamIO_Proto.IOCTRL_TYPE_GET_VERSION---dhandler: "
					+ info);
			String mUpdateUrlInfo = new String(info);

			Message vmsg = dhandler.obtainMessage(START_VERSION);
			vmsg.arg1 = resultCode;
			if (mUpdateUrlInfo != null) {

				vmsg.obj = mUpdateUrlInfo;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				vmsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(vmsg);
			break;
		// These types ask the handler to stop at once instead of waiting for the timeout.
		case 144:
		case 921:
			dhandler.sendEmptyMessage(STOP_THREAD);
			break;
		case 152:
		case 154:
			dhandler.removeMessages(STOP_THREAD);
			feedback = new String(info);
			Message alarmQueryMsg = dhandler.obtainMessage();
			alarmQueryMsg.what = type;
			alarmQueryMsg.arg1 = resultCode;
			if (feedback != null) {
				alarmQueryMsg.obj = feedback;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				alarmQueryMsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(alarmQueryMsg);
			break;
			
		case 159:
			dhandler.removeMessages(STOP_THREAD);
			feedback = new String(info);
			Message umsg1 = dhandler.obtainMessage();
			umsg1.what = 159;
			umsg1.arg1 = resultCode;
			if (feedback != null) {
				umsg1.obj = feedback;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				umsg1.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(umsg1);
			
			break;
		case 156:
		case 158:
			dhandler.removeMessages(STOP_THREAD);
			feedback = new String(info);
			Message queryReplyMsg = dhandler.obtainMessage();
			queryReplyMsg.what = type;
			queryReplyMsg.arg1 = resultCode;
			if (feedback != null) {
				queryReplyMsg.obj = feedback;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				queryReplyMsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(queryReplyMsg);
			
			break;
		case 148://sd卡统计信息
			dhandler.removeMessages(STOP_THREAD);
			String sdInfo = new String(info);
			Log.i(TAG, "--->收到的SD卡信息:" + sdInfo);
			// arg1 isn't set for SD card info, so the handler sees the result code only through
			// arg2, and only when it is the rescue state.
			Message sdmsg = dhandler.obtainMessage();
			sdmsg.what = GET_SD_INFO;
			if (sdInfo != null) {
				sdmsg.obj = sdInfo;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				sdmsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(sdmsg);
			
			break;
		case 87:
			dhandler.removeMessages(STOP_THREAD);
			feedback = new String(info);
			Log.i(TAG, "--->收到的设备信息" + feedback);
			// As with SD info, arg1 is left unset for device info.
			dmsg = dhandler.obtainMessage();
			dmsg.what = START_DEVINFO;
			if (feedback != null) {
				dmsg.obj = feedback;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				dmsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(dmsg);
			break;
		case 111:
			dhandler.removeMessages(STOP_THREAD);
			// Here obj is the info string as received, which may be null, not a new String.
			vmsg = dhandler.obtainMessage(111);
			vmsg.arg1 = resultCode;
			vmsg.obj = info;
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				vmsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(vmsg);
			break;
			/**
			 * 更新 升级
			 */
		case 113:
			dhandler.removeMessages(STOP_THREAD);
			feedback = new String(info);
			Message updateMsg = dhandler.obtainMessage();
			updateMsg.what = START_UPDATE;
			updateMsg.arg1 = resultCode;
			if (feedback != null) {
				updateMsg.obj = feedback;
			}
			if (resultCode == ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				updateMsg.arg2 = ERROR_PPPP_CAMERA_ON_RESCUE_STATE;
			dhandler.sendMessage(updateMsg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Connects only when the session handle is negative; otherwise it just replaces the handler
	 * and key. After connectDev returns it releases waiting MyThread instances and sends what 2 to
	 * the handler.
	 */
	public void init(String ukey,Handler mhandler) {
		dhandler = mhandler;
		m_curCamera.setData(ukey);
		if (m_curCamera.m_handleSession < 0) {
			m_curCamera.regAVListener(this);
			m_curCamera.regAVListener(m_monitor_view);
			if (!P2PDev.isP2PReady) {
				P2PDev.initAll();
			}
			mIsFirstConnectEnd = false;
			int res = m_curCamera.connectDev(false, true);
			mIsFirstConnectEnd = true;
			dhandler.sendEmptyMessage(2);
			Log.i("P2PPPPPP","setting m_curCamera.connectDev()="+ res);
		}
	}
	
	public void disconnect(){
		// Disconnects the shared camera and removes both listeners that init registered.
		int res = m_curCamera.disconnDev();
		m_curCamera.unregAVListener(this);
		m_curCamera.unregAVListener(m_monitor_view);
		Log.i("P2PPPPPP","setting m_curCamera.disconnDev()="+res);
	}
	
	public boolean isConnected(){
		return m_curCamera.isConnected();
	}
}
