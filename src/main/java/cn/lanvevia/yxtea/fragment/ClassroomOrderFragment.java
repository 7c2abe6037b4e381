/*
 * Shows the details of one classroom rental order on a read-only screen. onCreateView inflates the
 * layout once, keeps the looked-up views in fields and calls initData. initData fills them from
 * the order, adds one row per pair of booked time slots under each date, and then calls setTimes
 * to reveal the time and reason rows that fit the order's type and state. The inflated view is
 * kept in a field, so a later onCreateView detaches it from its old parent and returns it without
 * binding the data again. Clicks reach onClick, whose switch handles the back action by popping
 * the fragment back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomOrder;
import cn.lanvevia.yxtea.core.YXBaseFragment;

import java.util.List;

public class ClassroomOrderFragment extends YXBaseFragment implements OnClickListener{

	public final static String TAG = ClassroomOrderFragment.class.getSimpleName();
	
	private View view;
	private TextView mOrderStateTextView;
	private TextView mOrderSnTextView;
	private TextView mOrderClassroomFnsTextView;
	private TextView mOrderClassroomAreaTextView;
	private TextView mOrderClassroomRentTypeTextView;
	private TextView mOrderClassroomDateTextView;
	private TextView mOrderBuyerTextView;
	private TextView mOrderBuyerPhoneTextView;
	private TextView mOrderTotalpayTextView;
	private TextView mOrderYouhuiTextView;
	private TextView mOrderOldPayTextView;
	private TextView mOrderCreateTimeTextView;
	private Button mOrderCloseButton;
	private Button mOrderModifyPriceButton;
	private TextView mOrderAddressTextView;
	private TextView tv_rent_time;
	
	private ClassRoomOrder mOrder;
	private LinearLayout ll_order_date_time;
	public ClassroomOrderFragment(){}
	/**
	 * mOrder is read in initData without a check. The order comes from this constructor, which
	 * also keeps it in the arguments for a fragment the system rebuilds with the empty one.
	 */
	public ClassroomOrderFragment(ClassRoomOrder order) {
	    if (order == null) {
	    	throw new NullPointerException("Order id must not be null");
	    }
	    this.mOrder  = order;
	    Bundle args = new Bundle();
	    args.putSerializable("order", order);
	    setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflation, view lookup and data binding happen only on the first call. A fragment that
		// comes back from the back stack reuses the same view, so the date rows added by initData
		// are not appended twice.
		if (view == null) {
		    view = inflater.inflate(R.layout.fragment_classroom_order, container, false);
		    // initTitleBar reads from view, so it must run after the inflate above.
		    initTitleBar();
		    
		    tv_rent_time = (TextView)view.findViewById(R.id.tv_rent_time);
		    mOrderStateTextView = (TextView) view.findViewById(R.id.tv_order_state);
		    mOrderSnTextView = (TextView) view.findViewById(R.id.tv_order_sn);
		    mOrderClassroomFnsTextView = (TextView) view.findViewById(R.id.tv_order_classroom_fns); 
		    mOrderClassroomAreaTextView = (TextView) view.findViewById(R.id.tv_order_classroom_area); 
		    mOrderClassroomRentTypeTextView = (TextView) view.findViewById(R.id.tv_order_classroom_rent_type); 
		    mOrderClassroomDateTextView = (TextView) view.findViewById(R.id.tv_order_classroom_date); 
		    mOrderBuyerTextView = (TextView) view.findViewById(R.id.tv_order_buyer); 
		    mOrderBuyerPhoneTextView = (TextView) view.findViewById(R.id.tv_order_buyer_phone);
		    mOrderTotalpayTextView = (TextView) view.findViewById(R.id.tv_order_total_pay); 
		    mOrderYouhuiTextView = (TextView) view.findViewById(R.id.tv_order_youhui); 
		    mOrderOldPayTextView = (TextView) view.findViewById(R.id.tv_order_old_pay); 
		    mOrderCreateTimeTextView = (TextView) view.findViewById(R.id.tv_order_create_time); 
		    
		    mOrderCloseButton = (Button) view.findViewById(R.id.btn_order_close); 
		    mOrderModifyPriceButton = (Button) view.findViewById(R.id.btn_order_modify_price); 
		    mOrderCloseButton.setOnClickListener(this);
		    mOrderModifyPriceButton.setOnClickListener(this);
		    ll_order_date_time = (LinearLayout)view.findViewById(R.id.ll_order_date_time);
		    
		    mOrderAddressTextView = (TextView) view.findViewById(R.id.tv_order_address); 
		    
		    initData();
		} else {
			// A view can have only one parent, and the container would throw IllegalStateException
			// when adding a view that is still attached. Removing it from its previous parent lets
			// the same view be returned again.
			ViewGroup vg = (ViewGroup)view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}
		LinearLayout ll= new LinearLayout(getActivity());
		ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		
		return view;
	}
	
	/**
	 * When the empty constructor was used, mOrder is still null and is read from the "order"
	 * argument. getOldPay and getTotalPay must hold text that Float.parseFloat accepts, or a
	 * NumberFormatException ends the binding.
	 */
	private void initData() {
		if (mOrder == null) {
			mOrder = (ClassRoomOrder) getArguments().getSerializable("order");
		}
		mOrderStateTextView.setText(mOrder.getOrdersStateStr());
		mOrderSnTextView.setText(mOrder.getOrdersSn());
		mOrderClassroomAreaTextView.setText(mOrder.getClassroomArea()+ "㎡");
		mOrderClassroomRentTypeTextView.setText("按小时");
		mOrderClassroomFnsTextView.setText(mOrder.getOrdersName());
		mOrderClassroomDateTextView.setText(mOrder.getRentData());
		mOrderBuyerTextView.setText(mOrder.getSellerName());
		mOrderBuyerPhoneTextView.setText(mOrder.getSellerMoblie());
		mOrderTotalpayTextView.setText(mOrder.getTotalPay());
		mOrderOldPayTextView.setText(mOrder.getOldPay());
		mOrderAddressTextView.setText(mOrder.getTeachAddr());
		// The discount is the old price minus the paid total. For example, "120" and "100" give
		// 20.0f, whose text is "20.0". That text has no ".00", so it is shown unchanged. The text
		// is cut only when ".00" appears after its first character.
		String youhui = String.valueOf(Float.parseFloat(mOrder.getOldPay()) - Float.parseFloat(mOrder.getTotalPay()));
		int nIndex = youhui.indexOf(".00");
		if(nIndex > 0){
			youhui = youhui.substring(0,nIndex);
		}
		mOrderYouhuiTextView.setText(youhui);
		mOrderCreateTimeTextView.setText(mOrder.getCtime());
		// Each entry in a date's times list counts as one hour. For example, two dates with 3 and
		// 2 slots show "共 5 小时".
		int iHours = 0;
		for (int i = 0; i < mOrder.getRentTime().size(); i++) {
			iHours += mOrder.getRentTime().get(i).times.size();
		}
		tv_rent_time.setText("共 "+iHours+ " 小时");
		if(mOrder.getRentTime() != null && mOrder.getRentTime().size() > 0){
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			List<ClassRoomOrder.DateTimeElement> list = mOrder.getRentTime();
			StringBuilder builder = new StringBuilder();
			for (int i = 0,c =list.size(); i < c; i++) {
				ClassRoomOrder.DateTimeElement dateTime = list.get(i);
				// Each date is followed by "、". The last character is removed after the loop, so
				// dates A and B become "A、B". The guard above ensures at least one date, so the
				// list is never empty there.
				builder.append(dateTime.date+"、");
				
				int len = dateTime.times.size();
				LinearLayout detailDateLayout;
				TextView tv_order_classroom_datetime1;
				TextView tv_order_classroom_datetime2;
				TextView tv_order_classroom_datetime3;
				// two time slots per row
				int nLineSize = len / 2 + (len % 2);
				
				// Row j shows slots j*2 and j*2+1, with the date label only on the first row. With
				// 5 slots, nLineSize is 5/2 + 1 = 3, and the third column of the last row stays
				// empty because index 5 is out of range.
				for (int j = 0; j < nLineSize ; j++) {
					// Each row is inflated without a parent and is then appended to
					// ll_order_date_time in order.
					detailDateLayout = (LinearLayout) mInflater.inflate(R.layout.item_order_classroom_detail_datetime, null);
					tv_order_classroom_datetime1 = (TextView) detailDateLayout.findViewById(R.id.tv_order_classroom_datetime1);
					tv_order_classroom_datetime2 = (TextView) detailDateLayout.findViewById(R.id.tv_order_classroom_datetime2);
					tv_order_classroom_datetime3 = (TextView) detailDateLayout.findViewById(R.id.tv_order_classroom_datetime3);
					if(j == 0){
						tv_order_classroom_datetime1.setText(dateTime.date);
					}
					tv_order_classroom_datetime2.setText(dateTime.times.get(j*2));
					if(j * 2 + 1 < len){
						tv_order_classroom_datetime3.setText(dateTime.times.get(j*2+1));
					}
					
					ll_order_date_time.addView(detailDateLayout);
				}
				
			}
			builder.deleteCharAt(builder.length() - 1);
			// This replaces the date text set earlier from getRentData with the joined list of
			// booked dates.
			mOrderClassroomDateTextView.setText(builder);
			
		}
		setTimes();
	}
	/**
	 * getOrdersType must be numeric, or parseInt throws. Types above 1 (except 5) show the pay
	 * time, and types above 2 (except 5) also show the begin time. Type 4 adds the completion time
	 * in the third row. For example, type 3 shows the pay and begin rows only.
	 */
	public void setTimes(){
		int state = Integer.parseInt(mOrder.getOrdersType());
		if (state > 1 && state != 5) {
			LinearLayout timeLayout = (LinearLayout)view.findViewById(R.id.vg_order_time1);
			timeLayout.setVisibility(View.VISIBLE);
			TextView label = (TextView)timeLayout.findViewById(R.id.tv_order_label_time1);
			label.setText("付款时间");
			TextView time = (TextView)timeLayout.findViewById(R.id.tv_order_time1);
			time.setText(mOrder.getPayTime());
		}
		if (state > 2 && state != 5) {
			LinearLayout timeLayout = (LinearLayout)view.findViewById(R.id.vg_order_time2);
			timeLayout.setVisibility(View.VISIBLE);
			TextView label = (TextView)timeLayout.findViewById(R.id.tv_order_label_time2);
			label.setText("开课时间");
			TextView time = (TextView)timeLayout.findViewById(R.id.tv_order_time2);
			time.setText(mOrder.getBeginTime());
		}
		if (state == 4) {
			LinearLayout timeLayout = (LinearLayout)view.findViewById(R.id.vg_order_time3);
			timeLayout.setVisibility(View.VISIBLE);
			TextView label = (TextView)timeLayout.findViewById(R.id.tv_order_label_time3);
			label.setText("完成时间");
			TextView time = (TextView)timeLayout.findViewById(R.id.tv_order_time3);
			time.setText(mOrder.getCompleteTime());
		} else if (state == 5) {
			if (ClassRoomOrder.ORDER_STATE_CANCLED.equals(mOrder.getOrdersState())) {
				LinearLayout timeLayout = (LinearLayout)view.findViewById(R.id.vg_order_time3);
				timeLayout.setVisibility(View.VISIBLE);
				TextView label = (TextView)timeLayout.findViewById(R.id.tv_order_label_time3);
				label.setText("取消时间");
				TextView time = (TextView)timeLayout.findViewById(R.id.tv_order_time3);
				time.setText(mOrder.getCancelTime());
				
				LinearLayout reasonLayout = (LinearLayout)view.findViewById(R.id.vg_order_reason);
				reasonLayout.setVisibility(View.VISIBLE);
				TextView label1 = (TextView)reasonLayout.findViewById(R.id.tv_order_label_reason);
				label1.setText("取消原因");
				TextView reason = (TextView)reasonLayout.findViewById(R.id.tv_order_reason);
				reason.setText(mOrder.getOverReason());
			} else if (ClassRoomOrder.ORDER_STATE_CLOSED.equals(mOrder.getOrdersState())){
				LinearLayout timeLayout = (LinearLayout)view.findViewById(R.id.vg_order_time3);
				timeLayout.setVisibility(View.VISIBLE);
				TextView label = (TextView)timeLayout.findViewById(R.id.tv_order_label_time3);
				label.setText("关闭时间");
				TextView time = (TextView)timeLayout.findViewById(R.id.tv_order_time3);
				time.setText(mOrder.getCloseTime());
				
				LinearLayout reasonLayout = (LinearLayout)view.findViewById(R.id.vg_order_reason);
				reasonLayout.setVisibility(View.VISIBLE);
				TextView label1 = (TextView)reasonLayout.findViewById(R.id.tv_order_label_reason);
				label1.setText("关闭原因");
				TextView complaint = (TextView)reasonLayout.findViewById(R.id.tv_order_reason);
				complaint.setText(mOrder.getOverReason());
			}
		}
	}
	@Override
	public void initTitleBar() {
		// The title and back views are looked up in the fragment's own layout, so this needs view
		// to be inflated already.
		TextView title = (TextView) view.findViewById(R.id.action_title);
		title.setText("教室订单详情");
		
		View leftBtn = view.findViewById(R.id.action_back);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden before anything else. When NetWorkHelper.breakViewClick
		// returns true, the click is dropped before the switch.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if (NetWorkHelper.breakViewClick(v)) {
			return;
		}
		switch (v.getId()) {
		case R.id.action_back:
			// Popping the back stack returns to the previous screen, and the kept view is reused
			// if this fragment is shown again.
			getFragmentManager().popBackStack();
			break;
		}
	}
	
	
}
