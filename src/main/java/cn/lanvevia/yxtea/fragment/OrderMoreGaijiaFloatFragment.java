/*
 * Shows a floating panel where the user enters a new total price for an order and sends it to the
 * server. The order comes from the constructor or, after the system rebuilds the fragment, from
 * its arguments. initView uses it to label the original price and unit and to hint the current
 * total. On commit, the input is checked and modifyPrice shows a progress dialog and posts the
 * form on a background thread. The outcome goes back to the main thread through YXHelper.HANDLER,
 * where it is toasted, the panel closes and a successful change reaches the OnPriceChangeListener.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改价格的对话框
 */
public class OrderMoreGaijiaFloatFragment extends BaseFragment implements
        View.OnClickListener {
    public static final String TAG = OrderMoreGaijiaFloatFragment.class
            .getSimpleName();
    private EditText et_new_price;
    private Order order;
    /**
     * Set through setOnPriceChangeListener and may stay null, in which case a successful change is
     * only toasted.
     */
    private OnPriceChangeListener listener;

    public OrderMoreGaijiaFloatFragment() {
    }

    /**
     * The order is also kept in the arguments, so a fragment that the system rebuilds through the
     * empty constructor finds it again in initView.
     */
    public OrderMoreGaijiaFloatFragment(Order order) {
        this.order = order;
        Bundle args = new Bundle();
        args.putSerializable(Order.class.getSimpleName(), order);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_order_more_gaijia;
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
        // Null here means the empty constructor ran, so the order is read from the arguments
        // bundle that the other constructor wrote.
        if (order == null) {
            order = (Order) getArguments().getSerializable(Order.class.getSimpleName());
        }
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        et_new_price = (EditText) rootView.findViewById(R.id.et_new_price);
        TextView tv_price = (TextView) rootView.findViewById(R.id.tv_price);
        // Unit label shared by both text views. For a goods count of 10 it reads 元/10小时 when the
        // goods type equals GOODS_TYPE_CLASS, and 元/10课时 otherwise.
        String sufix = "元/"
                + order.getGoodsNum()
                + (Order.GOODS_TYPE_CLASS.equals(order.getGoodsType()) ? "小时" : "课时");
        tv_price.setText("原价：" + order.getOldPay() + sufix);
        TextView tv_keshi = (TextView) rootView.findViewById(R.id.tv_keshi);
        tv_keshi.setText(sufix);

        // The current total pay is only a hint, so the field starts empty and the empty check in
        // onClick rejects a commit made without typing.
        et_new_price.setHint(order.getTotalPay());
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // Taps on the root view fall to the default branch and only hide the keyboard.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.btn_cancel:
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_commit:
                // 定价
                if (!NetWorkHelper.breakRequest()) {
                    // Runs only when NetWorkHelper.breakRequest() returns false. The trimmed text
                    // is compared with the current total pay, so entering the same value gives a
                    // toast instead of a request.
                    String price = et_new_price.getText().toString().trim();
                    if (TextUtils.isEmpty(price)) {
                        Toast.makeText(mContext, "价格未设置", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (!price.equals(order.getTotalPay())) {
                            modifyPrice(order.getOrdersId(), et_new_price
                                    .getText().toString());
                        } else {
                            Toast.makeText(mContext, "价格并改变", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                break;
            default:
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                break;
        }
    }

	/**
	 * The form carries token, uid, orders_id and total_pay. The blocking call runs on a new thread
	 * so the main thread is not held while waiting for the reply.
	 */
	private void modifyPrice(String orderId,final String newPrice) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle("正在加载");
		dialog.setMessage("正在修改");
		dialog.show();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token", CompressUrl.getToken());
		String uid = SPUtils.getUid(YXApplication.getAppContext());
		builder.add("uid", uid).add("orders_id", orderId)
		.add("total_pay", newPrice);
		// The later post() sets the method, so the request goes out as a POST to the price-modify
		// URL.
		final Request request = new Request.Builder().get()
				.url(CompressUrl.getOrderMidifyPriceUrl())
				.post(builder.build()).build();
		new Thread(new Runnable() {
			// Stays false when the call or the JSON parse throws.
			private boolean success;

			@Override
			public void run() {
				try {
					Response response = YXHelper.OK_HTTP_CLIENT.newCall(request)
							.execute();
					String resString = response.body().string();
					JSONObject jsonObject = new JSONObject(resString);
					// Success means the response JSON has code "0". Any other or missing code
					// leaves it false.
					success = "0".equals(jsonObject.optString("code"));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This runs in finally so the result is shown, the progress dialog dismissed
					// and the fragment popped even when the call or the JSON parse throws. Only a
					// success reaches the listener.
					YXHelper.HANDLER.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, "修改" + (success ? "成功" : "失败"), Toast.LENGTH_SHORT)
							.show();
							// The user may have left this screen while the request ran; then there
							// is nothing left to dismiss or pop, but the list still reloads.
							if (isAdded()) {
								dialog.dismiss();
								getFragmentManager().popBackStack();
							}
							if (success && listener != null) {
								listener.onSuccess(newPrice);
							}
						}
					});
				}
			}
		}).start();
	}

    /**
     * Call before a commit so the caller hears about a successful change; only the last listener
     * set is kept.
     */
    public void setOnPriceChangeListener(OnPriceChangeListener listener) {
        this.listener = listener;
    }

    public interface OnPriceChangeListener {
        void onSuccess(String newPrice);
    }
}
