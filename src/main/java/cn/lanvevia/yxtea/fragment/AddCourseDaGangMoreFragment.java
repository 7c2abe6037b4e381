/*
 * Edits a course's syllabus, a fixed count of periods each with a date, a begin time and an end
 * time, together with an introduction text. newInstance packs the course, the introduction, the
 * period count and the update flag into arguments. onCreateView reads them, initData builds the
 * working list CourseSyllabusData, and getView adds one row per entry. Tapping a row field opens
 * DateSelected or setTime, which write the confirmed value into that entry and remember it as the
 * seed for the next empty one. On save, onClick validates the list in order, copies it and the
 * introduction into the course, then pops the back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.bean.Course.Syllabus;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.time.JudgeDate;
import cn.lanvevia.yxtea.widget.time.ScreenInfo;
import cn.lanvevia.yxtea.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 编辑课程大纲及每节课时间的Fragment
 */
public class AddCourseDaGangMoreFragment extends YXBaseFragment implements
		OnClickListener {
	private View view;
	private String type;
	private Button bt_save;
	private LinearLayout listView;
	private TextView tv_notify;
	/**
	 * Each picker dialog replaces this instance; its confirm handler reads the instance created
	 * when that dialog opened.
	 */
	private WheelMain wheelMain;
	public static final String TAG = AddCourseDaGangMoreFragment.class
			.getSimpleName();

	public static final String EXTRA_COURSE = "EXTRA_COURSE";
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
	public static final String EXTRA_ISUPDATE = "EXTRA_ISUPDATE";

	/**
	 * number sets how many periods are edited; isUpdate locks past rows in getView and skips the
	 * after-today check for period 1 on save.
	 */
	public static AddCourseDaGangMoreFragment newInstance(Course mCourse,
			String type, int number, boolean isUpdate) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_COURSE, mCourse);
		bundle.putString(EXTRA_TYPE, type);
		bundle.putInt(EXTRA_NUMBER, number);
		bundle.putBoolean(EXTRA_ISUPDATE, isUpdate);

		AddCourseDaGangMoreFragment instance = new AddCourseDaGangMoreFragment();
		instance.setArguments(bundle);
		return instance;
	}

	private Course mCourse;
	private int number;
	private boolean isUpdate;

	public AddCourseDaGangMoreFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		mCourse = (Course) bundle.getSerializable(EXTRA_COURSE);
		number = bundle.getInt(EXTRA_NUMBER);
		isUpdate = bundle.getBoolean(EXTRA_ISUPDATE);
		String tempType =  bundle.getString(EXTRA_TYPE);
		// A missing or empty type becomes "" so initView leaves the introduction field empty.
		if (!TextUtils.isEmpty(tempType)) {
			this.type = tempType;
		}
		else 
		{
			this.type = "";
		}

		view = inflater.inflate(R.layout.fragment_course_dagang_more,
				container, false);
		initView();

		// 添加N个item
		CourseSyllabusData = new ArrayList<Course.Syllabus>(number);

		// initData fills the list created just above; it must run before the row loop, which
		// iterates over that list's size.
		initData();

		// toDay uses zero-padded yyyy-MM-dd, the same form as courseDate, so getView can compare
		// the two with String.compareTo.
		String toDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		// Rows go straight into a LinearLayout, so every row exists at once and each keeps the
		// position its listeners capture.
		for (int i = 0; i < CourseSyllabusData.size(); ++i) {
			listView.addView(getView(inflater, listView, i,toDay));
		}

		// A tap on empty space reaches onClick, which hides the keyboard and then falls through to
		// the default case.
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * Builds exactly number entries labelled 1..number and copies existing entries by index. If
	 * the course has fewer entries, the extra periods keep a null date and null times; if it has
	 * more, the surplus is dropped.
	 */
	private void initData() {
		for (int i = 0; i < number; i++) {
			Syllabus mSyllabus = new Syllabus();
			mSyllabus.period = String.valueOf(i + 1);
			if (mCourse.syllabu != null) {
				if (i < mCourse.syllabu.size()) {
					Syllabus syllabus = mCourse.syllabu.get(i);
					mSyllabus.courseDate = syllabus.courseDate;
					mSyllabus.courseBeginTime = syllabus.courseBeginTime;
					// An 8-character time such as "09:30:00" is cut to "09:30", the same
					// five-character width that setTime writes and that save compares.
					if (mSyllabus.courseBeginTime != null && mSyllabus.courseBeginTime.length() == 8) {
						mSyllabus.courseBeginTime = mSyllabus.courseBeginTime.substring(0, 5);
					}
					mSyllabus.courseEndTime = syllabus.courseEndTime;
					if (mSyllabus.courseEndTime != null && mSyllabus.courseEndTime.length() == 8) {
						mSyllabus.courseEndTime = mSyllabus.courseEndTime.substring(0, 5);
					}
				}
			}

			CourseSyllabusData.add(mSyllabus);
		}
	}

	/**
	 * Builds the row for one period; its three listeners capture position, so every picker writes
	 * back to the same list entry.
	 */
	private View getView(LayoutInflater mInflater, ViewGroup root, final int position, final String toDay) {
		View convertView = mInflater.inflate(R.layout.more_course_add_dagang, root, false);

		ViewHolder holder = new ViewHolder();
		holder.textView = (TextView) convertView.findViewById(R.id.text);
		holder.tx_date = (TextView) convertView.findViewById(R.id.tx_date);
		holder.tx_start_time = (TextView) convertView
				.findViewById(R.id.tx_start_time);
		holder.tx_end_time = (TextView) convertView
				.findViewById(R.id.tx_end_time);

		Syllabus syllabus = CourseSyllabusData.get(position);

		//非更新课程, 或日期未设置, 或日期在今天之后: 可编辑
		if (!isUpdate || syllabus.courseDate == null || (toDay.compareTo(syllabus.courseDate) < 0)) {
			holder.tx_date.setEnabled(true);
			holder.tx_start_time.setEnabled(true);
			holder.tx_end_time.setEnabled(true);
		} else {
			//当前为更新课程 && date非null, 并且 今天toDay >= date
			holder.tx_date.setEnabled(false);
			holder.tx_start_time.setEnabled(false);
			holder.tx_end_time.setEnabled(false);
		}

		holder.textView.setText(syllabus.period);
		// A null date or time leaves its field blank until the user picks a value.
		holder.tx_date.setText(syllabus.courseDate);
		holder.tx_start_time.setText(syllabus.courseBeginTime);
		holder.tx_end_time.setText(syllabus.courseEndTime);

		// A disabled view does not dispatch clicks, so the fields of a locked row never open a
		// picker.
		holder.tx_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateSelected(v, position);
			}
		});

		holder.tx_start_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTime(v, position, true);
			}
		});

		holder.tx_end_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTime(v, position, false);
			}
		});

		return convertView;
	}

	/**
	 * Used only while a row is built; it is never attached to the row as a tag.
	 */
	class ViewHolder {
		TextView textView;
		TextView tx_date;
		TextView tx_start_time;
		TextView tx_end_time;
	}

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	/**
	 * These three fields hold the last confirmed values and seed the pickers of periods that have
	 * none yet.
	 */
	private String lastInputDate = dateFormat.format(new Date());
	private String lastInputBeginTime = "08:00";
	private String lastInputEndTime = "10:00";

	/**
	 * Seeds the wheel with the period's own date or, when it has none, with the last confirmed
	 * date plus one day, so consecutive empty periods default to consecutive days.
	 */
	public void DateSelected(final View tv, final int position)// 设置日期的方法
	{
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		View timepickerview = LayoutInflater.from(YXApplication.getAppContext())
				.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();

		String ss = null;
		int offset = 0;
		if (CourseSyllabusData.get(position).courseDate != null) {
			ss = CourseSyllabusData.get(position).courseDate;
		} else {
			ss = lastInputDate;
			offset = 1;
		}
		Calendar calendar = Calendar.getInstance();
				
		// A stored date that fails the format check falls back to the last confirmed date with
		// offset still 0, so no day is added.
		if (!JudgeDate.isDate(ss, "yyyy-MM-dd")) {
			ss = lastInputDate;
		}
		// If parsing fails, calendar keeps the current time, and the offset is applied to that.
		try {
			calendar.setTime(dateFormat.parse(ss));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Calendar.add rolls over the month and the year, so a day added after the month's last
		// day gives the next month's first day.
		calendar.add(Calendar.DAY_OF_MONTH, offset);

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and it is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wheelMain.initDateTimePicker(year, month, day);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lastInputDate = wheelMain.getTime();// 保存这次输入的结果,初始值是当天,防止连续输入时间时 用户以后需要一个个手动改
						// UI
						CourseSyllabusData.get(position).courseDate = lastInputDate;
						((TextView) tv).setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * Holds separate Syllabus objects from mCourse.syllabu, so picker edits reach the course only
	 * through a successful save.
	 */
	private List<Syllabus> CourseSyllabusData;

	/**
	 * 
	 * @param tv
	 * @param position
	 * @param isStartTime
	 *            开始时间?
	 */
	public void setTime(final View tv, final int position,
			final boolean isStartTime)// 设置时间的方法
	{
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		View timepickerview = LayoutInflater.from(YXApplication.getAppContext())
				.inflate(R.layout.timepicker, null);
		// The date wheels are hidden so the shared timepicker layout shows only the remaining time
		// wheels.
		timepickerview.findViewById(R.id.year).setVisibility(View.GONE);
		timepickerview.findViewById(R.id.month).setVisibility(View.GONE);
		timepickerview.findViewById(R.id.day).setVisibility(View.GONE);
		timepickerview.findViewById(R.id.min).setVisibility(View.GONE);

		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview, true, true);
		wheelMain.screenheight = screenInfo.getHeight();

		String s = null;
		Calendar calendar = Calendar.getInstance();
		
		final Syllabus syllabus = CourseSyllabusData.get(position);
		// The seed is the period's own time or, if that is null, the last confirmed begin or end
		// time; unlike dates, no offset is added.
		if (isStartTime) { // 开始时间
			if (syllabus.courseBeginTime != null) {
				s = syllabus.courseBeginTime;
			} else {
				s = lastInputBeginTime;
			}
		} else { // 结束时间
			if (syllabus.courseEndTime != null) {
				s = syllabus.courseEndTime;
			} else {
				s = lastInputEndTime;
			}
		}

		// If parsing fails, calendar keeps the current time, so the wheel opens at the current
		// hour and minute.
		try {
			calendar.setTime(new SimpleDateFormat("HH:mm", Locale.CHINA)
					.parse(s));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		//初始化 hour 和  minute
		wheelMain.initDateTimePicker(hour, minute);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the first five characters are kept, the HH:mm width that save
						// compares as strings.
						String time = wheelMain.getDayTime().substring(0, 5);
						if (isStartTime) {// 开始时间
							lastInputBeginTime = time;
							syllabus.courseBeginTime = lastInputBeginTime;
							((TextView) tv).setText(lastInputBeginTime);
						} else {// 结束时间
							lastInputEndTime = time;
							syllabus.courseEndTime = lastInputEndTime;
							((TextView) tv).setText(lastInputEndTime);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	private EditText et_detail;

	private void initView() {

		initTitleBar();

		listView = (LinearLayout) view.findViewById(R.id.list);

		et_detail = (EditText) view.findViewById(R.id.et_detail);
		tv_notify = (TextView) view.findViewById(R.id.tv_notify);
		et_detail.setHint("请输入课程计划简介");
		// The type argument carries the existing introduction; "" and "点击添加" both leave the field
		// empty, so the hint shows.
		if (!"".equals(type) && !"点击添加".equals(type)) {
			et_detail.setText(type);
		}
		et_detail.addTextChangedListener(new AbstractTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows 500 minus the current length, e.g. 480 after 20 characters.
				tv_notify.setText("还可以输入" + (500 - s.length()) + "个字");
			}
		});
		bt_save = (Button) view.findViewById(R.id.bt_save);
		bt_save.setOnClickListener(this);
	}

	@Override
	public void initTitleBar() {
		TextView tv_title = (TextView) view.findViewById(R.id.action_title);
		tv_title.setText("课程大纲");

		ImageView iv_action_back = (ImageView) view
				.findViewById(R.id.action_back);
		iv_action_back.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if (NetWorkHelper.breakViewClick(v)) {
			return;
		}
		switch (v.getId()) {
		// Checks periods in order and stops with a toast at the first failure. A period fails if a
		// field is missing, if its date is before the previous period's, or, on the same date, if
		// its begin is not after the previous end. It also fails if its end is not after its
		// begin, and for a new course period 1 fails if its date is on or before today.
		case R.id.bt_save:
			Course.Syllabus lastSyllabus = null;
			
			for (int i = 0; i < CourseSyllabusData.size(); i++) {
				Course.Syllabus syllabus = CourseSyllabusData.get(i);
				
				if (syllabus.courseBeginTime == null
						|| syllabus.courseEndTime == null
						|| syllabus.courseDate == null) {
					T.showShort(YXApplication.getAppContext(), "请先补充完整信息(第" + (i + 1)
							+ "节)");
					return;
				} else {
					// lastSyllabus is non-null here, because period 0 passed every check and was
					// stored at the end of the first pass.
					if (i != 0) {
						int flag = lastSyllabus.courseDate
								.compareTo(syllabus.courseDate);
						
						if (flag > 0) {
							T.showLong(YXApplication.getAppContext(), "第"
									+ (i + 1) + "节的日期不能小于第" + i + "节");

							return;
						} else if (flag == 0) {
							// If the previous period ends at "10:00", a begin of "10:00" compares
							// equal and is rejected, while "10:30" passes.
							if (syllabus.courseBeginTime
									.compareTo(lastSyllabus.courseEndTime) <= 0) {
								T.showLong(YXApplication.getAppContext(), "第"
										+ (i + 1) + "节的开始时间需要大于第" + i
										+ "节的结束时间");

								return;
							}
						}
					} else {
						// When updating, period 1 may lie in the past, in line with getView
						// locking past rows.
						if (!isUpdate) {
							String toDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
							if (toDay.compareTo(syllabus.courseDate) >= 0) {
								 T.showLong(YXApplication.getAppContext(), "第1节的日期需要大于今天(" + toDay + ")");
								 return;
							}	
						}
						
					}
					// "09:30" to "09:00" and equal times are rejected; "08:00" to "10:00" passes.
					if (syllabus.courseBeginTime.compareTo(syllabus.courseEndTime) >= 0) {
						T.showLong(YXApplication.getAppContext(), "结束时间需要大于开始时间(第" + (i + 1)
								+ "节)");

						return;
					}
				}

				lastSyllabus = syllabus;
			}
			
			// The syllabus list is emptied and refilled in place rather than replaced; a course
			// without one gets a new list.
			if (mCourse.syllabu == null) {
				mCourse.syllabu = new ArrayList<Syllabus>();
			}
			mCourse.syllabu.clear();
			mCourse.syllabu.addAll(CourseSyllabusData);
			// dagang takes the introduction exactly as typed, even when empty.
			String introduction = et_detail.getText().toString();
			mCourse.dagang = introduction;
			
			getFragmentManager().popBackStack();
			break;
		case R.id.action_back:
			// Leaving here keeps mCourse unchanged, because the edits live only in
			// CourseSyllabusData.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

}
