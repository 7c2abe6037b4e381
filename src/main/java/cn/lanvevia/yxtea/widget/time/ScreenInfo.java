/*
 * Returns the screen height in pixels from the display metrics of the activity it was built with.
 */
package cn.lanvevia.yxtea.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    /**
     * 屏幕高度(px)
     */
    public int getHeight() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
