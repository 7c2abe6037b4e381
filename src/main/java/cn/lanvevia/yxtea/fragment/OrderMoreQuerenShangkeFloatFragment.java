/*
 * Shows a floating panel where the user enters the new confirmed count for an order and posts it
 * to the server. The order comes from the constructor or, after the system rebuilds the fragment,
 * from its arguments. initView may prefill the next count, and onCommit checks the number against
 * the order's confirmed and total counts. request then sends it, keeping the commit button
 * unclickable until a reply arrives. On success the OnConfirmListener is told and the panel
 * closes.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMoreQuerenShangkeFloatFragment extends BaseFragment
        implements View.OnClickListener {

    private Order mOrder;
    private EditText et_input_keshi;
    /**
     * Made unclickable while a request is in flight, so a second tap cannot send a duplicate
     * confirmation.
     */
    private Button commitButton;
    /**
     * Set through setOnConfirmListener. On the success path, the button is re-enabled and the
     * panel closed only when this listener is set.
     */
    private OnConfirmListener listener;

    public OrderMoreQuerenShangkeFloatFragment() {
    }

    /**
     * The order is also kept in the arguments, so a fragment that the system rebuilds through the
     * empty constructor finds it again in initView.
     */
    public OrderMoreQuerenShangkeFloatFragment(Order order) {
        mOrder = order;
        Bundle args = new Bundle();
        args.putSerializable(Order.class.getSimpleName(), order);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_order_more_queren_shangke;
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
        // Null means the empty constructor ran, so the order is read back from the arguments.
        if (mOrder == null) {
            mOrder = (Order) getArguments().getSerializable(Order.class.getSimpleName());
        }
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        et_input_keshi = (EditText) rootView.findViewById(R.id.et_input_keshi);

        // Both counts are strings on Order and must parse as integers, or Integer.parseInt throws
        // NumberFormatException.
        int confirmedNum = Integer.parseInt(mOrder.getConfirmedNum());
        int allNum = Integer.parseInt(mOrder.getGoodsNum());
        // Prefills only when at most one count is left. With goodsNum 10 and confirmedNum 9 the
        // field shows 10; with confirmedNum 5 it stays empty.
        if (allNum <= confirmedNum + 1) {
            et_input_keshi.setText(confirmedNum + 1 + "");
        }
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // Commit reaches onCommit only when NetWorkHelper.breakRequest() returns false; root taps
        // fall to the default branch and only hide the keyboard.
        switch (v.getId()) {
            case R.id.iv_close:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_commit:
                if (!NetWorkHelper.breakRequest()) {
                    onCommit();
                }
                break;
            default:
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                break;
        }
    }

    private void onCommit() {
        String keshi = et_input_keshi.getText().toString();
        // Only plain digits pass, so signs, decimals and spaces are rejected before any parsing.
        if (TextUtils.isEmpty(keshi) || !keshi.matches("\\d+")) {
            Toast.makeText(mContext, "格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        int input = Integer.parseInt(keshi);
        int all = Integer.parseInt(mOrder.getGoodsNum());
        int last = Integer.parseInt(mOrder.getConfirmedNum());
        // Accepts only last < input <= all. For all 10 and last 4, values 5 to 10 are sent, while
        // 4 or 11 get a toast.
        if (input > all) {
            Toast.makeText(mContext, "超时最大课时数", Toast.LENGTH_SHORT).show();
        } else if (input <= last) {
            Toast.makeText(mContext, "不能少于已上的课时", Toast.LENGTH_SHORT).show();
        } else {
            request(keshi);
        }
    }

    public void request(String keshi) {
        commitButton.setClickable(false);
        String uid = SPUtils.getUid(YXApplication.getAppContext());
        // Form fields are token, uid, orders_id and confirm_num, sent as a POST to the
        // course-confirm URL.
        RequestBody body = new FormEncodingBuilder().add("token", CompressUrl.getToken()).add("uid", uid).add("orders_id", mOrder.getOrdersId()).add("confirm_num", keshi).build();
        Request request = new Request.Builder().post(body).url(CompressUrl.getOrderCourseConfirmUrl()).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Re-enabled so the user can retry after a network error.
                commitButton.setClickable(true);
                YXHelper.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(YXApplication.getAppContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(resp);
                    YXHelper.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code "0" is success. Any other code shows the server's msg and
                            // re-enables the button.
                            if ("0".equals(jsonObject.optString("code"))) {
                                Toast.makeText(mContext, "确认成功", Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    listener.successed();
                                    commitButton.setClickable(true);
                                    // The user may have closed this dialog while the request ran.
                                    if (isAdded()) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                // allow the user to retry after a rejected request
                                commitButton.setClickable(true);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is handled like a network failure: the button is
                    // re-enabled and the 网络异常 toast shown.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the last listener set is kept.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void successed();
    }
}
