/*
 * Shows a floating panel with a caller-given title and message and the order's confirm-refuse
 * cause. The close icon or the commit button dismisses it.
 */
package cn.lanvevia.yxtea.fragment;

import android.view.View;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Order;

/**
 * 显示订单原因的对话框
 */
public class OrderMoreShowReasonFloatFragment extends BaseFragment
		implements View.OnClickListener {
	public static String TAG = OrderMoreShowReasonFloatFragment.class
			.getSimpleName();
	private Order mOrder;
	private TextView reasonTextView;
	/**
	 * title and message are set only by the three-argument constructor; after the empty
	 * constructor they stay null and the text views show no text.
	 */
	private String title;
	private String message;

	public OrderMoreShowReasonFloatFragment() {
	}

	public OrderMoreShowReasonFloatFragment(String title, String message, Order order) {
		this.mOrder = order;
		this.title = title;
		this.message = message;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_float_order_more_show_reason;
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
		rootView.setOnClickListener(this);
		rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
		rootView.findViewById(R.id.iv_close).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
		((TextView) rootView.findViewById(R.id.tv_message)).setText(message);
		reasonTextView = (TextView) rootView.findViewById(R.id.tv_order_reason);
		// Reads the order passed to the three-argument constructor, so that order must be set
		// before the view is built.
		reasonTextView.setText(mOrder.getConfirmRefuseCause());
	}

	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		switch (v.getId()) {
			case R.id.iv_close:
			case R.id.btn_commit:
				getFragmentManager().popBackStack();
				break;
			// Root taps reach here and only hide the keyboard, so tapping outside the buttons does
			// not close the panel.
			default:
				KeyBoardUtils.dismissSoftKeyboard(getActivity());
				break;
		}
	}
}
