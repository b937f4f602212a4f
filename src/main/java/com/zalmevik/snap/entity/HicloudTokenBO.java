/*
 * Keeps one token record for the whole process in static fields: a reply code, the token, its
 * valid time, a name, error code and text, and a customer id. Every static setter overwrites the
 * single shared copy, so whichever caller writes last wins, and no access is synchronized. The app
 * key and secret are constants with getters only.
 */
package com.zalmevik.snap.entity;

public class HicloudTokenBO {

    private final static String AppKey = "YOUR_APP_KEY";
    private final static String AppSecret = "YOUR_APP_SECRET";

    private static int mReply;
    private static String mToken;
    private static int mValidTime;
    private static String mName;
    private static String mErrCode;
    private static String mErrDesc;
    private static int mCustomerId;

    /**
     * Creating an instance adds no state, because every field is static.
     */
    public HicloudTokenBO() {

    }

    public static String getAppkey() {
        return AppKey;
    }

    public static String getAppsecret() {
        return AppSecret;
    }

    public static int getReply() {
        return mReply;
    }

    public static void setReply(int mReply) {
        HicloudTokenBO.mReply = mReply;
    }

    public static String getToken() {
        return mToken;
    }

    public static void setToken(String mToken) {
        HicloudTokenBO.mToken = mToken;
    }

    public static int getValidTime() {
        return mValidTime;
    }

    public static void setValidTime(int mValidTime) {
        HicloudTokenBO.mValidTime = mValidTime;
    }

    public static String getName() {
        return mName;
    }

    public static void setName(String mName) {
        HicloudTokenBO.mName = mName;
    }

    public static String getErrCode() {
        return mErrCode;
    }

    public static void setErrCode(String mErrCode) {
        HicloudTokenBO.mErrCode = mErrCode;
    }

    public static String getErrDesc() {
        return mErrDesc;
    }

    public static void setErrDesc(String mErrDesc) {
        HicloudTokenBO.mErrDesc = mErrDesc;
    }

    public static int getCustomerId() {
        return mCustomerId;
    }

    public static void setCustomerId(int mCustomerId) {
        HicloudTokenBO.mCustomerId = mCustomerId;
    }

}
