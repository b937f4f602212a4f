/*
 * Holds a device id and a host, written through setters; the class has no getters.
 */
package com.zalmevik.snap.entity;

public class AccreditDeviceBO {
    private String deviceId;
    private String host;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
