/*
 * Second of three screens for adding a course. It collects the lesson count, lesson length, price,
 * age range, teaching way, discount rate and offers, and shows the discounted price as the user
 * types. It posts them with step "2" through a Volley request and, on a success code, replaces
 * itself with the third step. mCourse is shared with the discount dialog callback and with the
 * offers screen, which receive it. onResume redraws the offer and discount labels from mCourse and
 * zhekou. The next02 click must copy the field texts into the string fields before submit() reads
 * them.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.fragment.ZhekouFloatFragment.OnSaveListener;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddCourseTwoOneFragment extends YXBaseFragment implements OnClickListener {

	public static final String TAG = AddCourseTwoOneFragment.class
			.getSimpleName();
	ImageView action_back;
	TextView action_title;
	private View view;
	/**
	 * Teaching way sent as teach_way. It stays 4 until a radio button is checked, then takes that
	 * button's numeric tag.
	 */
	int teach_way_str = 4;
	EditText oldPriceEdittext, age_max, age_min;
	RadioButton rb_xieshang, rb_tea, rb_stu, rb_yixue;
	TextView tx_youhui;
	EditText course_length;
	EditText per_length;
	RelativeLayout people, next02, youhui;
	String courseLength, perLength, totalPrice2, ageMin, ageMax,
			txYouhui;
	Course mCourse;
	private String where;
	TextView zhekouTextView;
	TextView zhekoujiaTextView;
	/**
	 * Discount rate as a percentage of the raw price, for example 85 keeps 85 percent. 0 means no
	 * discount, both in the price watcher and in setZheKou.
	 */
	int zhekou;

	/**
	 * Saves the id, origin and a fresh Course in the arguments so that a re-created instance can
	 * rebuild them.
	 */
	@SuppressLint("ValidFragment")
	public AddCourseTwoOneFragment(String course_id, String from_type) {
		this.where = from_type;
		this.course_id = course_id;
		mCourse = new Course();
		Bundle bundle = new Bundle();
		bundle.putString("course_id", course_id);
		bundle.putString("where", from_type);
		bundle.putSerializable("course", mCourse);
		setArguments(bundle);
	}

	/**
	 * Public no-argument constructor lets the framework re-create the fragment; course_id, where
	 * and mCourse then come back from the arguments in onCreateView.
	 */
	public AddCourseTwoOneFragment() {

	}

	String course_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle arg2) {
		// mCourse is null only when the no-argument constructor built this instance, so the state
		// comes back from the arguments.
		if (mCourse == null) {
			course_id = getArguments().getString("course_id");
			where = getArguments().getString("where");
			mCourse = (Course) getArguments().getSerializable("course");
		}
		view = inflater.inflate(R.layout.activity_add_course02_one, container,
				false);
		initView();
		return view;
	}

	private void initView() {
		initTitleBar();
		tx_youhui = (TextView) view.findViewById(R.id.tx_youhui);
		people = (RelativeLayout) view.findViewById(R.id.people);
		next02 = (RelativeLayout) view.findViewById(R.id.next02);
		youhui = (RelativeLayout) view.findViewById(R.id.youhui);
		course_length = (EditText) view.findViewById(R.id.course_length);
		per_length = (EditText) view.findViewById(R.id.per_length);
		oldPriceEdittext = (EditText) view.findViewById(R.id.totalprice);
		oldPriceEdittext.addTextChangedListener(new AbstractTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				float price = 0;
				try {
					price = Float.parseFloat(s.toString());
				} catch (NumberFormatException e) {
				}

				// A rate of 0 means no discount, so the discounted price mirrors the raw text.
				// Otherwise price / 100 * rate, e.g. 200 at 85 shows 170 and 199.5 shows 169.58.
				// Text that is not a number counts as 0.
				if (zhekou == 0) {
					zhekoujiaTextView.setText(s.toString());
				} else {
					DecimalFormat df1 = new DecimalFormat("###.##");
					zhekoujiaTextView.setText(df1.format((price / 100.00)
							* zhekou));
				}

			}
		});
		age_min = (EditText) view.findViewById(R.id.age_min);
		age_max = (EditText) view.findViewById(R.id.age_max);
		rb_xieshang = (RadioButton) view.findViewById(R.id.rb_xieshang);
		rb_tea = (RadioButton) view.findViewById(R.id.rb_tea);
		rb_stu = (RadioButton) view.findViewById(R.id.rb_stu);
		rb_yixue = (RadioButton) view.findViewById(R.id.rb_yixue);
		rb_xieshang.setOnCheckedChangeListener(new yxOnCheckedChangeListener());
		rb_tea.setOnCheckedChangeListener(new yxOnCheckedChangeListener());
		rb_stu.setOnCheckedChangeListener(new yxOnCheckedChangeListener());
		rb_yixue.setOnCheckedChangeListener(new yxOnCheckedChangeListener());
		people.setOnClickListener(this);
		next02.setOnClickListener(this);
		youhui.setOnClickListener(this);
		zhekouTextView = (TextView) view
				.findViewById(R.id.tv_add_course_zhekou);
		zhekoujiaTextView = (TextView) view
				.findViewById(R.id.tv_add_course_zhekoujia);

		view.findViewById(R.id.vg_add_course_zhekou).setOnClickListener(this);

	}

	@Override
	public void onResume() {
		// Runs on every resume, for example after the offers screen that got mCourse is popped, so
		// the labels follow the current mCourse.isYouhui and zhekou.
		showYouhui();
		setZheKou(zhekou);
		super.onResume();
	}

	private void showYouhui() {
		if (mCourse.isYouhui)
			tx_youhui.setText("有优惠(点击设置优惠信息)");
		else
			tx_youhui.setText("无优惠(点击设置优惠信息)");
	}

	class yxOnCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
			if (isCheck) {
				// Only the newly checked button updates the value. A tag that is not an integer
				// makes parseInt throw NumberFormatException.
				teach_way_str = Integer.parseInt(buttonView.getTag() + "");
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// The keyboard is closed before the click is filtered. When breakViewClick returns true,
		// the click is dropped entirely.
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if (NetWorkHelper.breakViewClick(arg0)) {
			return;
		}
		switch (arg0.getId()) {

		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;

		case R.id.youhui:
			courseLength = course_length.getText().toString().trim();
			totalPrice2 = oldPriceEdittext.getText().toString().trim();
			if (TextUtils.isEmpty(courseLength) || TextUtils.isEmpty(totalPrice2)) {
				T.showShort(getActivity(), "请先填写课时数及单价");
				return;
			}

			// The offers screen is opened with mCourse, so the lesson count and raw price are
			// stored there first. This is why both must be filled.
			mCourse.period_num = courseLength;
			mCourse.old_price = totalPrice2;
			getFragmentManager()
					.beginTransaction()
					.replace(android.R.id.content,
							new AddCourseFovFragment(mCourse))
					.addToBackStack("AddCourseTwoOneFragment").commit();
			break;

		case R.id.next02:
			courseLength = course_length.getText().toString().trim();
			perLength = per_length.getText().toString().trim();
			totalPrice2 = oldPriceEdittext.getText().toString().trim();
			ageMin = age_min.getText().toString().trim();
			ageMax = age_max.getText().toString().trim();
			// tx_youhui always holds one of the two texts set by showYouhui, so this check only
			// matters if that label is never filled.
			txYouhui = tx_youhui.getText().toString().trim();
			if (!TextUtils.isEmpty(courseLength)
					&& !TextUtils.isEmpty(perLength)
					&& !TextUtils.isEmpty(totalPrice2)
					&& !TextUtils.isEmpty(txYouhui)
					&& !TextUtils.isEmpty(ageMin)
					&& !TextUtils.isEmpty(ageMax)) {
				mCourse.old_price = totalPrice2;
				// The price sent is the text of the discounted price view. With rate 0 the watcher
				// copies the raw text there, so it equals old_price.
				mCourse.price = zhekoujiaTextView.getText().toString();
				submit();
			} else {
				T.showShort(getActivity(), "请先完善信息后再进行下一步");
			}
			break;

		case R.id.vg_add_course_zhekou:

			onClickZheKou();

			break;

		}

	}

	private void onClickZheKou() {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// This local copy hides the field. It seeds the dialog from mCourse.discount_rate and
		// falls back to 0 when that is null or not an integer.
		int zhekou = 0;
		try {
			zhekou = Integer.parseInt(mCourse.discount_rate);
		} catch (NumberFormatException e1) {

		}

		ZhekouFloatFragment fragment = ZhekouFloatFragment.newInstance(zhekou,
				new OnSaveListener() {

					@Override
					public void onSave(int zekou) {
						// The chosen rate is stored both in the field, for the price watcher and
						// onResume, and in mCourse.discount_rate, for submit().
						AddCourseTwoOneFragment.this.zhekou = zekou;
						mCourse.discount_rate = String.valueOf(zekou);
						DecimalFormat df1 = new DecimalFormat("###.##");
						float price = 0;
						try {
							price = Float.parseFloat(oldPriceEdittext.getText()
									.toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// Same formula as the watcher: 120 at rate 75 gives 90. A raw price that
						// does not parse counts as 0.
						mCourse.price = (df1.format((price / 100.00) * zekou));

						setZheKou(zekou);
						zhekoujiaTextView.setText(mCourse.price);
					}
				});

		// The dialog is added over this fragment's view rather than replacing it, and the back
		// stack entry lets back remove it.
		getFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).addToBackStack(TAG)
				.commit();
	}

	/**
	 * 
	 * @param zekou
	 *            1-99
	 */
	private void setZheKou(int zekou) {
		// Shows the rate as tenths followed by the unit: 85 becomes "8.5折" and 7 becomes "0.7折".
		// 0, 100 or anything outside 1 to 99 shows the no-discount text.
		if (zekou >= 1 && zekou <= 99) {
			zhekouTextView.setText(zekou / 10 + "." + zekou % 10 + "折");
		} else {
			zhekouTextView.setText("无折扣");
		}
	}

	/* 发布课程 */
	private void submit() {
		// The discount field is a JSON array. It stays "[]" when offers are off or the offer list
		// is empty, and otherwise holds Gson's serialization of mCourse.youhuiData.
		String discount = "[]";
		if (!mCourse.isYouhui) {
			discount = "[]";
		} else if (mCourse.youhuiData.size() > 0) {

			Gson gson = new Gson();
			discount = gson.toJson(mCourse.youhuiData);
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// Every value is a string. ageMin, ageMax, courseLength and perLength are the ones
		// captured in the next02 click just before this call.
		map.put("id", SPUtils.getUid(YXApplication.getAppContext()));
		map.put("token", CompressUrl.getToken());
		map.put("step", "2");
		map.put("discount", discount);
		map.put("teach_way", teach_way_str + "");
		map.put("course_id", course_id + "");
		map.put("age_min", ageMin);
		map.put("age_max", ageMax);
		map.put("period_num", courseLength);
		map.put("period_length", perLength);
		map.put("price", mCourse.price);
		map.put("old_price", mCourse.old_price);
		map.put("api_version", "1");
		map.put("discount_rate", mCourse.discount_rate);

		// A new request queue is built for each submission.
		RequestQueue requestQueue = Volley
				.newRequestQueue(YXApplication.getAppContext());
		NormalPostRequest request = new NormalPostRequest(
				CompressUrl.getAddCourse(), new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The response can arrive after the fragment has left its activity. In
						// that case the result is dropped before any toast or transaction.
						if (getActivity() == null) return;
						// Only the code "0" counts as success. Any other code shows the server's
						// msg text.
						if ("0".equals(response.optString("code"))) {
							T.showShort(getActivity(), "添加成功");
							// The third step gets the lesson count parsed again from the field.
							// parseInt throws if that text is not a whole number, such as "1.5".
							Fragment fragment = new AddCourseThreeFragment(
									course_id, Integer
											.parseInt(course_length.getText()
													.toString().trim()), "2",
									course_id, where);
							// The state may already be saved when the network callback runs, so
							// this commit allows state loss.
							getFragmentManager().beginTransaction()
									.addToBackStack("AddCourseTwoOneFragment")
									.replace(android.R.id.content, fragment)
									.commitAllowingStateLoss();
						} else {
							T.show(getActivity(), response.optString("msg"),
									Toast.LENGTH_SHORT);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.show(getActivity(), error.getMessage(),
								Toast.LENGTH_SHORT);
					}
				}, map);
		requestQueue.add(request);
	}

	@Override
	public void initTitleBar() {
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_title = (TextView) view.findViewById(R.id.action_title);
		action_title.setText("添加课程(2/3)");
		action_back.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		// Leaving through back clears the course_id entry kept in SharedPreferences by SPUtils.
		SPUtils.remove(YXApplication.getAppContext(), "course_id");
		return false;
	}

}
