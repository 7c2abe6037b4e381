/*
 * Lets the user type an address, shows live place suggestions from the Baidu map suggestion
 * search, and returns the picked one through the UpAddress callback before popping itself off the
 * back stack. Each text change clears citylist and, for non-empty text, sends a suggestion
 * request. onGetSuggestionResult appends one CityInfoBean per result to citylist, and
 * MyListAdapter renders that shared list. The adapter is attached to the ListView only after the
 * first result, through mHandler. initTitleBar must run before initdata, because initdata reads
 * action_back.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.CityInfoBean;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.L;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UpRentClassRoomAddressFragment extends YXBaseFragment implements
		OnClickListener, OnGetSuggestionResultListener {
	public static final String TAG = UpRentClassRoomAddressFragment.class
			.getSimpleName();
	private View view;
	private ImageView action_back;
	private TextView save_info, action_title;
	private EditText autotv;
	private ListView list_view;
	private MyListAdapter mAdaptet;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Shared row store: cleared by the text watcher, filled by onGetSuggestionResult and read by
	 * position in MyListAdapter.
	 */
	private List<CityInfoBean> citylist = new ArrayList<CityInfoBean>();// 地理位置集合
	/**
	 * Receives the chosen address; only the one-argument constructor sets it.
	 */
	private UpAddress mUpAddress;

	public UpRentClassRoomAddressFragment() {
	}

	public UpRentClassRoomAddressFragment(UpAddress mUpAddress) {
		this.mUpAddress = mUpAddress;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_teainfo_update_addr, container, false);
		initTitleBar();
		initdata();
		return view;
	}

	@SuppressLint("NewApi")
	private void initdata() {
		save_info = (TextView) view.findViewById(R.id.save_info);
		autotv = (EditText) view.findViewById(R.id.searchkey);
		list_view = (ListView) view.findViewById(R.id.list_view);
		save_info.setVisibility(View.GONE);
		// Replaces the anonymous back listener set in initTitleBar, so back taps end up in this
		// class's onClick.
		action_back.setOnClickListener(this);
		mAdaptet = new MyListAdapter();
		/*
		 * 地理位置联想搜索
		 */
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		autotv.addTextChangedListener(new AbstractTextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Clearing and refreshing before the request empties the list at once; text of
				// length zero sends no request, so clearing the field leaves the list empty.
				citylist.clear();
				mAdaptet.notifyDataSetChanged();
				if (cs.length() > 0) {
					// Every request is limited to the same fixed city name; the results arrive
					// later in onGetSuggestionResult.
					mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
							.keyword(cs.toString()).city("北京"));
				}
			}
		});
	}

	@SuppressWarnings("static-access")
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A missing result or suggestion list leaves citylist and the view unchanged.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		for (SuggestionInfo info2 : res.getAllSuggestions()) {
			if (info2.key != null) {
				L.i("city------" + info2.city + "\ndistrict------"
						+ info2.district + "\nkey------" + info2.key + "\npt------"
						+ info2.pt);
			}
			// Rows are appended even when key is null, since that check only guards the log line;
			// descrip joins city and district directly, so city "A" and district "B" give "AB",
			// and a null part is appended as the text "null".
			CityInfoBean cb = new CityInfoBean();
			cb.keyname = info2.key;
			cb.descrip = info2.city + info2.district;
			cb.city_city = info2.city;
			cb.city_county = info2.district;
			cb.city_place = info2.key;
			// Coordinates are copied only when the suggestion has a point; otherwise the bean
			// keeps its own field values.
			if (info2.pt != null) {
				cb.latitude = info2.pt.latitude;
				cb.longitude = info2.pt.longitude;
			}
			citylist.add(cb);
		}
		mAdaptet.notifyDataSetChanged();
		// Message 0 makes mHandler attach the adapter, which is how the list first becomes bound
		// to citylist.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {

		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// When breakViewClick returns true the click is dropped, after the keyboard has already
		// been dismissed.
		if (NetWorkHelper.breakViewClick(v))
			return;

		switch (v.getId()) {
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; message 0 is the only handled case.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				list_view.setAdapter(mAdaptet);
				break;
			default:
				break;
			}
		};
	};

	public class ViewHolder {
		public TextView tv_key, tx_descrip;
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return citylist.size();
		}

		@Override
		public Object getItem(int position) {
			return citylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(YXApplication.getAppContext(),
						R.layout.item_city_suggestpoi, null);
				holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				holder.tx_descrip = (TextView) convertView
						.findViewById(R.id.tx_descrip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_key.setText(citylist.get(position).keyname);
			holder.tx_descrip.setText(citylist.get(position).descrip);
			
			// These values are captured per row for the click listener below; address is the text
			// just put into tv_key, which is the row's keyname.
			double la = citylist.get(position).latitude;
			double lo = citylist.get(position).longitude;
			String address = holder.tv_key.getText().toString();
			String city_province = citylist.get(position).city_province;
			String city_city = citylist.get(position).city_city;
			String city_county = citylist.get(position).city_county;
			String city_place = citylist.get(position).city_place;

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Coordinates are passed as strings built by concatenation, so a latitude of
					// 39.5 becomes "39.5"; the fragment then pops itself.
					mUpAddress.getAddressInfo(address, la + "", lo + "");
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			return convertView;
		}
	}

	/*
	 * 地址选择完成回调
	 */
	public interface UpAddress {
		public void getAddressInfo(String address, String latitude,
				String longitude);
	}

	@Override
	public void initTitleBar() {
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_title = (TextView) view.findViewById(R.id.action_title);
		action_title.setText("请输入地址");
		action_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils
						.dismissSoftKeyboard(UpRentClassRoomAddressFragment.this
								.getActivity());
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
