/* Stand-in for the native Wi-Fi provisioning library (libMyClientInterface) behind
 * com.zalmevik.snap.Interface.MyClientInterface. It plays the camera whose access point ("HIS" + 6 characters)
 * the phone has joined: that camera takes the home network's name and password and answers through
 * CallBackFun.receivedMsg with its UID, "CAMERA" + the 6 characters of its access-point name. No socket is opened. */
package standin.myclientinterface;

import com.zalmevik.snap.Interface.CallBackFun;
import com.zalmevik.snap.utils.CC3XWifiManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyClientLibrary {
    /** Home network each camera was given, by UID: { ssid, password, type }. */
    public static final Map<String, String[]> homeNetworks = new ConcurrentHashMap<String, String[]>();
    private static volatile String cameraAp;

    /** Reaches the camera only when the phone is on a camera's access point; the address is not used. */
    public static int StartClient(String addr, int port) {
        String ssid = CC3XWifiManager.getInstance().getCurrentSSID();
        if (ssid.length() != 9 || !ssid.startsWith("HIS")) {
            return -1;
        }
        cameraAp = ssid;
        return 0;
    }

    /** msg is the home network's name, contact its password and " type=" + encryption type. */
    public static int SendMSG2Server(String msg, String contact) {
        String ap = cameraAp;
        if (ap == null) {
            return -1;
        }
        int t = contact.lastIndexOf(" type=");
        final String uid = "CAMERA" + ap.substring(3).toUpperCase();
        homeNetworks.put(uid, new String[] { msg, contact.substring(0, t), contact.substring(t + 6) });
        new Thread() {
            @Override
            public void run() {
                CallBackFun.receivedMsg(uid);
            }
        }.start();
        return 0;
    }

    public static int EndClient() {
        cameraAp = null;
        return 0;
    }
}
