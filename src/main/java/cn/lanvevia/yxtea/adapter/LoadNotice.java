/*
 * Fetches notices by POSTing the token and role on the shared YXHelper.VOLLEY_REQUEST_QUEUE and
 * reports through the Readay callback. A parsed reply whose data list is non-empty calls
 * isReaday(true, bean). An empty or null list, or a network error, calls isReaday(false, ...). The
 * bean is held in a static field, so an error passes whatever the last parse stored, or null if
 * none has run.
 */
package cn.lanvevia.yxtea.adapter;

import cn.lanvevia.yxtea.bean.NoticeBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.L;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LoadNotice {

    public static void getNoticeMessage(final int role, final Readay mReaday) {
        RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CompressUrl.getNoticeUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        L.d("response----------" + arg0);
                        Gson gson = new Gson();
                        mNoticeBean = gson.fromJson(arg0, NoticeBean.class);
                        if (mNoticeBean.data != null && mNoticeBean.data.size() > 0) {
                            mReaday.isReaday(true, mNoticeBean);
                        } else {
                            mReaday.isReaday(false, mNoticeBean);
                        }
                        
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        mReaday.isReaday(false, mNoticeBean);
                        
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("token", CompressUrl.getToken());
                // The role is sent as its decimal string, so 2 is posted as "2".
                data.put("role", role+"");
                return data;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * One static field is shared by every call, so overlapping requests overwrite each other's
     * bean.
     */
    private static NoticeBean mNoticeBean;
    /**
     * Receives whether usable notices arrived together with the bean they came from.
     */
    public interface Readay {
        public void isReaday(boolean ready, NoticeBean noticeBean);
    }
}
