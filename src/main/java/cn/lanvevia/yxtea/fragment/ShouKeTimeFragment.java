/*
 * Lets a teacher choose teaching days with seven weekday checkboxes and edit each chosen day's
 * time slots in an expandable list, then saves them to the server. On creation initSecltedTimes
 * posts the user id and token, parses the reply into mSelectTeachTime and, if it holds days, sends
 * message 0 to mHandler, which ticks boxes and rebuilds data from it. The list data is the one
 * shared state: mHandler, CheckBoxClickListener, the adapter's add and delete icons and the time
 * dialog all change it, and the adapter reads it. Saving through onClick is refused until that
 * first load has returned code "0".
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.SelectTeachTime;
import cn.lanvevia.yxtea.bean.TeachTimeBean;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.ListViewAutoHight;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.time.ScreenInfo;
import cn.lanvevia.yxtea.widget.time.WheelMain;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 授课时间
 */
public class ShouKeTimeFragment extends YXBaseFragment implements View.OnClickListener {

	public static final String TAG = ShouKeTimeFragment.class.getSimpleName();

	public static final int VALUE_WEEK = 0;
	public static final int VALUE_DAYTIME = 1;

	private View view;

	private ExpandableListView id_listview;

	private CheckBox cb_Sunday;
	private CheckBox cb_Monday;
	private CheckBox cb_Tuesday;
	private CheckBox cb_Wednesday;
	private CheckBox cb_Thursday;
	private CheckBox cb_Friday;
	private CheckBox cb_Saturday;

	private ScrollView id_scroll;

	/**
	 * One group per chosen weekday, keyed by its Chinese label in week, each holding the TimeList
	 * slots shown as children; group and child positions in the adapter are indexes into this
	 * list.
	 */
	private List<TeachTimeBean> data;

	private YXSimpleExpandableListAdapter mYXSimpleExpandableListAdapter;

	private ImageView action_back;

	/**
	 * Stays null from the start of initSecltedTimes until a reply parses, which is how onClick
	 * tells that the load has not finished.
	 */
	public SelectTeachTime mSelectTeachTime;

	private TextView action_next;
	
	/**
	 * Last time confirmed in the picker, parsed with dateFormat to place the wheels, so each new
	 * dialog opens where the previous one was confirmed; "00:00" gives hour 0, minute 0.
	 */
	private String stimeToetime = "00:00";

	private String json;
	
	private WheelMain wheelMain;

	/**
	 * Rows built on save, one map per slot with stime, etime and the day's English weekday.
	 */
	List<Map<String, String>> upData;

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds the
	 * fragment, which lets the Volley callback hand its result over by message.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 如果是0,则说明是从已经选择的时间的请求到的数据，进行相应的处理
			if (msg.what == 0) {
				// Ticks a box only for a day whose list is non-empty; days returned with no times
				// stay unticked.
				for (int i = 0; i < mSelectTeachTime.data.size(); i++) {
					if ("周日".equals(mSelectTeachTime.data.get(i).weekday_str)
							&& mSelectTeachTime.data.get(i).list.size() > 0) {
						cb_Sunday.setChecked(true);
					} else if ("周一".equals(mSelectTeachTime.data.get(i).weekday_str)
							&& mSelectTeachTime.data.get(i).list.size() > 0) {
						cb_Monday.setChecked(true);
					} else if ("周二".equals(mSelectTeachTime.data.get(i).weekday_str)
							&& mSelectTeachTime.data.get(i).list.size() > 0) {
						cb_Tuesday.setChecked(true);
					} else if ("周三".equals(mSelectTeachTime.data.get(i).weekday_str)
							&& mSelectTeachTime.data.get(i).list.size() > 0) {
						cb_Wednesday.setChecked(true);
					} else if ("周四".equals(mSelectTeachTime.data.get(i).weekday_str)
							&& mSelectTeachTime.data.get(i).list.size() > 0) {
						cb_Thursday.setChecked(true);
					} else if ("周五".equals(mSelectTeachTime.data.get(i).weekday_str)
							&& mSelectTeachTime.data.get(i).list.size() > 0) {
						cb_Friday.setChecked(true);
					} else if ("周六".equals(mSelectTeachTime.data.get(i).weekday_str)
							&& mSelectTeachTime.data.get(i).list.size() > 0) {
						cb_Saturday.setChecked(true);
					}

				}

				// The boxes are ticked first, and each setChecked(true) on an unticked box fires
				// CheckBoxClickListener, which appends that day with one blank slot; clearing here
				// drops those so the server's times replace them.
				data.clear();

				for (int i = 0; i < mSelectTeachTime.data.size(); i++) {
					// Copies each non-empty day with all of its stime/etime pairs, keeping the
					// server's day order, so a day with 3 ranges becomes one group with 3
					// children.
					if (mSelectTeachTime.data.get(i).list.size() > 0) {
						TeachTimeBean ttb = new TeachTimeBean();
						ttb.week = mSelectTeachTime.data.get(i).weekday_str;
						ttb.EngWeek = mSelectTeachTime.data.get(i).weekday;
						for (int j = 0; j < mSelectTeachTime.data.get(i).list.size(); j++) {
							TeachTimeBean.DayTime mDayTime = new TeachTimeBean.DayTime();
							mDayTime.stime = mSelectTeachTime.data.get(i).list
									.get(j).stime;
							mDayTime.etime = mSelectTeachTime.data.get(i).list
									.get(j).etime;
							ttb.TimeList.add(mDayTime);
						}
						data.add(ttb);
					}
				}
			}
			// Runs for any message, not only 0: refresh, expand every group, re-measure the list's
			// height, then scroll to the bottom.
			mYXSimpleExpandableListAdapter.notifyDataSetChanged();
			for (int i = 0; i < mYXSimpleExpandableListAdapter.getGroupCount(); i++) {
				id_listview.expandGroup(i);

			}
			ListViewAutoHight.setListViewHeightBasedOnChildren(id_listview);

			id_scroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};

	/**
	 * Parses the 24-hour picker text, so "08:30" gives hour 8 and minute 30.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shouke_time, null);
		initView();
		return view;
	}

	/**
	 * initTitleBar must run first since it reads from view; the adapter and data exist before
	 * initSecltedTimes, so a reply that arrives has a list to fill.
	 */
	private void initView() {
		initTitleBar();

		id_listview = (ExpandableListView) view
				.findViewById(R.id.id_listview);
		cb_Sunday = (CheckBox) view.findViewById(R.id.cb_sunday);
		cb_Monday = (CheckBox) view.findViewById(R.id.cb_monday);
		cb_Tuesday = (CheckBox) view.findViewById(R.id.cb_tuesday);
		cb_Wednesday = (CheckBox) view.findViewById(R.id.cb_wednesday);
		cb_Thursday = (CheckBox) view.findViewById(R.id.cb_thursday);
		cb_Friday = (CheckBox) view.findViewById(R.id.cb_friday);
		cb_Saturday = (CheckBox) view.findViewById(R.id.cb_saturday);
		id_scroll = (ScrollView) view.findViewById(R.id.id_scroll);

		// 给每个选项创建监听事件，监听是否选中
		cb_Sunday.setOnCheckedChangeListener(new CheckBoxClickListener());
		cb_Monday.setOnCheckedChangeListener(new CheckBoxClickListener());
		cb_Tuesday.setOnCheckedChangeListener(new CheckBoxClickListener());
		cb_Wednesday.setOnCheckedChangeListener(new CheckBoxClickListener());
		cb_Thursday.setOnCheckedChangeListener(new CheckBoxClickListener());
		cb_Friday.setOnCheckedChangeListener(new CheckBoxClickListener());
		cb_Sunday.setOnCheckedChangeListener(new CheckBoxClickListener());
		cb_Saturday.setOnCheckedChangeListener(new CheckBoxClickListener());

		data = new ArrayList<TeachTimeBean>();

		mYXSimpleExpandableListAdapter = new YXSimpleExpandableListAdapter();

		// The request is asynchronous, so the list below is set up empty and filled later by
		// mHandler.
		initSecltedTimes();

		// 去除自带的向下箭头
		id_listview.setGroupIndicator(null);

		id_listview.setAdapter(mYXSimpleExpandableListAdapter);
		openGroup();
		// Returning true consumes group clicks, so a group cannot be collapsed and its slots stay
		// visible.
		id_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});

		// 由于listview嵌套，解决控件显示不全的问题
		ListViewAutoHight.setListViewHeightBasedOnChildren(id_listview);

	}

	/**
	 * Expands every group; it is called after each change to data because groups are collapsed
	 * unless expanded.
	 */
	public void openGroup() {
		for (int i = 0; i < mYXSimpleExpandableListAdapter.getGroupCount(); i++) {
			id_listview.expandGroup(i);
		}
	}

	/**
	 * 初始化选中时间
	 */
	public void initSecltedTimes() {
		// Clearing this blocks saving until the reply for this request has parsed.
		mSelectTeachTime = null;
		String url = CompressUrl.getSelectedShouKeTime();
		RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						L.d("response:::" + response);
						Gson gson = new Gson();
						try {
							mSelectTeachTime = gson.fromJson(response,
									SelectTeachTime.class);
						} catch (JsonSyntaxException e) {
							T.showShort(getActivity(), "网络异常，请检查网络");
							return;
						}
						// A failed load shows the server's msg, and the boxes stay as they are.
						if (!"0".equals(mSelectTeachTime.code)) {
							T.showShort(getActivity(), mSelectTeachTime.msg);
							return;
						}
						// An empty day list sends no message, so the screen stays as the user left
						// it.
						if (mSelectTeachTime.data.size() > 0) {
							mHandler.sendEmptyMessage(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(getActivity(), "网络异常，请检查网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Form fields of the POST: the stored user id and the current token.
				params.put("id", SPUtils.getUid(YXApplication.getAppContext()));
				params.put("token", CompressUrl.getToken());
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * The box's text is the Chinese day label used as the group key, and its tag is the English
	 * weekday later sent as "weekday".
	 */
	class CheckBoxClickListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean flag) {
			// 获取用户选中的中文
			String text = (String) cb.getText();

			String eng = (String) cb.getTag();
			// cb被选中
			if (flag) {
				// Collects the labels already present so ticking a day that already has a group,
				// such as one rebuilt from the server, adds nothing.
				List<String> tempList = new ArrayList<String>();
				for (int i = 0; i < data.size(); i++) {
					tempList.add(data.get(i).week);
				}
				if (!tempList.contains(text)) {
					TeachTimeBean mTeachTimeBean = new TeachTimeBean();
					mTeachTimeBean.week = text;
					mTeachTimeBean.EngWeek = eng;
					// A new day starts with one slot for the user to fill.
					mTeachTimeBean.TimeList.add(new TeachTimeBean.DayTime());
					data.add(mTeachTimeBean);
				}
			} else {
				// 没有数据时直接返回
				if (data.size() <= 0)
					return;
				// Unticking removes the day's group, and its time slots are discarded with it.
				for (int i = 0; i < data.size(); i++) {
					if (text.equals(data.get(i).week)) {
						data.remove(i);
					}
				}
			}

			// Same refresh sequence as mHandler: notify, expand all, re-measure, scroll down.
			mYXSimpleExpandableListAdapter.notifyDataSetChanged();
			for (int i = 0; i < mYXSimpleExpandableListAdapter.getGroupCount(); i++) {
				id_listview.expandGroup(i);
			}

			// 由于listview嵌套，解决控件显示不全的问题
			ListViewAutoHight.setListViewHeightBasedOnChildren(id_listview);

			id_scroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is dismissed before anything else, even when the click ends early.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// When NetWorkHelper.breakViewClick returns true the click does nothing further.
		if (NetWorkHelper.breakViewClick(v)) {
			return;
		} else {
			// The label lets the validation loop below leave the whole switch at the first
			// incomplete slot.
			out:
			switch (v.getId()) {
			case R.id.action_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.action_next:
				// Until the stored times have loaded, a save would send this screen's days over them.
				if (mSelectTeachTime == null || !"0".equals(mSelectTeachTime.code)) {
					T.showShort(getActivity(), "授课时间未加载，请返回后重试");
					break;
				}
				// 判断时间是否填充完整
				upData = new ArrayList<Map<String, String>>();
				// Walks every slot of every day; a slot whose start or end is "--:--:--" stops the
				// save with a prompt. Otherwise two days with 1 and 2 slots yield 3 rows.
				for (int i = 0; i < data.size(); i++) {
					for (int j = 0; j < data.get(i).TimeList.size(); j++) {
						if ("--:--:--".equals(data.get(i).TimeList.get(j).stime)
								|| "--:--:--".equals(data.get(i).TimeList
										.get(j).etime)) {
							T.showShort(getActivity(), "请补充完整时间信息");
							upData.clear();
							break out;
						} else {
							Map<String,String> map = new HashMap<String, String>();
							map.put("stime", data.get(i).TimeList.get(j).stime);
							map.put("etime", data.get(i).TimeList.get(j).etime);
							map.put("weekday", data.get(i).EngWeek);
							upData.add(map);
						}
					}
				}
				// upData is empty when no day has a slot, such as when every box is unticked, and
				// the same prompt is shown.
				if (upData.size() > 0) {
					
					// 授课信息显示
					Gson gson = new Gson();
					// Serialised as a JSON array of objects with stime, etime and weekday, sent as
					// the "list" form field.
					json = gson.toJson(upData);
					L.d("授课时间:" + json);
					String url = CompressUrl.getShouKeTime();
					Map<String,String> map = new HashMap<String,String>();
					map.put("id", "" + SPUtils.getUid(YXApplication.getAppContext()));
					map.put("token",CompressUrl.getToken());
					map.put("list", json);
					
					RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());
					Request<JSONObject> request = new NormalPostRequest(url,new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// A reply without an integer "code" throws JSONException, which is
								// only printed, so the user sees no message.
								int code = response.getInt("code");
								
								switch (code) {
								// Only code 0 closes the screen, if it is still open. 131001 shows
								// a fixed failure text, and any other code shows the server's "msg".
								case 0://提交成功
									T.showShort(getActivity(), "添加成功");
									// isAdded guards the pop, because the reply can arrive after
									// the user has already left this screen.
									if (isAdded())
										getFragmentManager().popBackStack();
									break;
								case 131001://提交失败
									T.showShort(getActivity(), "添加失败,请重新添加");
									break;
								default:
									T.showShort(getActivity(), response.getString("msg"));
									break;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}
					},new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
							
						}
					} , map);
					requestQueue.add(request);
				}else {
					T.showShort(getActivity(), "请补充完整时间信息");
				}
				break;
			}
		}
	}

	/**
	 * 这是每个选项的视图，选好后会看到 如果外层组件是ScrollView会导致ListView报异常，使ListView只显示一行 需要手动设置ListView的顯示高度
	 * 显示时间段组为一组 删除时间 添加时间临时栏
	 */
	class YXSimpleExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change when days or slots are removed.
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A fresh row is inflated for every call and convertView is not reused, so each row's
			// listeners always capture the current position.
			View view = View.inflate(getActivity(), R.layout.shouke_item, null);
			view.setClickable(false);
			TextView tv_week = (TextView) view.findViewById(R.id.tv_week);
			ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);

			tv_week.setText(data.get(groupPosition).week);
			// The add icon appends a blank slot to this day, then refreshes and re-measures so the
			// new row is visible.
			iv_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TeachTimeBean.DayTime dayTime = new TeachTimeBean.DayTime();
					data.get(groupPosition).TimeList.add(dayTime);
					notifyDataSetChanged();
					openGroup();
					
					//由于listview嵌套，解决控件显示不全的问题
					ListViewAutoHight.setListViewHeightBasedOnChildren(id_listview);
				}
			});
			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return data.size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A day whose last slot was deleted keeps its group with no children, and it adds
			// nothing to the save.
			return data.get(groupPosition).TimeList.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).TimeList.get(childPosition);
		}

		/**
		 * Each time row shows its slot's start and end; tapping one opens setTime, with flag true
		 * for start and false for end.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(), R.layout.shouke_item_next,
					null);
			final TextView tv_start_time = (TextView) view
					.findViewById(R.id.tv_start_time);
			final TextView tv_end_time = (TextView) view
					.findViewById(R.id.tv_end_time);
			ImageView iv_dele = (ImageView) view.findViewById(R.id.iv_dele);

			tv_start_time.setText(data.get(groupPosition).TimeList
					.get(childPosition).stime);
			tv_end_time.setText(data.get(groupPosition).TimeList
					.get(childPosition).etime);

			// 设置时间监听
			tv_start_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setTime(tv_start_time,stimeToetime, groupPosition, childPosition, data,true);
				}
			});

			tv_end_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setTime(tv_end_time,stimeToetime, groupPosition, childPosition, data,false);
				}
			});
			//删除
			iv_dele.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removes by the position captured when the row was drawn, then redraws all
					// rows so every captured position is current again.
					data.get(groupPosition).TimeList.remove(childPosition);
					notifyDataSetChanged();
					openGroup();
					
					//由于listview嵌套，解决控件显示不全的问题
					ListViewAutoHight.setListViewHeightBasedOnChildren(id_listview);
				}
			});

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Opens an hour/minute wheel dialog; confirming writes the picked text both to the tapped
		 * TextView and to the slot's stime or etime, while cancel changes nothing.
		 */
		public void setTime(final TextView tv, String time,
				final int groupPosition, final int childPosition,
				final List<TeachTimeBean> data, final boolean flag) {

			// 获取时间选择器布局
			View timepickerview = LayoutInflater.from(getActivity()).inflate(
					R.layout.timepicker, null);
			// 隐藏年、月、日
			timepickerview.findViewById(R.id.year).setVisibility(View.GONE);
			timepickerview.findViewById(R.id.month).setVisibility(View.GONE);
			timepickerview.findViewById(R.id.day).setVisibility(View.GONE);

			// 获取屏幕信息
			ScreenInfo screenInfo = new ScreenInfo(getActivity());
			// A new WheelMain is built per dialog and kept in the field that the confirm callback
			// reads.
			wheelMain = new WheelMain(timepickerview, true,true);
			// 给数字轮子设置高度
			wheelMain.screenheight = screenInfo.getHeight();
			// 初始化日历类
			Calendar calendar = Calendar.getInstance();
			// If the last time does not parse, the calendar keeps the current time, so the wheels
			// start at now.
			try {
				calendar.setTime(dateFormat.parse(stimeToetime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			// 初始化日期选择器
			wheelMain.initDateTimePicker(hour, minute);

			new AlertDialog.Builder(getActivity())
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 在选择好时间后，设置相应的值
							tv.setText(wheelMain.getDayTime());
							if (flag) {
								data.get(groupPosition).TimeList
										.get(childPosition).stime = wheelMain.getDayTime();
							} else {
								data.get(groupPosition).TimeList
										.get(childPosition).etime = wheelMain.getDayTime();
							}
							// Remembered so the next dialog, for any slot, starts at this time.
							stimeToetime = wheelMain.getDayTime();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	@Override
	public void initTitleBar() {
		action_next = (TextView) view.findViewById(R.id.action_next);
		action_next.setVisibility(View.VISIBLE);
		action_next.setText("保存");
		action_next.setOnClickListener(this);
		action_back = (ImageView) view.findViewById(R.id.action_back);
		TextView action_title = (TextView) view.findViewById(R.id.action_title);
		action_title.setText("授课时间");
		action_back.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
