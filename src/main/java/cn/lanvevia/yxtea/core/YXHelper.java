/*
 * Shared singletons for threading and networking: a main-thread Handler, an OkHttp client and a
 * Volley request queue.
 */
package cn.lanvevia.yxtea.core;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;

import cn.lanvevia.android.comm.base.Constants;

public class YXHelper {

    /** 主线程 Handler，工作线程借它回到界面 */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static final OkHttpClient OK_HTTP_CLIENT = Constants.OK_HTTP_CLIENT;

    /**
     * Built when the class is first loaded, from the application context, so YXHelper must not be
     * touched before YXApplication.onCreate has set that context.
     */
    public static final RequestQueue VOLLEY_REQUEST_QUEUE = Volley.newRequestQueue(YXApplication.getAppContext());
}
