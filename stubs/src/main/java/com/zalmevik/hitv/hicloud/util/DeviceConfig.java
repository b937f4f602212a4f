/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the phone's device id (ANDROID_ID). */
package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {

    public static String getDeviceId(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id != null ? id : "0000000000000000";
    }
}
