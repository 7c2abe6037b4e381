/*
 * Writes debug and info messages to the Android log, all under the tag "L".
 */
package cn.lanvevia.yxtea.util;

import android.util.Log;

/**
 * Log 工具
 */
public class L {

    private static final String TAG = "L";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
