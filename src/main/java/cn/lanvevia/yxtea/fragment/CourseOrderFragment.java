/*
 * Shows the details of one Order passed to the constructor: plain fields, a discount computed from
 * two price strings, and time rows chosen by the order type and state. The view is inflated once
 * and kept. Later onCreateView calls detach it from its old parent and return it, so initData
 * fills it only once. The back button in its own title bar pops the fragment manager's back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Order;
import cn.lanvevia.yxtea.core.YXBaseFragment;

import java.text.DecimalFormat;

/**
 * 课程订单详情
 */
public class CourseOrderFragment extends YXBaseFragment implements OnClickListener {

	public final static String TAG = CourseOrderFragment.class.getSimpleName();

	private View view;
	/**
	 * Set only by the one-argument constructor; initData reads it, so it must be non-null by the
	 * time the view is first created.
	 */
	private Order mOrder;

	public CourseOrderFragment() {
	}

	public CourseOrderFragment(Order order) {
		if (order == null) {
			throw new NullPointerException("Order must not be null");
		}
		this.mOrder = order;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The kept view holds the filled fields when the fragment returns from the back stack. It
		// has to leave its previous parent first, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_course_order, container, false);
			initTitleBar();
			initData();
		} else {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}
		return view;
	}

	private void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	private void initData() {
		setText(R.id.tv_order_state, mOrder.getOrdersStateStr());
		setText(R.id.tv_order_sn, mOrder.getOrdersSn());
		setText(R.id.tv_order_name, mOrder.getOrdersName());
		setText(R.id.tv_order_goods_type, mOrder.getGoodsTypeStr());
		// An empty or null confirmed count shows as 0, e.g. goodsNum "10" gives 共 10 个课时|已上 0 个课时.
		String confirmed = TextUtils.isEmpty(mOrder.getConfirmedNum()) ? "0" : mOrder.getConfirmedNum();
		setText(R.id.tv_order_keshi, String.format("共 %s 个课时|已上 %s 个课时", mOrder.getGoodsNum(), confirmed));
		setText(R.id.tv_order_buyer, mOrder.getBuyerName());
		setText(R.id.tv_order_buyer_phone, mOrder.getBuyerMobile());
		setText(R.id.tv_order_address, mOrder.getTeachAddr());
		setText(R.id.tv_order_total_pay, mOrder.getTotalPay());
		setText(R.id.tv_order_old_pay, mOrder.getOldPay());
		// 优惠 = 原价 - 实付，如 "120.5" 与 "100" 得 "20.5"
		float youhui = Float.parseFloat(mOrder.getOldPay()) - Float.parseFloat(mOrder.getTotalPay());
		// The 0.## pattern drops trailing zeros and keeps at most two decimals, so a float result
		// such as 19.999998 shows as 20.
		setText(R.id.tv_order_youhui, new DecimalFormat("0.##").format(youhui));
		setText(R.id.tv_order_create_time, mOrder.getCtime());
		setTimes();
	}

	/**
	 * Makes the row visible and fills its label and value. One row serves several meanings: time3
	 * can hold the completion, cancel, close or refund time, depending on state.
	 */
	private void showRow(int rowId, int labelId, String label, int valueId, String value) {
		View row = view.findViewById(rowId);
		row.setVisibility(View.VISIBLE);
		((TextView) row.findViewById(labelId)).setText(label);
		((TextView) row.findViewById(valueId)).setText(value);
	}

	/**
	 * orders_type 1 未支付 2 待开课 3 已开课 4 已完成 5 已取消；5 时按 orders_state 显示取消、关闭或退款的时间与原因
	 */
	private void setTimes() {
		// Traced by type: 1 shows no rows; 2 shows payment; 3 shows payment and start; 4 adds
		// completion; 5 skips payment and start and uses orders_state. A refunded order gets a
		// time row but no reason row.
		int state = Integer.parseInt(mOrder.getOrdersType());
		if (state > 1 && state != 5) {
			showRow(R.id.vg_order_time1, R.id.tv_order_label_time1, "付款时间", R.id.tv_order_time1, mOrder.getPayTime());
		}
		if (state > 2 && state != 5) {
			showRow(R.id.vg_order_time2, R.id.tv_order_label_time2, "开课时间", R.id.tv_order_time2, mOrder.getBeginTime());
		}
		if (state == 4) {
			showRow(R.id.vg_order_time3, R.id.tv_order_label_time3, "完成时间", R.id.tv_order_time3, mOrder.getCompleteTime());
		} else if (state == 5) {
			String orderState = mOrder.getOrdersState();
			if (Order.ORDER_STATE_CANCLED.equals(orderState)) {
				showRow(R.id.vg_order_time3, R.id.tv_order_label_time3, "取消时间", R.id.tv_order_time3, mOrder.getCancelTime());
				showRow(R.id.vg_order_reason, R.id.tv_order_label_reason, "取消原因", R.id.tv_order_reason, mOrder.getOverReason());
			} else if (Order.ORDER_STATE_TIMEOUT.equals(orderState) || Order.ORDER_STATE_CLOSED.equals(orderState)) {
				showRow(R.id.vg_order_time3, R.id.tv_order_label_time3, "关闭时间", R.id.tv_order_time3, mOrder.getCloseTime());
				showRow(R.id.vg_order_reason, R.id.tv_order_label_reason, "关闭原因", R.id.tv_order_reason, mOrder.getOverReason());
			} else if (Order.ORDER_STATE_REFUNDED.equals(orderState)) {
				showRow(R.id.vg_order_time3, R.id.tv_order_label_time3, "退款时间", R.id.tv_order_time3, mOrder.getRefundTime());
			}
		}
	}

	@Override
	public void initTitleBar() {
		TextView title = (TextView) view.findViewById(R.id.action_title);
		title.setText("课程订单详情");
		view.findViewById(R.id.action_back).setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the check, so it closes even for clicks that are then
		// ignored.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// A click is ignored when breakViewClick returns true.
		if (NetWorkHelper.breakViewClick(v)) {
			return;
		}
		switch (v.getId()) {
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		}
	}
}
