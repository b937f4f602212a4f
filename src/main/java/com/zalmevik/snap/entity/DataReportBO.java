/*
 * A usage report of ten string fields, with setters for the log, event and error fields and
 * getters for all ten. The static helpers describe the phone and user: the Android ID and the app
 * version read SlidFragActivity.mContext, so that static must be set first; the IP comes from
 * scanning network interfaces, and the user name from HicloudTokenBO.
 */
package com.zalmevik.snap.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zalmevik.snap.common.SlidFragActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * One usage report. The statics describe the phone and the user and take no arguments from their
 * callers; reports are made from screens reached through the main screen, whose context they read.
 */
public class DataReportBO {
    private String logType;
    private String eventType;
    private String errorType;
    private String errorInfo;
    private String featureCode;
    private String ipallocation;
    private String videoName;
    private String paramName;
    private String paramValue;
    private String paramProperty;

    public static String getDeviceid() {
        // ANDROID_ID, read through the content resolver of the stored context.
        return Settings.Secure.getString(SlidFragActivity.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface order; IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Empty string when no such address exists or the interface list cannot be read.
        return "";
    }

    public static String getCurrentVersion() {
        Context app = SlidFragActivity.mContext;
        try {
            // versionName of this app's own package; an empty string if the package manager cannot
            // find it.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserName() {
        return HicloudTokenBO.getName();
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getFeatureCode() {
        return featureCode;
    }

    public String getIpallocation() {
        return ipallocation;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public String getParamProperty() {
        return paramProperty;
    }
}
