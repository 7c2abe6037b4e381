/*
 * Shows a floating panel that collects a reason and asks the server to close an order. initView
 * wires the close, cancel and commit controls and the reason field. onClick validates the reason
 * and calls closeOrder, which enqueues an asynchronous POST and pops the panel right away without
 * waiting for the reply. The reply is reported only through toasts posted to the main thread via
 * YXHelper.HANDLER. Those toasts use the application context, because the fragment may already be
 * gone when they run.
 */
package cn.lanvevia.yxtea.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Order;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMoreGuanbidindanFloatFragment extends BaseFragment implements
        View.OnClickListener {
    public static final String TAG = OrderMoreGuanbidindanFloatFragment.class
            .getSimpleName();
    private EditText causeEditText;
    /**
     * Set only by the one-argument constructor; closeOrder reads its order id.
     */
    private Order mOrder;

    public OrderMoreGuanbidindanFloatFragment() {
    }

    public OrderMoreGuanbidindanFloatFragment(Order order) {
        this.mOrder = order;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_order_more_guanbidindan;
    }

    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    protected boolean showRightButton() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        // Clicks on the root view reach the default branch in onClick and only hide the keyboard.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        causeEditText = (EditText) rootView.findViewById(R.id.et_input);
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.btn_cancel:
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_commit:
                // 关闭订单
                if (!NetWorkHelper.breakRequest()) {
                    // The reason is not trimmed, so any non-empty text, including only spaces, is
                    // sent.
                    String cause = causeEditText.getText().toString();
                    if (TextUtils.isEmpty(cause)) {
                        Toast.makeText(mContext, "请输入关闭理由",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        closeOrder(mOrder, cause);
                    }
                }
                break;
            default:
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                break;
        }
    }

    /**
     * Form fields are token, uid, orders_id and cause. The later post() makes the request a POST
     * to the close-order URL.
     */
    private void closeOrder(Order order, String cause) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", CompressUrl.getToken());
        String uid = SPUtils.getUid(YXApplication.getAppContext());
        builder.add("uid", uid).add("orders_id", order.getOrdersId())
                .add("cause", cause);
        Request request = new Request.Builder().get()
                .url(CompressUrl.getOrderCloseUrl())
                .post(builder.build()).build();

        YXHelper.OK_HTTP_CLIENT.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Callbacks arrive off the main thread, so every toast is posted to
                        // YXHelper.HANDLER.
                        YXHelper.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        YXApplication.getAppContext(),
                                        "修改失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String aString = response.body().string();
                        try {
                            final JSONObject object = new JSONObject(aString);
                            YXHelper.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Code "0" counts as success; any other code shows the
                                    // server's msg text instead.
                                    if ("0".equals(object.optString("code"))) {
                                        Toast.makeText(
                                                YXApplication.getAppContext(),
                                                "修改成功",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                YXApplication.getAppContext(),
                                                object.optString("msg"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON is reported the same way as a network
                            // failure, with the 修改失败 toast.
                            onFailure(response.request(), new IOException(e));
                        }
                    }
                });
        // Runs right after enqueue and before any reply, so the panel closes whatever the outcome.
        getFragmentManager().popBackStack();
    }
}
