/*
 * Confirmation page for a classroom rental before payment. Room, major, area, rent type, price,
 * use and the chosen days with their slots all arrive as Intent extras. They are shown in the
 * header and in a list of day rows, each with a grid of its slot labels. The settle button posts
 * an order built from every slot timestamp. A reply with code "0" hands the new order's id and
 * total to BuyClassRoomOrderPayActivity through mHandler. A matching CloseActivityEvent from the
 * event bus closes the page.
 */
package cn.lanvevia.yxtea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.android.comm.event.CloseActivityEvent;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.DateTime;
import cn.lanvevia.yxtea.bean.Order;
import cn.lanvevia.yxtea.bean.TempDateTime;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.GridViewNoScr;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyClassRoomVerifyActivity extends Activity {

	// 课室确认页
	private ArrayList<TempDateTime> dataResource;
	private TextView tv_course_major;
	private TextView tv_classroom_area;
	private TextView tv_classroom_rent_type;
	private TextView tv_rent_times;
	private TextView tv_total_price;
	private LinearLayout ll_order_date_time;
	private Button bt_settlement;
	/**
	 * Hour count from the extras; getInt gives 0 when the key is absent.
	 */
	private int selectedHours = 0;
	private String roomId;
	private String major_str;
	private String method_str;
	private String area_str;
	private String price;
	private String use_for;

	private ListView listview_buyclassroom;

	/**
	 * Set from each order response before its code is checked; the handler reads it when opening
	 * the pay page.
	 */
	private Order mOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEventMainThread gets events only
		// while this page is alive.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_buyroom_verify);

		Bundle bundle = getIntent().getExtras();
		roomId = bundle.getString("room_id");
		major_str = bundle.getString("major_str");
		method_str = bundle.getString("method_str");
		area_str = bundle.getString("area_str");
		price = bundle.getString("price");
		use_for = bundle.getString("use_for");

		selectedHours = bundle.getInt("selectedHours");
		// 列表信息
		dataResource = (ArrayList<TempDateTime>) getIntent().getExtras()
				.getSerializable("dataResource");

		initView();
		// The list adapter reads dataResource directly, so the extra has to hold a list: one row
		// per day, with its times.
		listview_buyclassroom.setAdapter(new BuyClassRoomAdapter());
	}

	private void initView() {
		((TextView) findViewById(R.id.action_title)).setText("确认教室");
		findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_course_major = (TextView) findViewById(R.id.tv_course_major);
		tv_course_major.setText(major_str);
		tv_classroom_area = (TextView) findViewById(R.id.tv_classroom_area);
		tv_classroom_area.setText(area_str);
		tv_classroom_rent_type = (TextView) findViewById(R.id.tv_classroom_rent_type);
		tv_classroom_rent_type.setText(method_str);
		tv_rent_times = (TextView) findViewById(R.id.tv_rent_times);
		tv_rent_times.setText(selectedHours + "小时");

		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		// price has to be an integer string, or parseInt throws. Example: 3 hours at "80" shows
		// "240元".
		tv_total_price.setText((selectedHours * Integer.parseInt(price)) + "元");

		ll_order_date_time = (LinearLayout) findViewById(R.id.ll_order_date_time);
		findViewById(R.id.bt_settlement).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update();
			}
		});
		listview_buyclassroom = (ListView) findViewById(R.id.listview_buyclassroom);
	}

	/**
	 * Created on the main thread, so message 0 opens the pay page from that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 页面切换
				Intent intent = new Intent(YXApplication.applicationContext,
						BuyClassRoomOrderPayActivity.class);
				Bundle bundle = new Bundle();
				// mOrder was stored by the response just before message 0 was sent.
				bundle.putString("orders_id", mOrder.getOrdersId());
				bundle.putString("total_pay", mOrder.getTotalPay());
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Volley calls getParams when it builds the POST body, so the slot list is read from
	 * dataResource at send time.
	 */
	private void update() {
		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				CompressUrl.getAddCourseOrderUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						Type type = new TypeToken<DataResp<Order>>() {
						}.getType();
						DataResp<Order> resp = gson.fromJson(response, type);
						mOrder = resp.data;
						// Only code "0" leads to payment; any other code shows the server's msg as
						// a toast.
						if("0".equals(resp.code)){
							mHandler.sendEmptyMessage(0);
						}else{
							T.showShort(BuyClassRoomVerifyActivity.this, resp.msg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("buyer_uid", SPUtils.getUid(YXApplication
						.getAppContext()) + "");
				params.put("token", CompressUrl.getToken());
				params.put("goods_id", roomId);
				// goods_type is fixed to "classroom" for this page's orders.
				params.put("goods_type", "classroom");
				params.put("use_for", use_for);
				List<String> select_times = new ArrayList<String>();
				// Every slot of every day is flattened in list order. Example: days with times
				// [t1,t2] and [t3] give select_times ["t1","t2","t3"].
				for (int i = 0; i < dataResource.size(); i++) {
					for (int j = 0; j < dataResource.get(i).times.size(); j++) {
						select_times.add(dataResource.get(i).times.get(j).date_timestamp);
					}
				}
				Gson gson = new Gson();
				String times = gson.toJson(select_times);
				params.put("select_times", times);
				return params;
			}

		};

		requestQueue.add(stringRequest);
	}

	/**
	 * One row per day: the day's label above a grid of that day's slot labels.
	 */
	class BuyClassRoomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataResource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataResource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own grid adapter.
			View currentHorizontView = View.inflate(
					getApplicationContext(),
					R.layout.item_buyclassroom_list_grid, null);
			TextView tv_time_select_buyclassroom = (TextView) currentHorizontView
					.findViewById(R.id.item_tv_time);
			tv_time_select_buyclassroom.setText(dataResource.get(position).dateStr);
			GridViewNoScr gridView = (GridViewNoScr) currentHorizontView
					.findViewById(R.id.item_grid_view);
			InnerGridViewAdapter mInnerGridViewAdapter = new InnerGridViewAdapter();
			mInnerGridViewAdapter.setAdapterData(dataResource.get(position).times);

			gridView.setAdapter(mInnerGridViewAdapter);
			mInnerGridViewAdapter.notifyDataSetChanged();
			return currentHorizontView;
		}

	}

	class InnerGridViewAdapter extends BaseAdapter {
		private List<DateTime> gvData;

		/**
		 * Keeps the list it is given rather than a copy; getCount then reads its size.
		 */
		public void setAdapterData(List<DateTime> gvData) {
			this.gvData = gvData;
		}

		@Override
		public int getCount() {
			return gvData.size();
		}

		@Override
		public Object getItem(int position) {
			return gvData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckBox tv = (CheckBox) View.inflate(getApplicationContext(),
					R.layout.item_rent_times, null);
			tv.setText(gvData.get(position).date);
			// The slot boxes only display times; they cannot be clicked.
			tv.setClickable(false);
			return tv;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
	}
	
	/**
	 * The event bus calls this on the main thread; the page finishes only when
	 * event.isReceivable(this) says the event is meant for it.
	 */
	public void onEventMainThread(CloseActivityEvent event) {
        if (event != null && event.isReceivable(this)) {
        	finish();
        }
    }

}
