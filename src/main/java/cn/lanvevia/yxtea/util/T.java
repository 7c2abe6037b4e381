/*
 * Every method ends in show, which makes and shows a Toast; showShort and showLong only fix the
 * duration.
 */
package cn.lanvevia.yxtea.util;

import android.content.Context;
import android.widget.Toast;

import cn.lanvevia.yxtea.core.YXApplication;

/**
 * Toast 工具；context 为空时用 Application
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void show(Context context, CharSequence message, int duration) {
        // duration goes straight to Toast, which takes LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(context != null ? context : YXApplication.getAppContext(), message, duration).show();
    }
}
