/*
 * Two guards that callers check before acting. One shows a toast and reports true when no network
 * is connected. The other reports a repeat click on the same view.
 */
package cn.lanvevia.android.comm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.util.T;

public class NetWorkHelper {

    private static final long CLICK_INTERVAL = 500;
    private static View lastView;
    private static long lastClickTime;

    /**
     * 没有网络时提示并返回 true，调用方不再发请求
     */
    public static boolean breakRequest() {
        Context context = YXApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            T.showShort(context, "网络不可用，请检查网络设置");
            return true;
        }
        return false;
    }

    /**
     * 同一控件短时间内重复点击时返回 true，忽略这次点击
     */
    public static boolean breakViewClick(View v) {
        long now = System.currentTimeMillis();
        // Example: clicks on one view at 1000 ms and 1300 ms make the second a repeat. The time is
        // updated even for a repeat, so steady tapping every 300 ms stays blocked. This static
        // state is shared by every caller.
        boolean repeat = v == lastView && now - lastClickTime < CLICK_INTERVAL;
        lastView = v;
        lastClickTime = now;
        return repeat;
    }
}
