/*
 * Shows a teacher's home screen: profile name, address, avatar over a blurred copy, certification
 * badges, rolling notices and a grid of recent visitors. initData posts uid, token and os to the
 * index URL with Volley and parses the reply with Gson into indexBean. It then sends message 0 to
 * mHandler, whose handler calls initNetDate on the main thread to fill the views. Pull-to-refresh,
 * a RefreshEvent from EventBus, and onResume with needRefresh set all re-run initData. The
 * inflated view is cached in a field and reused when the fragment's view is recreated.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.LoadNotice;
import cn.lanvevia.yxtea.bean.IndexBean;
import cn.lanvevia.yxtea.bean.NoticeBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.BoxBlur;
import cn.lanvevia.yxtea.util.IndexNoticeRolling;
import cn.lanvevia.yxtea.widget.GridViewNoScr;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.muzhi.mtools.utils.T;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class IndexFragment extends YXBaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
	public static final String TAG = IndexFragment.class.getSimpleName();
	private View view;
	private ImageView edit;
	private ScrollView id_scrollview;
	private TextView tx_nike;
	private ImageView img_photo;
	private ImageView iv_scop;
	private ImageView img_bg_photo;

	private TextView tx_location;

	private TextView postmessage;// 发布课程

	private TextView coursescheduling;// 管理日程

	private TextView rentclassroom;// 租教室

	private TextView teacherscheduling;

	private SwipyRefreshLayout mSwipeLayout;
	/**
	 * Latest parsed response. mHandler passes it to initNetDate, and the grid adapter and click
	 * listener read visitor rows from it directly.
	 */
	private IndexBean indexBean;

	private static HashMap<String, Target> mTargetMap;
	/**
	 * Rows backing the visitor grid, one map per cell with keys cv_headimg and tv_name; rebuilt on
	 * every render.
	 */
	private ArrayList<HashMap<String, Object>> item;
	private GridViewNoScr gv_jinqi;
	private TextView empty_view;

	private ImageView jigourenzheng;
	private ImageView changdirenzheng;
	private ImageView fuzerenzheng;
	private ImageView zhuanyerenzheng;

	private TeaInfoFragment teaInfoFragment;
	private CompressUrl compressUrl;
	/**
	 * Set when a RefreshEvent arrives while the fragment is hidden or paused; onResume then
	 * fetches again.
	 */
	private boolean needRefresh;
	private Timer timer;

	/**
	 * Registration spans the fragment's lifetime, not its view's, so events can arrive while no
	 * view is shown; onEventMainThread defers them through needRefresh.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The notice Timer lives as long as the view; onCreateView schedules a new one.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Inflates, binds and fetches only on the first call. Later calls return the same view, but
	 * the notice timer and avatar target are created on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_index, container, false);
			initData();
			initview();
			// Posting the scroll to bottom defers it until after onCreateView returns and the view
			// is attached.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					id_scrollview.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else {
			// A view can have only one parent, so the cached view is detached from its previous
			// container before the framework adds it again.
			final ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}

		final ViewPager lv_notice = (ViewPager) view.findViewById(R.id.lv_notice);
		final LinearLayout ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
		// A Timer ticking every 1000 ms, starting at once, is scheduled each time the notices
		// load, and cancelled in onDestroyView. When none are available, the notice strip is hidden.
		LoadNotice.getNoticeMessage(3, new LoadNotice.Readay() {
			@Override
			public void isReaday(boolean isRe, NoticeBean mNoticeBean) {
				if (isRe) {
					timer = new Timer();
					timer.schedule(new IndexNoticeRolling(mNoticeBean, lv_notice, getActivity()), 0, 1000);
				} else {
					ll_notice.setVisibility(View.GONE);
				}
			}
		});

		// Kept in a field because Picasso holds only a weak reference to a Target. The same
		// instance receives both the placeholder and the loaded avatar, and each is also shown
		// blurred in the background image.
		target = new Target() {
			@Override
			public void onBitmapFailed(Drawable arg0) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
				img_photo.setImageBitmap(bitmap);
				img_bg_photo.setImageDrawable(BoxBlur.BoxBlurFilter(bitmap));
			}

			// The placeholder is R.drawable.logo, so the blurred background shows the logo until
			// the avatar arrives; onBitmapFailed leaves that state as it is.
			@Override
			public void onPrepareLoad(Drawable arg0) {
				if (arg0 instanceof BitmapDrawable) {
					img_bg_photo.setImageDrawable(BoxBlur.BoxBlurFilter(((BitmapDrawable) arg0).getBitmap()));
				}
				img_photo.setImageDrawable(arg0);
			}
		};

		return view;
	}

	/**
	 * The response arrives asynchronously after onCreateView returns, so mSwipeLayout, bound in
	 * initview, is set even though this runs first.
	 */
	private void initData() {
		compressUrl = new CompressUrl();
		String url = compressUrl.indexUrl();
		RequestQueue mRequestQueue2 = YXHelper.VOLLEY_REQUEST_QUEUE;
		StringRequest ordInfoReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				indexBean = gson.fromJson(response, IndexBean.class);
				mSwipeLayout.setRefreshing(false);
				// Rendering goes through the handler's message 0 rather than calling initNetDate
				// here.
				mHandler.sendEmptyMessage(0);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Stops the refresh spinner on failure and shows a network-error toast; indexBean
				// and the views keep their previous content.
				mSwipeLayout.setRefreshing(false);
				T.showShort(YXApplication.getAppContext(), "网络异常，请检查网络");
			}

		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", SPUtils.getUid(YXApplication.getAppContext()));
				params.put("token", CompressUrl.getToken());
				params.put("os", "android");
				return params;
			}
		};
		mRequestQueue2.add(ordInfoReq);
	}

	private void initview() {
		id_scrollview = (ScrollView) view.findViewById(R.id.id_scrollview);
		edit = (ImageView) view.findViewById(R.id.edit);
		tx_nike = (TextView) view.findViewById(R.id.tx_nike);
		img_photo = (ImageView) view.findViewById(R.id.img_photo);
		img_bg_photo = (ImageView) view.findViewById(R.id.img_bg_photo);
		tx_location = (TextView) view.findViewById(R.id.tx_location);
		postmessage = (TextView) view.findViewById(R.id.postmessage);
		coursescheduling = (TextView) view.findViewById(R.id.coursescheduling);
		rentclassroom = (TextView) view.findViewById(R.id.rentclassroom);
		teacherscheduling = (TextView) view.findViewById(R.id.teacherscheduling);
		fuzerenzheng = (ImageView) view.findViewById(R.id.fuzerenzheng);
		jigourenzheng = (ImageView) view.findViewById(R.id.jigourenzheng);
		changdirenzheng = (ImageView) view.findViewById(R.id.changdirenzheng);
		zhuanyerenzheng = (ImageView) view.findViewById(R.id.zhuanyerenzheng);
		gv_jinqi = (GridViewNoScr) view.findViewById(R.id.gv_jinqi);
		iv_scop = (ImageView) view.findViewById(R.id.iv_scop);

		edit.setOnClickListener(this);
		img_photo.setOnClickListener(this);
		tx_nike.setOnClickListener(this);
		postmessage.setOnClickListener(this);
		coursescheduling.setOnClickListener(this);
		rentclassroom.setOnClickListener(this);
		teacherscheduling.setOnClickListener(this);
		img_bg_photo.setBackgroundDrawable(BoxBlur.BoxBlurFilter(BitmapFactory.decodeResource(getResources(), R.drawable.logo)));

		mSwipeLayout = (SwipyRefreshLayout) view.findViewById(R.id.sr_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		empty_view = (TextView) view.findViewById(R.id.empty_view);

	}

	private Target target;

	/**
	 * Returns early when the fragment is detached or the response lacks data.info, so a malformed
	 * reply leaves the screen unchanged.
	 */
	private void initNetDate(final IndexBean indexBean2) {
		if(getActivity()==null||indexBean2 == null || indexBean2.data == null || indexBean2.data.info == null){
			return;
		}
		// An empty headimg switches the name, edit and scope icons to dark variants. A null
		// headimg fails this test and gets the white styling.
		if ("".equals(indexBean2.data.info.headimg)) {
			// 用户未上传头像
			tx_nike.setText("请完善教师信息");
			tx_nike.setTextColor(getResources().getColor(R.color.darkgray));
			tx_nike.setText(indexBean2.data.info.org_name);
			edit.setImageResource(R.drawable.edit_black);
			iv_scop.setImageResource(R.drawable.scope_blcak);
		} else {
			// 用户已经上传过头像
			tx_nike.setTextColor(getResources().getColor(R.color.white));
			tx_nike.setText(indexBean2.data.info.org_name);
			edit.setImageResource(R.drawable.edit_white);
			iv_scop.setImageResource(R.drawable.scope);
		}
		// An empty org_name overrides either branch above with the prompt to complete the profile.
		if ("".equals(indexBean2.data.info.org_name)) {
			tx_nike.setText("请完善教师信息");
		}
		// With no stored address, the shared location client is configured for a single fix with
		// address details, and the reverse-geocoded address is shown instead.
		if ("".equals(indexBean2.data.info.addr) || (indexBean2.data.info.addr == null)) {
			tx_location.setText("地址未设置");
			// 单次定位,，通过百度sdk
			final LocationClient mLocClient;
			mLocClient = YXApplication.mLocationClient;
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 这里设置用gps
			option.setIsNeedAddress(true);// 这里显示详细地址信息等
			option.disableCache(false);
			option.setCoorType("bd09ll");
			option.setScanSpan(0);
			option.setIsNeedLocationPoiList(true);
			option.setIgnoreKillProcess(true);
			mLocClient.setLocOption(option);
			mLocClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(final BDLocation location) {
					// Location callbacks are handed to mHandler so the text view is updated on the
					// main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (location.getAddrStr() != null) {
								// 获得定位地址信息
								tx_location.setText(location.getAddrStr());
								if ("".equals(indexBean2.data.info.headimg)) {
									// getResources needs an attached fragment, so the colour is
									// set only while it is added; the address text is set
									// regardless.
									if(isAdded())
										tx_location.setTextColor(IndexFragment.this.getResources().getColor(R.color.darkgray));
								} else {
									if(isAdded())
										tx_location.setTextColor(IndexFragment.this.getResources().getColor(R.color.white));
								}
							} else {
								tx_location.setText("地址未设置");
							}
						}
					});
					// Stops the shared client after the first callback to keep this a one-shot
					// request, and unregisters this listener from it.
					mLocClient.stop();
					mLocClient.unRegisterLocationListener(this);
				}
			});
			mLocClient.start();
		} else {// 不等于null
			tx_location.setText(indexBean2.data.info.addr);
		}
		// 使用picasso加载网络图片
		Picasso.with(getActivity()).load(TextUtils.isEmpty(indexBean2.data.info.headimg) ? null : indexBean2.data.info.headimg).placeholder(R.drawable.logo).into(target);

		// Each badge shows the attestation image only when its state equals "3", and the
		// unauthorised image otherwise, including for any other value.
		if ("3".equals(indexBean2.data.info.auth_edu.state)) {
			jigourenzheng.setImageResource(R.drawable.attestation);
		} else {
			jigourenzheng.setImageResource(R.drawable.unautherized);
		}
		if ("3".equals(indexBean2.data.info.auth_teacher.state)) {
			changdirenzheng.setImageResource(R.drawable.attestation);
		} else {
			changdirenzheng.setImageResource(R.drawable.unautherized);
		}
		// Only this badge's result is also persisted in preferences under FUZERENZHENG.
		if ("3".equals(indexBean2.data.info.auth_name.state)) {
			fuzerenzheng.setImageResource(R.drawable.attestation);
			SPUtils.put(getActivity(), "FUZERENZHENG", true);
		} else {
			fuzerenzheng.setImageResource(R.drawable.unautherized);
			SPUtils.put(getActivity(), "FUZERENZHENG", false);
		}
		if ("3".equals(indexBean2.data.info.auth_major.state)) {
			zhuanyerenzheng.setImageResource(R.drawable.attestation);
		} else {
			zhuanyerenzheng.setImageResource(R.drawable.unautherized);
		}
		setVisitorData(indexBean2);
	}

	/**
	 * Shows the empty view when there are no visitors; otherwise builds item and attaches a new
	 * adapter and click listener.
	 */
	private void setVisitorData(IndexBean indexBean2) {
		if (indexBean2.data.visitors.size() <= 0) {
			empty_view.setVisibility(View.VISIBLE);
			gv_jinqi.setVisibility(View.GONE);
		} else {
			empty_view.setVisibility(View.GONE);
			gv_jinqi.setVisibility(View.VISIBLE);
			item = new ArrayList<HashMap<String, Object>>();
			if (indexBean2 != null && indexBean2.data != null && indexBean2.data.visitors != null) {
				for (int j = 0; j < indexBean2.data.visitors.size(); j++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("cv_headimg", indexBean2.data.visitors.get(j).headimg);
					map.put("tv_name", indexBean2.data.visitors.get(j).name);
					item.add(map);
				}
			}
			// With exactly 10 visitors, the 10th is removed from the bean list and cell 9 becomes
			// a "more" tile. Example: 10 visitors give 9 avatars plus the tile in 10 cells, while
			// 7 visitors give 7 plain cells.
			if (indexBean2.data.visitors.size() == 10) {
				indexBean2.data.visitors.remove(9);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cv_headimg", R.drawable.vismore);
				map.put("tv_name", "更多");
				item.set(9, map);
			}
			gv_jinqi.setAdapter(new mAdapter(getActivity()));
			gv_jinqi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 9 is the "more" tile and has no destination.
					if (position == 9) {
						return;
					}
					// Reads the indexBean field, the same object setVisitorData received through
					// the handler, and opens that visitor's page on top of this one with a
					// back-stack entry.
					IndexBean.Visitor visitor = indexBean.data.visitors.get(position);
					getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, FragmentMoreStudentHome.newInstance(visitor.id, visitor.role, visitor.name)).addToBackStack("IndexFragment").commit();
				}
			});
		}
	}

	/**
	 * The only message code handled is 0, which renders the current indexBean; the handler is also
	 * used to post runnables onto its thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initNetDate(indexBean);
				break;
			}
		}
	};

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
		// When NetWorkHelper.breakRequest() returns true, the spinner is stopped without sending a
		// request.
		if (NetWorkHelper.breakRequest()) {
			mSwipeLayout.setRefreshing(false);
		} else {
			initData();
		}

	}

	/**
	 * Caches a grid cell's child views in the cell's tag, so recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView cv_headimg;
		public TextView tv_name;
	}

	/**
	 * Counts cells from item but binds ordinary cells from indexBean.data.visitors, so both must
	 * describe the same response.
	 */
	class mAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public mAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_gv_index, parent, false);
				holder = new ViewHolder();
				holder.cv_headimg = (ImageView) convertView.findViewById(R.id.cv_headimg);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Ordinary cells load the visitor's avatar with Picasso. Cell 9 uses the drawable id
			// and label stored in its item map, which exists only when the "more" tile was added.
			if (!(position == 9)) {

				holder.tv_name.setText(indexBean.data.visitors.get(position).name);
				String url = indexBean.data.visitors.get(position).headimg;
				// An empty URL becomes null so Picasso shows the logo placeholder instead of
				// loading.
				if(TextUtils.isEmpty(url)){
					url = null;
				}
				Picasso.with(YXApplication.getAppContext()).load(url).placeholder(R.drawable.logo).into(holder.cv_headimg);

			} else {
				holder.cv_headimg.setImageResource((Integer) (item.get(position).get("cv_headimg")));
				holder.tv_name.setText("" + item.get(position).get("tv_name"));
			}
			return convertView;

		}
	}

	@Override
	public void initTitleBar() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Hides the keyboard first, then drops the click if NetWorkHelper.breakViewClick(v) returns
	 * true. Other destinations replace the content view and add an "IndexFragment" back-stack
	 * entry, except the tab switches, which go through FragmentMainFragment.instance.
	 */
	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if (NetWorkHelper.breakViewClick(v)) {
			return;
		}
		teaInfoFragment = new TeaInfoFragment();
		switch (v.getId()) {
		case R.id.img_photo:
		case R.id.tx_nike:// 教师信息
		case R.id.edit:
			getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, teaInfoFragment).addToBackStack("IndexFragment").commit();
			break;
		case R.id.postmessage:// 发布课程
			getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, AddCourseOneFragment.newInstance("IndexFragment")).addToBackStack("IndexFragment")
					.commit();
			break;
		case R.id.coursescheduling:// 管理日程
			// After switching to tab 1, a 100 ms delay lets CourseFragment be found by tag before
			// its first sub-tab is selected; if it is still absent, nothing is selected.
			FragmentMainFragment.instance.setTabSelection(1);
			YXHelper.HANDLER.postDelayed(new Runnable() {
				@Override
				public void run() {
					CourseFragment courseFragment = (CourseFragment) FragmentMainFragment.instance.getChildFragmentManager().findFragmentByTag(CourseFragment.TAG);
					if (courseFragment != null) {
						courseFragment.selectTab(0);
					}
				}
			}, 100);
			break;
		case R.id.rentclassroom:// 课室列表
			FragmentMainFragment.instance.setTabSelection(2);
			break;
		case R.id.teacherscheduling:
			getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MyClassRoomFragment()).addToBackStack("IndexFragment").commit();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-fetches when a RefreshEvent was deferred.
		if (needRefresh) {
			initData();
		}
	}

	/**
	 * EventBus delivers onEventMainThread on the main thread. An accepted event fetches at once
	 * only when the fragment is visible and resumed; otherwise it sets needRefresh for onResume.
	 */
	public void onEventMainThread(RefreshEvent refreshEvent) {
		if (refreshEvent != null && refreshEvent.isReceivable(this)) {
			if (isVisible() && isResumed()) {
				initData();
			} else {
				needRefresh = true;
			}
		}
	}
}
