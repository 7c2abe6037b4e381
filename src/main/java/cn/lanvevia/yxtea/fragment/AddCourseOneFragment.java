/*
 * Collects the first step of a new course (name, type, category), checks it, posts it to the
 * server and then moves on to a second-step fragment chosen by course type. onCreateView inflates
 * the layout once and keeps it, and initView routes clicks to onClick. The type is picked in a
 * single-choice dialog driven by RadioOnClick, while the category is picked in a SubjectFragment
 * whose save callback fills mCourse.fn_android, which onResume then renders. On a "0" response
 * code the new insert_id is stored in SPUtils under "course_id", and later saves send it back.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.bean.Subject;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.SubjectOption;
import cn.lanvevia.yxtea.util.SubjectUtils;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddCourseOneFragment extends YXBaseFragment implements View.OnClickListener {
	public static final String TAG = AddCourseOneFragment.class.getSimpleName();
	public static final String EXTRA_WHERE = "EXTRA_WHERE";
	private ImageView action_back;
	private TextView action_title;
	private String where;
	private EditText course_name;
	private TextView tx_coursetype, tx_coursecategory;
	private RelativeLayout course_type, course_category, next01;
	/**
	 * Time in milliseconds of the last "incomplete form" message; with the 2000 ms check in
	 * onClick, repeated taps produce at most one message every two seconds.
	 */
	private long lastShowTostTime;

	/**
	 * Dialog labels; save01 maps the first label to course_type "1" and any other text to "2".
	 */
	private String type[] = new String[] { "班课", "一对一" };
	/**
	 * Keeps the chosen index so reopening the dialog pre-checks the last choice. It starts at 0,
	 * but tx_coursetype stays empty until a choice is tapped, so the next01 check still blocks.
	 */
	private RadioOnClick OnClick = new RadioOnClick(0);
	private ListView areaListView;

	private View view;
	/**
	 * Stays "0" until a successful response replaces it with insert_id; it is handed to the
	 * step-two fragment.
	 */
	private String course_id = "0";
	private Course mCourse = new Course();

	public static AddCourseOneFragment newInstance(String where) {
		Bundle b = new Bundle();
		b.putString(EXTRA_WHERE, where);
		AddCourseOneFragment f = new AddCourseOneFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused when the fragment comes back from the back stack, which keeps the
		// typed name and chosen type. It must first be detached from its old parent, because a
		// View can belong to only one parent.
		if(view == null) {
			where = getArguments().getString(EXTRA_WHERE);
			view = inflater.inflate(R.layout.activity_add_course01, container, false);
			initView();
		} else {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}
		return view;
	}
	private void initView() {
		initTitleBar();
		course_name = (EditText) view.findViewById(R.id.course_name);

		course_type = (RelativeLayout) view.findViewById(R.id.course_type);

		course_category = (RelativeLayout) view
				.findViewById(R.id.course_category);

		tx_coursetype = (TextView) view.findViewById(R.id.tx_coursetype);

		tx_coursecategory = (TextView) view.findViewById(R.id.tx_coursecategory);

		next01 = (RelativeLayout) view.findViewById(R.id.next01);

		course_type.setOnClickListener(this);
		course_category.setOnClickListener(this);

		next01.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// When breakViewClick returns true the click is ignored entirely, after the keyboard has
		// already been dismissed.
		if (!NetWorkHelper.breakViewClick(arg0)) {
			switch (arg0.getId()) {
			case R.id.course_type:
				AlertDialog ad = new AlertDialog.Builder(getActivity())
						.setTitle("选择课程类型")
						.setSingleChoiceItems(type,
								OnClick.getIndex(), OnClick).create();
				areaListView = ad.getListView();
				ad.show();
				break;
			case R.id.course_category:
				SubjectOption fn_option = new SubjectOption.Builder()
						.setTitle("课程分类")
						.setType(2).build();
				// The current selection is passed in so SubjectFragment starts from it; onSave
				// only stores the list, and the label is refreshed by onResume after the back
				// stack returns here.
				SubjectFragment subjectFragment = SubjectFragment.newInstance(fn_option, mCourse.fn_android);
				subjectFragment.setOnSaveListener(new SubjectFragment.OnSaveListener() {
					@Override
					public void onSave(List<Subject> mSubjects) {
						mCourse.fn_android = mSubjects;
					}
				});
				// Replacing the whole content area with a back-stack entry lets Back return to
				// this fragment with its cached view.
				getFragmentManager()
						.beginTransaction().addToBackStack(TAG)
						.replace(android.R.id.content, subjectFragment)
						.commit();
				break;

			case R.id.next01:
				if (TextUtils.isEmpty(course_name.getText().toString().trim())
						||TextUtils.isEmpty(tx_coursetype.getText()
								.toString().trim())
						|| TextUtils.isEmpty(tx_coursecategory.getText()
								.toString().trim())) {
					// Example: taps at 0 ms and 1500 ms show one message, and a tap at 2500 ms
					// shows a second one.
					if(System.currentTimeMillis() - lastShowTostTime > 2000) {
						T.showShort(getActivity(), "请先完善信息后再进行下一步");
						lastShowTostTime = System.currentTimeMillis();
					}
					break;
				}
				save01();
				break;
			case R.id.action_back:
				getFragmentManager().popBackStack();
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a category saved in SubjectFragment appears once this fragment
		// is visible again.
		showFn(mCourse.fn_android);
	}

	public void showFn(List<Subject> mSubjects) {
		tx_coursecategory.setText(SubjectUtils.getString(mSubjects));
	}

	private void save01() {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		String course_name = AddCourseOneFragment.this.course_name.getText()
				.toString().trim();

		// Counts characters after trimming: a two-character name passes and a one-character name
		// is rejected.
		if (course_name.length() < 2) {
			T.showShort(getActivity(), "课程名称不能少于2个字");
		} else {
			// Joins ids with a leading comma that is then removed: ids 3 and 7 give ",3,7" and
			// then "3,7". An empty list stays "" because the deletion is guarded.
			List<Subject> list_fn = SubjectUtils.level2List(mCourse.fn_android);
			StringBuffer sb = new StringBuffer();
			for (Subject sub : list_fn) {
				sb.append(",");
				sb.append(sub.id);
			}
			if (sb.length() > 0)
				sb.deleteCharAt(0);

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", CompressUrl.getToken());
			// 第一步
			params.put("step", "1");
			// Sends the course_id stored by an earlier successful save, so a repeated step one
			// refers to that course.
			if(SPUtils.contains(getActivity(), "course_id")){
				params.put("course_id", SPUtils.get(YXApplication.getAppContext(), "course_id", "").toString());
			}

			params.put("id", SPUtils.getUid(YXApplication.getAppContext()));
			params.put("course_name", course_name);
			params.put("course_type", ("班课".equals(tx_coursetype.getText()
					.toString().trim())?"1":"2"));
			params.put("cate_ids", sb.toString());

			// A new request queue is created for each save.
			RequestQueue requestQueue = Volley
					.newRequestQueue(YXApplication.getAppContext());
			Request<JSONObject> request = new NormalPostRequest(
					CompressUrl.getAddCourse(),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Only code "0" counts as success; any other code shows the server's
							// msg and code joined by "|".
							if ("0".equals(response.optString("code"))) {
								// The refresh event is posted before insert_id is parsed, so it
								// fires even if parsing fails.
								EventBus.getDefault().post(RefreshEvent.newInstance(CourseManagerFragment.class));
								try {
									course_id = (String) response
											.getJSONObject("data")
											.get("insert_id");
									// This stored value is what the course_id parameter reads on
									// the next save.
									SPUtils.put(getActivity(), "course_id", course_id);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Repeats the course_type mapping: "班课" leads to
								// AddCourseTwoMoreFragment and anything else to
								// AddCourseTwoOneFragment. Both receive where and course_id, which
								// keeps its previous value if parsing failed.
								if ("1".equals("班课".equals(tx_coursetype
										.getText().toString().trim()) ? "1" : "2"))
								{
									Fragment addCourseTwoMoreFragment = new AddCourseTwoMoreFragment(course_id, where);
									getFragmentManager()
											.beginTransaction()
											.addToBackStack("AddCourseOneFragment")
											.replace(android.R.id.content,
													addCourseTwoMoreFragment)
											.commit();
								}
								else
								{
									Fragment addCourseTwoOneFragment = new AddCourseTwoOneFragment(course_id, where);
									getFragmentManager()
											.beginTransaction()
											.addToBackStack("AddCourseOneFragment")
											.replace(android.R.id.content,
													addCourseTwoOneFragment)
											.commit();
								}
							} else {
								T.show(getActivity(), response.optString("msg") + "|"
										+ response.optString("code"),
										Toast.LENGTH_SHORT);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							T.showShort(getActivity(), arg0.getMessage());
						}
					}, params);
			requestQueue.add(request);
		}
	}

	@Override
	public void initTitleBar() {
		action_back = (ImageView) view.findViewById(R.id.action_back);
		action_title = (TextView) view.findViewById(R.id.action_title);
		// The title marks step one of three.
		action_title.setText("添加课程(1/3)");
		action_back.setOnClickListener(this);
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * Handles the type dialog: a single tap stores the position, writes the matching label into
	 * tx_coursetype and closes the dialog, so the next opening pre-checks that position.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			tx_coursetype.setText(type[index]);
			dialog.dismiss();
		}
	}

}
