/*
 * Lets the user type a reason and cancel a classroom order with it. initView takes the order from
 * the arguments when the fragment was rebuilt, and onClick checks the network and the reason.
 * closeOrder then posts the order id, the uid, the token and the reason as a form through the
 * shared OkHttp client. The dialog pops itself as soon as the call is queued. The reply is handled
 * later on the callback thread, which hands its toasts to YXHelper.HANDLER and, on success, posts
 * a RefreshEvent naming MoreClassRoomOrderFragment through EventBus.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomOrder;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单
 */
public class ClassRoomOrderMoreQuxiaodindanFloatFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ClassRoomOrderMoreQuxiaodindanFloatFragment.class.getSimpleName();

    private ClassRoomOrder mOrder;
    private EditText causeEditText;


    public ClassRoomOrderMoreQuxiaodindanFloatFragment() {
    }

    /**
     * The order must be non-null: closeOrder reads its id. It is also kept in the arguments for a
     * fragment the system rebuilds with the empty constructor.
     */
    public ClassRoomOrderMoreQuxiaodindanFloatFragment(ClassRoomOrder order) {
        mOrder = order;
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_order_more_quxiaodindan;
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
        // mOrder is null only after a rebuild through the empty constructor; the order then comes
        // back from the arguments.
        if (mOrder == null) {
            mOrder = (ClassRoomOrder) getArguments().getSerializable("order");
        }
        // The root view is listened to as well, so a tap outside the other views falls to default
        // in onClick and closes the dialog.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        causeEditText = (EditText) rootView.findViewById(R.id.et_input);
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.btn_cancel:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_commit:
                // 添加点击时判断网络
                if (NetWorkHelper.breakRequest()) {
                    return;
                }
                String cause = causeEditText.getText().toString();
                // The reason is not trimmed. TextUtils.isEmpty only checks for zero characters, so
                // a reason of three spaces passes and is sent as is.
                if (TextUtils.isEmpty(cause)) {
                    Toast.makeText(mContext, "请输入取消理由", Toast.LENGTH_SHORT).show();
                } else {
                    closeOrder(mOrder, cause);
                }
                break;
            default:
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * 取消订单
     */
    private void closeOrder(ClassRoomOrder order, String cause) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", CompressUrl.getToken());
        String uid = SPUtils.getUid(YXApplication.getAppContext());
        builder.add("uid", uid)
                .add("orders_id", order.getOrdersId())
                .add("cause", cause);
        // The builder's last method call is post with the form body, so the request goes out as a
        // POST with the fields added above.
        Request request = new Request.Builder().get().url(CompressUrl.getOrderCancelUrl()).post(builder.build()).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The dialog is already closed, so the failure is told through the application
                // context, as the reply toasts are.
                YXHelper.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(YXApplication.getAppContext(), "取消失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // body().string() reads the whole reply on the callback thread; only the UI work
                // is posted to the handler.
                String reader = response.body().string();
                try {
                    final JSONObject object = new JSONObject(reader);
                    YXHelper.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // optString turns a numeric code into text, so both {"code":0} and
                            // {"code":"0"} count as success. Any other code shows the reply's msg
                            // instead.
                            if ("0".equals(object.optString("code"))) {
                                Toast.makeText(YXApplication.getAppContext(), "取消成功", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(RefreshEvent.newInstance(MoreClassRoomOrderFragment.class));
                            } else {
                                Toast.makeText(YXApplication.getAppContext(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The pop runs right after enqueue returns, not in the callbacks, so the dialog closes
        // whether the cancel later succeeds, fails or gets a reply that is not JSON.
        getFragmentManager().popBackStack();
    }


}
