/*
 * Judges internet reachability by probing hosts in parallel and tracks two outcomes: whether any
 * probe succeeded, and whether enough failed to flag a router error. ping resets that state and
 * launches three background probes, two TCP connects and one shell ping. Each success sets the
 * connected status; each failure increments netFailCount and runs routerErrorCheck. Results arrive
 * asynchronously, so getNetStatus read right after ping can still be false. checkConnection is a
 * separate synchronous check of the device's networks and uses the Context stored by getInstance.
 */
package com.zalmevik.keylab.speech.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class InternetController {
	protected static final String TAG = InternetController.class.getSimpleName();
	private static InternetController singleton = new InternetController();
	/**
	 * With three probes per round, the threshold is reached only when every probe of that round
	 * fails.
	 */
	private static final int ROUTER_TEST_COUNT = 3;

	private InternetController() {
	}

	public static InternetController getInstance(Context mcontext) {
		// The Context is static and replaced on every call; checkConnection uses the last one
		// passed.
		context = mcontext;
		return singleton;
	}

	private final int MSG_CONNECTION_AVAILABLE = 0;
    private final int MSG_CONNECTION_UNAVAILABLE = 1;
    private static boolean is_router_error = false;

	private static Context context = null;
	private boolean isConnectedStatus = false;
	/**
	 * Incremented under this object's monitor, reset by ping and compared with ROUTER_TEST_COUNT.
	 */
	int netFailCount = 0;

	public synchronized boolean getNetStatus() {
		return isConnectedStatus;
	}

	public synchronized void setNetStatus(boolean status) {
		isConnectedStatus = status;
	}

	public synchronized boolean checkConnection() {
		Log.d(TAG,"checkConnection started!");
		NetworkInfo[] networkInfo;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connection = false;
		if (connManager != null) {
			networkInfo = connManager.getAllNetworkInfo();
			if (networkInfo != null) {
				// Connected as soon as any listed network reports connected; a null or empty array
				// gives false.
				for (NetworkInfo netInfo : networkInfo) {
					if (netInfo.isConnected()) {
						connection = true;
						Log.d(TAG,"checkConnection--connection true!");
						break;
					}
				}
			}
		}

		Log.d(TAG,"checkConnection end!");
		return connection;
	}

	public void pingHostBySocket(final String thisIp) {
		Log.d(TAG,"pingHost1 started "+thisIp);
		new Thread(new Runnable() {
			public void run() {
				connectSocket(thisIp);
			}
		}).start();
	}

    public void pingHostByPing(final  String thisIp) {
        Log.d(TAG,"pingHost2 started "+thisIp);
        new Thread(new Runnable() {
            public void run() {
                executePing(thisIp);
            }
        }).start();
	}

	public void executePing(String thisIP) {
		// Cleared once the outcome is counted, so an exception while waiting for or closing the
		// process doesn't count the same probe twice.
		boolean needCount = true;
		Log.d(TAG,"executePing started");
		try {
			Process proc = Runtime.getRuntime().exec("ping -c 1 -i 0.2 -f " + thisIP);
			BufferedReader buf = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = "";
			// Keeps only the fifth output line, which must contain rtt for success; if output ends
			// earlier, line becomes null and counts as a failure.
			for (int i = 0; i < 5; i++) { // to read the useless info
				if (buf != null) {
					line = buf.readLine();
				}
			}
			if (line != null && line.contains("rtt")) {
				Log.d(TAG, line);
				if(!getNetStatus()){
					setNetStatus(true);
				}
				Log.d(TAG, "ping ok:" + thisIP);
			} else {
				synchronized (this) {
					netFailCount++;
				}
				Log.d(TAG, "ping failed:" + thisIP);
				routerErrorCheck();
			}
			needCount = false;
            if (proc != null) {
                try {
                    proc.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                proc.destroy();
            }
            if (buf != null)
                buf.close();
       } catch (Exception e) {
			Log.d(TAG,"ping exception:"+thisIP);
			if(needCount){
				synchronized (this) {
					netFailCount++;
				}
			}
			routerErrorCheck();
			e.printStackTrace();
		}
	}

	public void connectSocket(String host) {
		boolean needCount = true;
		Log.d(TAG, "connectSocket started!");
		try {
			Socket socket = new Socket();
            // Success means a TCP connection to port 80 opens within 1000 ms; any exception,
            // including the timeout, counts as one failure.
            socket.connect(new InetSocketAddress( host, 80), 1000);
			if(!getNetStatus()){
				setNetStatus(true);
			}
			needCount = false;
			Log.d(TAG, ""+host+" connect ok");
			socket.close();
		} catch (Exception e) {
			Log.d(TAG, "connectSocket exception:"+host);
			if(needCount){
				synchronized (this) {
					netFailCount++;
				}
			}
			routerErrorCheck();
			e.printStackTrace();
		}
	}

	/**
	 * The lock is held only while the threads are started; the probes themselves finish after this
	 * returns.
	 */
	public synchronized void ping() {
		netFailCount = 0;
		is_router_error = false;
		setNetStatus(false);
		pingHostBySocket("203.0.113.10");
		pingHostByPing("baidu.com");
		pingHostBySocket("duomi.com");
	}

	private synchronized void routerErrorCheck(){
		// Once set, the flag stays true until the next ping resets it.
		if(!is_router_error && netFailCount>=ROUTER_TEST_COUNT){
			is_router_error = true;
		}
	}
}
