/*
 * Wraps the cloud calls of InterfaceToCloud so that most requests run on a new background thread
 * and report back through Android Handlers. Each public request method packs its arguments into a
 * map, or passes a bare string, and calls communicateCloud with a command name. The worker thread
 * picks the matching branch, makes the blocking call and posts the result under a fixed message
 * code to the Handler registered for that screen. Handlers are set beforehand through the setters;
 * a request whose Handler is unset still runs, but its result is dropped. The two Block methods
 * call the cloud on the caller's thread and return directly, and start-page images are saved to
 * external storage rather than posted.
 */
package com.zalmevik.snap.Interface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zalmevik.snap.entity.CameraInfo;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.playback.PlaybackRemoteFileInfo;
import com.zalmevik.snap.warning.WarningInfoItem;
import com.zalmevik.snap.wechat.AccreditInfoItem;
import com.zalmevik.snap.wechat.AccreditUserInfoItem;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <p>Description: [云端接口类]</p>
 */

public class KeylibCloudInterface {
    protected static final String TAG = "KeylibCloudInterface";

    /**
     * Message codes are consecutive from this base, so each later constant is 3100 plus its
     * offset; for example GetDeviceListFirst is 3113. Receivers compare msg.what against these
     * values, so changing the base shifts every code at once.
     */
    public static final int MSG_KEYLABCLOUD_GetDeviceList = 3100;

    public static final int MSG_KEYLABCLOUD_UnbindDevice = MSG_KEYLABCLOUD_GetDeviceList + 1;

    public static final int MSG_KEYLABCLOUD_GetStartImg = MSG_KEYLABCLOUD_GetDeviceList + 2;

    public static final int MSG_KEYLABCLOUD_GetAlarmInfo = MSG_KEYLABCLOUD_GetDeviceList + 3;

    public static final int MSG_KEYLABCLOUD_DelAlarmInfo = MSG_KEYLABCLOUD_GetDeviceList + 4;

    public static final int MSG_KEYLABCLOUD_Getfileinfo = MSG_KEYLABCLOUD_GetDeviceList + 5;

    public static final int MSG_KEYLABCLOUD_DelVideoInfo = MSG_KEYLABCLOUD_GetDeviceList + 6;

    public static final int MSG_KEYLABCLOUD_Accredit = MSG_KEYLABCLOUD_GetDeviceList + 7;

    public static final int MSG_KEYLABCLOUD_Bindaccredit = MSG_KEYLABCLOUD_GetDeviceList + 8;

    public static final int MSG_KEYLABCLOUD_Getaccreditusers = MSG_KEYLABCLOUD_GetDeviceList + 9;

    public static final int MSG_KEYLABCLOUD_Hostcancelaccredit = MSG_KEYLABCLOUD_GetDeviceList + 10;

    public static final int MSG_KEYLABCLOUD_UpdateDeviceStatusList = MSG_KEYLABCLOUD_GetDeviceList + 11;

    public static final int MSG_KEYLABCLOUD_GetWarningImage = MSG_KEYLABCLOUD_GetDeviceList + 12;

    public static final int MSG_KEYLABCLOUD_GetDeviceListFirst = MSG_KEYLABCLOUD_GetDeviceList + 13;

    /**
     * Created lazily by getInstance and then shared, so Handlers and the cached accredit-user list
     * set through one reference are seen by every caller.
     */
    private static KeylibCloudInterface singleton = null;

    private Context mContext = null;

    private Handler mHandler = null;

    private Handler mSlidHandler = null;

    private Handler mWarningHandler = null;

    private Handler mCameraMangerHandler = null;

    private Handler mPlaybackRemoteHandler = null;

    private Handler mAccreditHandler = null;

    private Handler mCancelAccreditHandler = null;

    private Handler mWarningDetailHandler = null;

    /**
     * Written by the worker thread of a getaccreditusers request and read by getAccreditUserList;
     * it holds null until that request completes, and each later request replaces it.
     */
    private List<AccreditUserInfoItem> mAccreditUserInfoItemList = null;

    private KeylibCloudInterface() {

    }

    //单例
    public static KeylibCloudInterface getInstance() {
        // Creates the instance on the first call only; later calls return the same object, which
        // keeps the Handlers registered earlier.
        if (singleton == null) {
            singleton = new KeylibCloudInterface();
        }
        return singleton;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void setWarningHandler(Handler mWarningHandler) {
        this.mWarningHandler = mWarningHandler;
    }

    public void setCameraMangerHandler(Handler CameraMangerHandler) {
        this.mCameraMangerHandler = CameraMangerHandler;
    }

    public void setPlaybackRemoteHandler(Handler PlaybackRemoteHandler) {
        this.mPlaybackRemoteHandler = PlaybackRemoteHandler;
    }

    public void setAccreditHandler(Handler AccreditHandler) {
        this.mAccreditHandler = AccreditHandler;
    }

    public void setCancelAccreditHandler(Handler CancelAccreditHandler) {
        this.mCancelAccreditHandler = CancelAccreditHandler;
    }

    public void setWarningDetailHandler(Handler WarningDetailHandler) {
        this.mWarningDetailHandler = WarningDetailHandler;
    }

    /**
     * Returns whatever the last getaccreditusers request stored, so callers should read it after
     * the Getaccreditusers message arrives.
     */
    public List<AccreditUserInfoItem> getAccreditUserList() {
        return this.mAccreditUserInfoItemList;
    }

    private void communicateCloud(final String commandType, final Object obj) {
        // Every request starts its own thread, so two requests can finish in any order and
        // receivers must not assume replies arrive in call order.
        new Thread() {
            public void run() {
                // Dispatches on the exact command string passed by the public wrappers; a string
                // that matches no branch makes the thread exit without sending anything.
                if (commandType.equals("getDeviceListFirst")) {
                    //获取设备列表
                    ArrayList<CameraInfo> deviceList = null;
                    try {
                        deviceList = InterfaceToCloud.getInstance().getDeviceList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first-load list goes to the general Handler, while getDeviceList below
                    // posts to the camera-manager Handler. On an exception the list stays null and
                    // the receiver gets an empty message with the same code.
                    sendMessage(mHandler, MSG_KEYLABCLOUD_GetDeviceListFirst, deviceList);
                } else if (commandType.equals("getDeviceList")) {
                    //获取设备列表
                    ArrayList<CameraInfo> deviceList = null;
                    try {
                        deviceList = InterfaceToCloud.getInstance().getDeviceList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendMessage(mCameraMangerHandler, MSG_KEYLABCLOUD_GetDeviceList, deviceList);
                } else if (commandType.equals("unbindDevice")) {
                    //删除设备
                    int unbindRes = InterfaceToCloud.getInstance().unbindDevice((String) obj);
                    sendMessage(mCameraMangerHandler, MSG_KEYLABCLOUD_UnbindDevice, unbindRes);
                } else if (commandType.equals("getStartImg")) {
                    //获取启动页图片
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    ArrayList<String> imgList = InterfaceToCloud.getInstance().getStartImg(map.get("version"),
                            map.get("packagename"));
                    // No message is posted for start images; the URLs go straight to the download
                    // step on this same worker thread.
                    downloadStartImg(imgList);
                } else if (commandType.equals("getAlarmInfo")) {
                    //获取告警信息
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    ArrayList<WarningInfoItem> warningInfoList = InterfaceToCloud.getInstance().getAlarmInfo(
                            map.get("username"), map.get("deviceid"));
                    // The same list object is posted to both Handlers, so a receiver that changes
                    // it also changes what the other one sees.
                    sendMessage(mSlidHandler, MSG_KEYLABCLOUD_GetAlarmInfo, warningInfoList);
                    sendMessage(mWarningHandler, MSG_KEYLABCLOUD_GetAlarmInfo, warningInfoList);
                } else if (commandType.equals("delAlarmInfo")) {
                    //删除告警信息
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    int resCode = InterfaceToCloud.getInstance().delAlarmInfo(map.get("username"),
                            map.get("deleteid"));
                    sendMessage(mWarningHandler, MSG_KEYLABCLOUD_DelAlarmInfo, resCode);
                } else if (commandType.equals("getfileinfo")) {
                    //获取录像文件信息
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    ArrayList<PlaybackRemoteFileInfo> remoteFileInfoList = InterfaceToCloud.getInstance().getFileInfo(
                            map.get("deviceid"), map.get("stime"), map.get("etime"));
                    sendMessage(mPlaybackRemoteHandler, MSG_KEYLABCLOUD_Getfileinfo, remoteFileInfoList);
                } else if (commandType.equals("delVideoInfo")) {
                    //删除录像信息
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    int resCode = InterfaceToCloud.getInstance().delVideoInfo(map.get("deviceid"),
                            map.get("deleteid"));
                    sendMessage(mPlaybackRemoteHandler, MSG_KEYLABCLOUD_DelVideoInfo, resCode);
                } else if (commandType.equals("accredit")) {
                    //授权
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    AccreditInfoItem accreditInfoItem = InterfaceToCloud.getInstance().accredit(map.get("devid"));
                    sendMessage(mAccreditHandler, MSG_KEYLABCLOUD_Accredit, accreditInfoItem);
                } else if (commandType.equals("bindaccredit")) {
                    //绑定
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    int resCode = InterfaceToCloud.getInstance().bindaccredit(map.get("user"),
                            map.get("accredit"));
                    // The bind result goes to the general Handler, not to the accredit Handler
                    // that received the accredit reply.
                    sendMessage(mHandler, MSG_KEYLABCLOUD_Bindaccredit, resCode);
                } else if (commandType.equals("getaccreditusers")) {
                    // 授权用户列表
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    // Stored in the field before posting, so getAccreditUserList returns the same
                    // list that both Handlers receive.
                    mAccreditUserInfoItemList = InterfaceToCloud.getInstance().getaccreditusers(map.get("devid"));
                    sendMessage(mAccreditHandler, MSG_KEYLABCLOUD_Getaccreditusers, mAccreditUserInfoItemList);
                    sendMessage(mCancelAccreditHandler, MSG_KEYLABCLOUD_Getaccreditusers, mAccreditUserInfoItemList);
                } else if (commandType.equals("hostcancelaccredit")) {
                    // 取消授权
                    HashMap<String, Object> map = (HashMap<String, Object>) obj;
                    int resCode = InterfaceToCloud.getInstance()
                            .hostcancelaccredit((String) map.get("devid"), (List) map.get("cidList"));
                    sendMessage(mCancelAccreditHandler, MSG_KEYLABCLOUD_Hostcancelaccredit, resCode);
                } else if (commandType.equals("getWarningImage")) {
                    HashMap<String, Object> map = (HashMap<String, Object>) obj;
                    List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                    // Keys run from imageUrl0 to imageUrlN-1 as built by getWarningImage, so
                    // map.size() gives the URL count. A URL whose bitmap comes back null is
                    // skipped; with three URLs where the second fails, the list holds two bitmaps
                    // and positions no longer match URL indexes.
                    for (int i = 0; i < map.size(); i++) {
                        Bitmap bitmap = BitmapUntil.getNetPic((String) map.get("imageUrl" + i));
                        if (bitmap != null) {
                            bitmapList.add(bitmap);
                        }
                    }
                    sendMessage(mWarningDetailHandler, MSG_KEYLABCLOUD_GetWarningImage, bitmapList);

                }

            }
        }.start();
    }


    /**
     * 获取设备列表(首次)
     */
    public void getDeviceListFirst() {
        communicateCloud("getDeviceListFirst", null);
    }

    /**
     * 获取设备列表
     */
    public void getDeviceList() {
        communicateCloud("getDeviceList", null);
    }

    /**
     * 获取设备列表 同步（阻塞版）
     */
    public ArrayList<CameraInfo> getDeviceListBlock() {
        // Runs on the caller's thread, so calling it from the UI thread blocks it for the whole
        // request; any exception is printed and null is returned.
        ArrayList<CameraInfo> deviceList = null;
        try {
            deviceList = InterfaceToCloud.getInstance().getDeviceList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * 获取启动页图片
     */
    public void getStartImg(String version, String packagename) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("version", version);
        map.put("packagename", packagename);

        communicateCloud("getStartImg", map);
    }

    /**
     * 获取告警信息
     */
    public void getAlarmInfo(String username, String deviceid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("deviceid", deviceid);

        communicateCloud("getAlarmInfo", map);
    }

    /**
     * 获取告警信息  同步（阻塞版）
     */
    public ArrayList<WarningInfoItem> getAlarmInfoBlock(String username, String deviceid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("deviceid", deviceid);
        // Unlike the device-list variant, this call is not wrapped in a try, so an exception
        // reaches the caller.
        ArrayList<WarningInfoItem> warningInfoList = InterfaceToCloud.getInstance().getAlarmInfo(map.get("username"), map.get("deviceid"));
        return warningInfoList;
    }

    /**
     * 删除告警信息
     */
    public void delAlarmInfo(String username, String deleteid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("deleteid", deleteid);

        communicateCloud("delAlarmInfo", map);
    }

    public void getFileInfo(String deviceid, String stime, String etime) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceid", deviceid);
        map.put("stime", stime);
        map.put("etime", etime);
        communicateCloud("getfileinfo", map);
    }

    public void delVideoInfo(String deviceid, String deleteid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceid", deviceid);
        map.put("deleteid", deleteid);

        communicateCloud("delVideoInfo", map);
    }

    public void accredit(String devid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("devid", devid);

        communicateCloud("accredit", map);
    }

    public void bindaccredit(String user, String accredit) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user", user);
        map.put("accredit", accredit);

        communicateCloud("bindaccredit", map);
    }

    public void getaccreditusers(String devid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("devid", devid);

        communicateCloud("getaccreditusers", map);
    }

    public void hostcancelaccredit(String devid, List<String> cidList) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("devid", devid);
        map.put("cidList", cidList);
        communicateCloud("hostcancelaccredit", map);
    }

    /**
     * An empty list still starts a thread, which posts an empty bitmap list.
     */
    public void getWarningImage(List<String> imageUrl) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < imageUrl.size(); i++) {
            map.put("imageUrl" + i, imageUrl.get(i));
        }
        communicateCloud("getWarningImage", map);
    }

    public void unbindDevice(String devId) {
        // The device id is passed as the bare object, and the unbindDevice branch casts it back to
        // String.
        communicateCloud("unbindDevice", devId);
    }

    /**
     * Drops the message when no Handler is registered. With a null payload it sends an empty
     * message that carries only the code, so the receiver sees obj as null either way.
     */
    private void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            if (obj != null) {
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(what);
            }
        }
    }

    /**
     * 下载启动页图片
     *
     * @param imgList
     */
    private void downloadStartImg(ArrayList<String> imgList) {
        // A null or empty URL list leaves the stored start images untouched.
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        //删除本地图片(包括之前的图片)
        imgList = filterImgs(imgList);

        for (int i = 0; i < imgList.size(); i++) {
            String picUrl = imgList.get(i);
            // Name and type come from the last slash and the last dot; for img/start/Pic.PNG the
            // name is Pic.PNG and the type is png. With no dot, lastIndexOf gives -1, pos1 becomes
            // 0 and the type is the whole lowercased URL.
            int pos0 = picUrl.lastIndexOf("/") + 1;
            int pos1 = picUrl.lastIndexOf(".") + 1;
            String picName = picUrl.substring(pos0, picUrl.length());
            String picType = picUrl.substring(pos1, picUrl.length()).toLowerCase();

            // Each URL gets its own client, shut down in finally so its connections are released
            // even when the request or the decode throws.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(picUrl);
            try {
                HttpResponse resp = httpclient.execute(httpget);
                // Only status 200 is saved; any other status, or a failure, skips that image and
                // the loop moves on to the next URL.
                if (200 == resp.getStatusLine().getStatusCode()) {
                    HttpEntity entity = resp.getEntity();
                    InputStream in = entity.getContent();
                    //解码并保存图片
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // The saved file keeps the URL's file name, so filterImgs can later match
                    // stored files against URLs by name.
                    BitmapUntil.saveBitmapToSDCard(bitmap, picType, "/com.zalmevik.snap/startImg/", picName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 清启动页图片
     *
     * @param imgList
     */
    private ArrayList<String> filterImgs(ArrayList<String> imgList) {
        // Works on a copy so the caller's list is not altered while matched URLs are removed.
        ArrayList<String> newImgList = new ArrayList<String>();

        for (int i = 0; i < imgList.size(); i++) {
            newImgList.add(imgList.get(i));
        }

        String path = Environment.getExternalStorageDirectory().getPath();
        // If this folder does not exist, no URL is removed and listFiles below returns null, so
        // nothing is deleted and the full list is returned for download.
        File path1 = new File(path + "/com.zalmevik.snap/startImg/");
        if (path1.exists()) {
            File[] file = path1.listFiles();
            // Example: with three URLs and files for two of them already stored, one URL remains
            // in the copy, which triggers the clear and re-download below.
            for (int i = 0; i < imgList.size(); i++) {
                String picUrl = imgList.get(i);
                int pos0 = picUrl.lastIndexOf("/") + 1;
                String picName = picUrl.substring(pos0, picUrl.length());

                for (int j = 0; file != null && j < file.length; j++) {
                    if (file[j].isFile()) {
                        String name = file[j].getName();
                        if (name.equals(picName)) {
                            // Removing by value drops only the first equal URL, so if a URL
                            // appears twice in the list, its later copy stays.
                            newImgList.remove(picUrl);
                        }
                    }
                }

            }
        }
        // Every file in the start-image folder is deleted, and every URL is downloaded again, only
        // when at least one URL has no local file yet. If all URLs are already present, nothing is
        // deleted and nothing is downloaded.
        if (newImgList != null && newImgList.size() > 0) {
            File[] file = path1.listFiles();
            if (file != null && file.length > 0) {
                for (int i = 0; i < file.length; i++) {
                    file[i].delete();
                }
            }
            // Returns the caller's original list, so every URL, including those just matched, is
            // downloaded again into the emptied folder.
            newImgList = imgList;
        }
        return newImgList;
    }
}
