/*
 * Lists rentable classrooms around a location, fetched page by page from the server by POST and
 * shown in a ListView that can be pulled from the top to reload or from the bottom to load more.
 * When the view is first built it asks the app-wide Baidu LocationClient for one location, shows
 * its address and searches by distance. The user can also pick an address on another screen; its
 * callback stores the coordinates, and onResume then searches again. Sort buttons, swipes and the
 * location listener all end in findClassRoom, which shares mPage, mInfo and the isRunningFinished
 * flag with its response listeners. Tapping a row opens the detail screen for that classroom's id
 * and mobile.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomInfo;
import cn.lanvevia.yxtea.bean.RentClassRoomBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.SmartImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassRoomSearchListFragment extends YXBaseFragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls, so returning from the back stack reuses the same layout,
	 * list and scroll state instead of inflating again.
	 */
	private View view;
	/**
	 * Rows behind ListViewAdapter: emptied when page 1 is requested and extended by each non-empty
	 * page.
	 */
	public List<ClassRoomInfo> mInfo;
	private RadioButton rb_area;
	private RadioButton rb_long;
	private RadioButton rb_price;
	private SwipyRefreshLayout sr_refresh;
	private ListView clsroom_content_list;
	private TextView tv_shaixuan;
	private TextView myAddr;
	private TextView empty_view;
	private RelativeLayout rl_edit_addr;
	private RadioGroup rg_group;
	private ListViewAdapter mListViewAdapter;
	/**
	 * True while no request is in flight; findClassRoom sets it false, and its success and error
	 * listeners set it back.
	 */
	boolean isRunningFinished = true;
	private RentClassRoomBean mRentClassRoomBean;
	/**
	 * Next page to request, starting at 1. For example, after pages 1 and 2 have loaded it holds
	 * 3, and a bottom swipe sends perpage=3.
	 */
	int mPage = 1;
	/**
	 * locX holds the latitude and locY the longitude as strings, sent as "x" and "y"; both stay
	 * empty until a location or a chosen address arrives.
	 */
	private String locX = "";
	private String locY = "";
	private String text_addr = "";
	private String search_area = "";
	/**
	 * Sort key sent as "sort"; the radio group sets it to "dist", "price" or "volume".
	 */
	private String sort_str = "dist";
	/**
	 * Kept in a field so onDestroy can take the same listener off the shared client.
	 */
	private BDLocationListener mLocationListener;
	// 记录是否修改了具体地址
	private boolean custom_isCustom = false;

	/**
	 * Set only by the two-argument constructor and handed to the condition screen; it stays null
	 * when the no-argument constructor is used.
	 */
	ClassRoomSearchListFragment mClassRoomSearchListFragment;

	/**
	 * ids and rentTime are read back from the arguments in every onCreateView and sent with every
	 * request; the filter callback can replace ids.
	 */
	private String ids;
	private String rentTime;

	/**
	 * Any message stops the refresh spinner; what 0 also redraws the list from mInfo. The
	 * no-argument Handler binds to the Looper of the thread that builds the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			sr_refresh.setRefreshing(false);
			switch (msg.what) {
				case 0:
					mListViewAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	public ClassRoomSearchListFragment() {
	}

	/**
	 * The values go into the arguments Bundle so they survive the framework recreating the
	 * fragment through the no-argument constructor.
	 */
	public ClassRoomSearchListFragment(String rentTime, String ids) {
		Bundle args = new Bundle();
		args.putString("rentTime", rentTime);
		args.putString("ids", ids);
		setArguments(args);
		mClassRoomSearchListFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			ids = getArguments().getString("ids");
			rentTime = getArguments().getString("rentTime");
		}

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_classroom_search_list, container, false);
			initView();
		} else {
			// A View can have only one parent, so the cached view is detached from its old
			// container before being returned for reuse.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup vg = (ViewGroup) vp;
				vg.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Restarts the search at page 1 with the current sort and coordinates, keeping whatever ids
	 * and area are set.
	 */
	void conditionBtnSure() {
		mPage = 1;
		findClassRoom(sort_str, locX, locY, mPage);
	}

	/**
	 * Back from the address screen with a new address: shows it and searches again from page 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (custom_isCustom) {
			myAddr.setText(text_addr);
			conditionBtnSure();
		}
	}

	/**
	 * A screen that goes before its fix takes its listener off the shared client.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		YXApplication.mLocationClient.unRegisterLocationListener(mLocationListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any later request starts again from page 1, and the custom-address flag is dropped so
		// onResume does not search twice.
		mPage = 1;
		custom_isCustom = false;
	}

	private void initView() {
		initTitleBar();
		mInfo = new ArrayList<>();

		sr_refresh = (SwipyRefreshLayout) view.findViewById(R.id.sr_refresh);
		tv_shaixuan = (TextView) view.findViewById(R.id.tv_shaixuan);
		rg_group = (RadioGroup) view.findViewById(R.id.rg_group);
		rb_long = (RadioButton) view.findViewById(R.id.rb_long);
		rl_edit_addr = (RelativeLayout) view.findViewById(R.id.rl_edit_addr);
		rl_edit_addr.setOnClickListener(this);
		myAddr = (TextView) view.findViewById(R.id.myAddr);
		empty_view = (TextView) view.findViewById(R.id.empty_view);
		clsroom_content_list = (ListView) view.findViewById(R.id.clsroom_content_list);
		// The location request is skipped when an address has already been chosen by hand.
		if (!custom_isCustom) {
			setmLocation();
		}

		rl_edit_addr.setOnClickListener(this);
		tv_shaixuan.setOnClickListener(this);
		/** 排序 */
		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) view.findViewById(radioButtonId);
				// The tag of the checked button picks the sort: 2 is price, 3 is volume, 4 is
				// distance; any other tag changes nothing. A tag that is not a number makes
				// parseInt throw.
				int radioButtonTag = Integer.parseInt(rb.getTag().toString());
				mPage = 1;
				switch (radioButtonTag) {
					case 2:
						sort_str = "price";
						findClassRoom(sort_str, locX, locY, mPage);
						// Setting the adapter again brings the list back to its top for the new
						// ordering.
						clsroom_content_list.setAdapter(mListViewAdapter);
						break;
					case 3:
						sort_str = "volume";
						findClassRoom(sort_str, locX, locY, mPage);
						clsroom_content_list.setAdapter(mListViewAdapter);
						break;
					case 4:
						sort_str = "dist";
						findClassRoom(sort_str, locX, locY, mPage);
						clsroom_content_list.setAdapter(mListViewAdapter);
						break;
				}

			}
		});
		//下拉刷新、加载
		sr_refresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
				// When NetWorkHelper.breakRequest() returns true, the spinner is stopped and no
				// request is sent.
				if (NetWorkHelper.breakRequest()) {
					sr_refresh.setRefreshing(false);
					return;
				} else {
					// A top swipe reloads from page 1; a bottom swipe requests the page mPage holds.
					// BOTH re-enables bottom loading after an empty page restricted it to TOP.
					if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP || mPage == 1) {
						mPage = 1;
						sr_refresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
					}
					findClassRoom(sort_str, locX, locY, mPage);
				}
			}
		});

		mListViewAdapter = new ListViewAdapter();
		clsroom_content_list.setAdapter(mListViewAdapter);
		clsroom_content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// replace with a back stack entry lets the back button return here, where the
				// cached view is reused.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(android.R.id.content, RentClassRoomDetailFragment.newInstance(mInfo.get(position).id, mInfo.get(position).mobile))
						.addToBackStack("ClassRoomSearchListFragment").commit();
			}
		});
	}

	private void setmLocation() {
		// 定位
		final LocationClient mLocClient = YXApplication.mLocationClient;
		// 设置定位选项
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.disableCache(true);
		option.setCoorType("bd09ll");
		// A scan span of 0 asks for one location rather than periodic updates; the address option
		// makes getAddrStr available.
		option.setScanSpan(0);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(mLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation mLocation) {
				// The client is app-wide: this one-shot listener leaves it at the first fix, and
				// does nothing if its screen has gone away by then.
				mLocClient.unRegisterLocationListener(this);
				if (getActivity() == null) {
					return;
				}
				if (mLocation != null) {
					// With a null location the coordinates keep their earlier values, initially
					// empty, and the search below still runs with them.
					locX = String.valueOf(mLocation.getLatitude());
					locY = String.valueOf(mLocation.getLongitude());
					text_addr = mLocation.getAddrStr();
				}
				if (mLocation != null && !TextUtils.isEmpty(mLocation.getAddrStr())) {
					myAddr.setText(mLocation.getAddrStr());
				} else {
					myAddr.setText("抱歉,定位失败了,请自行更改地址");
				}
				mLocClient.stop();
				// The first search always sorts by distance, whatever sort_str holds.
				findClassRoom("dist", locX, locY, mPage);
			}
		});
		mLocClient.start();
	}

	@Override
	public void initTitleBar() {
		((TextView) view.findViewById(R.id.action_title)).setText("周边教室");
		view.findViewById(R.id.action_back).setOnClickListener(this);
		TextView action_next = (TextView) view.findViewById(R.id.action_next);
		action_next.setVisibility(View.GONE);
		action_next.setText("地图");
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Any handled click first hides the soft keyboard.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		switch (v.getId()) {
			case R.id.action_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.tv_shaixuan:
				clsroom_content_list.setAdapter(mListViewAdapter);
				tv_shaixuan.setTextColor(getResources().getColor(R.color.text_blue));
				// The condition screen is added over this one rather than replacing it; its
				// callback only stores ids and area and does not search.
				SearchRentClassRoomConditionFragment mSearchRentClassRoomConditionFragment = new SearchRentClassRoomConditionFragment(mClassRoomSearchListFragment, new SearchRentClassRoomConditionFragment.RentCondition() {
					@Override
					public void getCondition(String major_ids, String area) {
						ids = major_ids;
						search_area = area;
					}
				});
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, mSearchRentClassRoomConditionFragment)
						.addToBackStack("ClassRoomSearchListFragment").commit();
				break;
			case R.id.rl_edit_addr:
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(android.R.id.content, new UpRentClassRoomAddressFragment(new UpRentClassRoomAddressFragment.UpAddress() {
							@Override
							public void getAddressInfo(String addr, String LocX, String LocY) {
								custom_isCustom = true;
								text_addr = addr;
								locX = LocX;
								locY = LocY;
								L.d("locX = LocX-->" + LocX);
								L.d("locY = LocY-->" + LocY);
							}
						}))
						.addToBackStack("ClassRoomSearchListFragment").commit();
				break;
		}
	}

	/**
	 * Only one request runs at a time: a call made while another is in flight is dropped, not
	 * queued. Page 1 empties mInfo, and the list with it, before sending, so the list is cleared
	 * even if that request later fails.
	 */
	public void findClassRoom(final String sortby, final String x, final String y, final int page) {
		if (!isRunningFinished) {
			return;
		}
		isRunningFinished = false;
		if (page == 1) {
			mInfo.clear();
			mListViewAdapter.notifyDataSetChanged();
		}
		String url = CompressUrl.getRentClassRoom();
		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		// Volley delivers both listeners on the main thread, so they can change views directly.
		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				L.i("----->>>" + response);
				Gson gson = new Gson();
				try {
					mRentClassRoomBean = gson.fromJson(response, RentClassRoomBean.class);
				} catch (JsonSyntaxException e) {
					mRentClassRoomBean = null;
				}
				// A reply that is not JSON or not code 0 ends like a failed request.
				if (mRentClassRoomBean == null || !"0".equals(mRentClassRoomBean.code)) {
					sr_refresh.setRefreshing(false);
					isRunningFinished = true;
					return;
				}
				// mPage, not page, decides the case: an empty first page shows the empty view and
				// allows only top pulls, while an empty later page resets mPage to 1 and shows a
				// no-more-data toast.
				if (mPage == 1 && mRentClassRoomBean.data.info.size() <= 0) {
					empty_view.setVisibility(View.VISIBLE);
					clsroom_content_list.setVisibility(View.GONE);
					sr_refresh.setRefreshing(false);
					sr_refresh.setDirection(SwipyRefreshLayoutDirection.TOP);
				} else {
					if (mRentClassRoomBean.data.info.size() <= 0) {
						mPage = 1;
						T.showShort(YXApplication.applicationContext, "没有更多数据了");
						sr_refresh.setRefreshing(false);
						sr_refresh.setDirection(SwipyRefreshLayoutDirection.TOP);
					} else {
						// For example, a page 1 request that returns rows leaves mPage at 2, so
						// the next bottom swipe asks for page 2.
						mPage++;
						empty_view.setVisibility(View.GONE);
						clsroom_content_list.setVisibility(View.VISIBLE);
						mInfo.addAll(mRentClassRoomBean.data.info);
						// The list is redrawn through mHandler, which also stops the spinner.
						mHandler.sendEmptyMessage(0);
					}
				}
				// The in-flight flag is cleared at the end of each path here and in the error
				// listener.
				isRunningFinished = true;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sr_refresh.setRefreshing(false);
				isRunningFinished = true;
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", CompressUrl.getToken());
				params.put("rent_time", rentTime);
				params.put("ids", ids);
				params.put("sort", sortby);
				// "perpage" carries the page number being asked for, not a page size.
				params.put("perpage", page + "");
				params.put("x", x);
				params.put("y", y);
				// "area" is sent only after the filter screen has set a non-empty value.
				if (!TextUtils.isEmpty(search_area)) {
					params.put("area", search_area);
				}

				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Reads mInfo directly, so every change to that list needs notifyDataSetChanged before the
	 * ListView is drawn again.
	 */
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row layout is inflated only when there is no recycled row; recycled rows get
			// their child views back from the ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.list_item_rentroom_search, null);

				holder.img_classroom_bg = (SmartImageView) convertView.findViewById(R.id.img_classroom_bg);
				holder.img_org = (ImageView) convertView.findViewById(R.id.img_room_header);
				holder.fee_desc_price = (TextView) convertView.findViewById(R.id.fee_desc);
				holder.txt_org_name = (TextView) convertView.findViewById(R.id.txt_room_name);
				holder.txt_subject = (TextView) convertView.findViewById(R.id.txt_subject);
				holder.txt_area_volume = (TextView) convertView.findViewById(R.id.txt_area_volume);
				holder.loc_desc = (TextView) convertView.findViewById(R.id.loc_desc);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An empty URL is passed to Picasso as null, which loads nothing and shows the
			// classroom placeholder.
			Picasso.with(YXApplication.getAppContext()).load(TextUtils.isEmpty(mInfo.get(position).imgs)?null:mInfo.get(position).imgs).placeholder(R.drawable.classroom).into(holder.img_classroom_bg);//校区图片
			Picasso.with(YXApplication.getAppContext()).load(!TextUtils.isEmpty(mInfo.get(position).headimg)?mInfo.get(position).headimg:null).placeholder(R.drawable.classroom).into(holder.img_org);//机构头像
			holder.fee_desc_price.setText(mInfo.get(position).price + "元");
			holder.txt_org_name.setText(mInfo.get(position).realname);

			// Major names are joined with "、" with no trailing separator: majors A, B and C give
			// "A、B、C", and an empty list gives an empty string.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mInfo.get(position).major.size(); i++) {
				if (i != mInfo.get(position).major.size() - 1) {
					sb.append(mInfo.get(position).major.get(i).cname + "、");
				} else {
					sb.append(mInfo.get(position).major.get(i).cname);
				}
			}
			holder.txt_subject.setText(sb.toString());
			holder.txt_area_volume.setText(mInfo.get(position).area);
			holder.loc_desc.setText("距离当前位置" + mInfo.get(position).dist_info);
			return convertView;
		}
	}

	/**
	 * Child views of one row, found once and stored as the row's tag so findViewById runs only
	 * when a row is inflated.
	 */
	class ViewHolder {
		public SmartImageView img_classroom_bg;
		public ImageView img_org;
		public TextView fee_desc_price;
		public TextView txt_org_name;
		public TextView txt_subject;
		public TextView loc_desc;
		public TextView txt_area_volume;
	}
}
