/*
 * Reads the width from the display metrics of the given context's resources.
 */
package cn.lanvevia.yxtea.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
