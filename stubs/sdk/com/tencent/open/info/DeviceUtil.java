/*
 * Stand-in for the sign-in SDK's DeviceUtil (com.tencent.open.info), which can't be had here.
 * Only the member the app calls: the device id is the system's ANDROID_ID, "" without a context.
 */
package com.tencent.open.info;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
