/*
 * Builds a device label from the manufacturer and model, joined by one space.
 */
package cn.lanvevia.android.comm.utils;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
