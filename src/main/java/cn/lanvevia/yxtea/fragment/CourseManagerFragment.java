/*
 * Loads a paged course list from the server with POST requests and feeds each page to
 * CourseResponseAdapter, inside a SwipyRefreshLayout. Pulling from the top reloads page 1, and
 * pulling from the bottom asks for page + 1. The flag field lets only one list request run at a
 * time, and page holds the last page that returned data. Loading page 1 also checks an audit
 * status, which is cached in SPUtils under "FUZERENZHENG" and shown as the vg_auth banner when the
 * state is not "3". A RefreshEvent from EventBus, registered in onCreate and unregistered in
 * onDestroy, resets the list to page 1. The list also reloads on resume while response is null.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.CourseResponseAdapter;
import cn.lanvevia.yxtea.bean.AuthorStatePic;
import cn.lanvevia.yxtea.bean.CourseResponse;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.ResponseData;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

public class CourseManagerFragment extends Fragment implements View.OnClickListener{
	private View view;
	private ListView listView;
	private CourseResponseAdapter adapter;
	private TextView tv_description;
	private SwipyRefreshLayout mSwipeLayout;
	private TextView empty_view;
	private DataResp<ResponseData<CourseResponse>> response;
	/**
	 * True while a list request is in flight. updateDate drops calls while it is set, and afterAll
	 * clears it.
	 */
	boolean flag = false;
	/**
	 * Static, so one bottom-load timestamp is shared by every instance of this fragment.
	 */
	private static long lastPressback;
	private Handler mHandler;
	/**
	 * Starts at 1. It moves only when a page returns data, or back to 1 when a later page is
	 * empty.
	 */
	private int page = 1;

	@Override
	public void onAttach(Activity activity) {
		mHandler = new Handler();
		// The adapter is built here, before onCreateView attaches it to listView.
		adapter = new CourseResponseAdapter(activity,getActivity().getSupportFragmentManager());
		super.onAttach(activity);
	}
	
	
	/**
	 * A call made while flag is set returns at once and is not queued.
	 */
	private void updateDate(final int pages){
		if (!flag) {
			flag = true;
			RequestBody requestBody = new FormEncodingBuilder()
			.add("id",""+SPUtils.getUid(YXApplication.getAppContext()))
			.add("token",CompressUrl.getToken())
			.add("page",""+pages).build();
			Request request = new Request.Builder()
			.url(CompressUrl.getCourseListUrl())
			.post(requestBody)
			.build();
			
			YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<ResponseData<CourseResponse>>>() {
				@Override
				public void onSuccess(Headers headers,
						DataResp<ResponseData<CourseResponse>> responseDataDataResp) {
					response = responseDataDataResp;
					// An empty first page shows empty_view with the server's desc. An empty later
					// page falls to the else branch below.
					if (pages==1&&response.data.list.size()<=0) {
						tv_description.setText(response.data.desc);
						empty_view.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						empty_view.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						tv_description.setText(response.data.desc);
						// Only code "0" changes page or the adapter. Other codes still show the
						// list and desc but leave the data as it was.
						if ("0".equals(response.code)) {
							if (response.data.list.size()>0) {
								page = pages;
								adapter.setDataSet(response.data.list,pages);
								mSwipeLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
							}else{
								// Example: page 3 comes back empty, so page resets to 1 and the
								// direction becomes TOP, which turns off bottom loading until a
								// page with data sets BOTH again.
								page = 1;
								cn.lanvevia.yxtea.util.T.showShort(getActivity(), "没有更多数据了");
								mSwipeLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
							}
						}
					}
				}
				
				@Override
				public void onError(int i, Request request, Exception e) {
				}
				
				@Override
				protected void afterAll(boolean successful) {
					super.afterAll(successful);
					// afterAll receives whether the call succeeded, and in either case the guard
					// and the spinner are reset here, since onError does nothing.
					flag = false;
					mSwipeLayout.setRefreshing(false);
				}
			});
			
			// The auth status is refreshed only with page 1.
			if (pages<=1) {
				updateStatus();
			}

		}
	}
	
	private void updateStatus(){
		// The cached flag sets the banner at once, before the request answers.
		showAuthorNotifyText(!(Boolean) SPUtils.get(YXApplication.getAppContext(),"FUZERENZHENG", false));
		
		RequestBody requestBody = new FormEncodingBuilder()
		.add("token",CompressUrl.getToken())
		.add("uid",SPUtils.getUid(YXApplication.getAppContext()))
		.add("type","21")
		.build();
		Request request = new Request.Builder().post(requestBody)
		.url(CompressUrl.getAuthAuditUrl())
		.build();
		
		YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<AuthorStatePic>>() {

			@Override
			public void onSuccess(Headers headers,
					DataResp<AuthorStatePic> authorStatePicDataResp) {
				// Only a success() response updates the cache. A failed check leaves the cached
				// flag and the banner unchanged.
				if (authorStatePicDataResp.success()) {
					if ("3".equals(authorStatePicDataResp.data.state)) {
						SPUtils.put(YXApplication.getAppContext(),"FUZERENZHENG", true);
						showAuthorNotifyText(false);
					}else{
						SPUtils.put(YXApplication.getAppContext(),"FUZERENZHENG", false);
						showAuthorNotifyText(true);
					}
				}
			}

			@Override
			public void onError(int i, Request request, Exception e) {

			}
		});
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Any stored course_id is removed each time the fragment resumes.
		if (SPUtils.contains(YXApplication.getAppContext(),"course_id")) {
			SPUtils.remove(YXApplication.getAppContext(),"course_id");
		}
		
		// response stays null until the first successful list load, or after a RefreshEvent clears
		// it. Only the top direction is allowed during this load.
		if (response==null) {
			mSwipeLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			mSwipeLayout.setRefreshing(true);
			updateDate(page);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_course_list, container, false);
			view.findViewById(R.id.vg_add_course).setOnClickListener(this);
			
			tv_description =(TextView)view.findViewById(R.id.tv_description);
			empty_view =(TextView)view.findViewById(R.id.empty_view);
			
			mSwipeLayout = (SwipyRefreshLayout)view.findViewById(R.id.sr_refresh);
			mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
		            android.R.color.holo_orange_light, android.R.color.holo_red_light);
			mSwipeLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
					// When NetWorkHelper.breakRequest returns true, the spinner is stopped and
					// nothing loads.
					if (NetWorkHelper.breakRequest()){
						mSwipeLayout.setRefreshing(false);
					}else{
						if (SwipyRefreshLayoutDirection.TOP==swipyRefreshLayoutDirection) {
							page = 1;
							updateDate(page);
						}else{
							// Bottom loads run at most once every 2000 ms. The timestamp moves
							// only when a load is started. The page field moves on only when
							// the next page has loaded.
							if (System.currentTimeMillis()-lastPressback>2000) {
								updateDate(page + 1);
								lastPressback = System.currentTimeMillis();
							}else{
								// Example: a bottom pull 1500 ms after the last load started is
								// refused, and only the spinner is stopped.
								YXHelper.HANDLER.post(new Runnable() {
									@Override
									public void run() {
										mSwipeLayout.setRefreshing(false);
									}
								});
							}
						}
					}
				}
			});
			listView = (ListView)view.findViewById(R.id.lv_course_list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					// The clicked row position goes straight to the adapter's editInfo.
					adapter.editInfo(arg2);
				}
			});
			
			showAuthorNotifyText(!(Boolean) SPUtils.get(YXApplication.getAppContext(),"FUZERENZHENG", false));
			
			view.findViewById(R.id.vg_auth).setOnClickListener(this);
		}else{
			ViewParent vp = view.getParent();
	        if (vp != null) {
	            ViewGroup vg = (ViewGroup) vp;
	            vg.removeView(view);
	        }
		}

		return view;
	}

	private void showAuthorNotifyText(boolean whe) {
		// Needs view to be inflated. Both callers run only after onCreateView.
		view.findViewById(R.id.vg_auth).setVisibility(whe ? View.VISIBLE : View.GONE);
	}

	private void onclickAddCourse() {
		Fragment fragment = AddCourseOneFragment.newInstance("CourseFragment");
		// Replaces the whole activity content and adds the change to the back stack, so Back
		// returns here.
		getActivity().getSupportFragmentManager().beginTransaction()
				.addToBackStack("CourseFragment")
				.replace(android.R.id.content, fragment).commit();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	private void onclickAuthNotify(){
		// Opens IdentityFragment over the activity content and adds it to the back stack.
		getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content,new IdentityFragment()).addToBackStack("CourseManagerFragment").commit();
	}
	
	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		switch (v.getId()) {
		case R.id.vg_auth:
			onclickAuthNotify();
			break;
		case R.id.vg_add_course:
			onclickAddCourse();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must stay paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * The list goes back to page 1. If resumed, page 1 reloads at once. Otherwise the response is
	 * dropped so that onResume reloads.
	 */
	public void onEventMainThread(RefreshEvent item) {
		// isReceivable decides whether this fragment is the target of the event.
		if (item != null && item.isReceivable(this)) {
			page = 1;
			if (isResumed()) {
				updateDate(page);
			}else{
				response = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
