/*
 * Runs the third and last step of adding a course: the teacher picks photos, fills in the syllabus
 * and the detail text, then saves a draft or publishes. The photo picker, the syllabus fragments
 * and the detail fragment all work on the shared mCourse and mCameraSdkParameterInfo objects.
 * onResume reads those objects back into the labels each time this screen returns to the front. On
 * save or publish, one of the two submit methods builds a form with the step, the stored
 * course_id, the syllabus JSON and the photos as base64 JPEGs, then posts it with Volley. On
 * success it clears course_id, posts a refresh event and returns through backToWhere.
 */
package cn.lanvevia.yxtea.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.bean.Dagang;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.upload.Bimp;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.muzhi.camerasdk.CamerSDKActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddCourseThreeFragment extends YXBaseFragment implements View.OnClickListener {
	public static final String TAG = AddCourseThreeFragment.class.getSimpleName();
	private View view;
	/**
	 * Name of the back-stack entry that backToWhere pops to; only "CourseFragment" and
	 * "IndexFragment" lead to any navigation.
	 */
	private String where;
	private String id;
	/**
	 * Number of syllabus entries a multi-person course must have before it can be published; it is
	 * also handed to both syllabus fragments.
	 */
	private int number;
	/**
	 * The value "2" selects the one-to-one branch everywhere in this class; any other value,
	 * including null, takes the multi-person branch.
	 */
	private String course_type;
	/**
	 * Shared with the child fragments opened from here, which write the syllabus, intro and detail
	 * into it; showDetail and both submit methods read it back.
	 */
	private Course mCourse;
	/**
	 * Holds the picked image paths; onActivityResult replaces the whole object with the one
	 * returned by the picker.
	 */
	private CameraSdkParameterInfo mCameraSdkParameterInfo;

	/**
	 * Read at the start of both submit methods and set back to false in their response callbacks.
	 */
	private boolean inProgress;

	private TextView tv_clickadd;
	private TextView tv_xiangxi;
	private FrameLayout noScrollgridview;
	private TextView tv_add_photo;
	private TextView  tv_save,tv_save_fabu;
	private RelativeLayout add_dagang;
	private RelativeLayout add_xiangxi;
	/**
	 * Request code that lets onActivityResult recognise a result coming from the photo picker.
	 */
	private final static int REQUESTCODE_ADD_COURSE = 100;

	/**
	 * Used when the system recreates the fragment; the fields are then restored from the arguments
	 * in onCreateView.
	 */
	public AddCourseThreeFragment() {
	}

	@SuppressLint("ValidFragment")
	public AddCourseThreeFragment(String id, int number, String type, String course_id, String where) {
		this.where = where;
		this.id = id;
		this.number = number;
		this.course_type = type;
		mCourse = new Course();
		mCameraSdkParameterInfo = new CameraSdkParameterInfo();
		Bundle bundle = new Bundle();
		bundle.putString("where", where);
		bundle.putString("id", id);
		bundle.putInt("number", number);
		bundle.putString("type", type);
		bundle.putSerializable("course", mCourse);
		bundle.putSerializable("camera", mCameraSdkParameterInfo);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Re-created through the no-argument constructor, the values come back from the arguments.
		if (mCourse == null) {
			Bundle bundle = getArguments();
			where = bundle.getString("where");
			id = bundle.getString("id");
			number = bundle.getInt("number");
			course_type = bundle.getString("type");
			mCourse = (Course) bundle.getSerializable("course");
			mCameraSdkParameterInfo = (CameraSdkParameterInfo) bundle.getSerializable("camera");
		}
		// The inflated view is kept across calls: returning from a child fragment through the back
		// stack reuses it and skips initView. It must first be detached from its old parent,
		// because a view can belong to only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_add_course03, container, false);
			initView();
		} else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		initTitleBar();
		add_dagang = (RelativeLayout) view.findViewById(R.id.add_dagang);
		add_xiangxi = (RelativeLayout) view.findViewById(R.id.add_xiangxi);
		tv_add_photo = (TextView) view.findViewById(R.id.tv_add_photo);
		tv_xiangxi = (TextView) view.findViewById(R.id.tv_xiangxi);
		tv_clickadd = (TextView) view.findViewById(R.id.tv_clickadd);
		tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save_fabu = (TextView) view.findViewById(R.id.tv_save_fabu);
		// The publish button stays visible only when the stored "FUZERENZHENG" flag is true; a
		// missing flag counts as false and hides it.
		if(!(Boolean)SPUtils.get(YXApplication.getAppContext(), "FUZERENZHENG", false)){
			tv_save_fabu.setVisibility(View.GONE);
		}
		tv_save.setOnClickListener(this);
		tv_save_fabu.setOnClickListener(this);
		add_dagang.setOnClickListener(this);
		add_xiangxi.setOnClickListener(this);
		tv_add_photo.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// When NetWorkHelper.breakViewClick returns true for the clicked view, the click is
		// dropped before any action runs.
		if (NetWorkHelper.breakViewClick(arg0)) {
			return;
		}
		switch (arg0.getId()) {
		case R.id.tv_add_photo:		
			Intent intent = new Intent(getActivity(), CamerSDKActivity.class);
			intent.setAction("ACTION_PHOTO_PICK");
			intent.putExtra("extra_camerasdk_parameter", mCameraSdkParameterInfo);
			// The picker's answer comes back through onActivityResult under
			// REQUESTCODE_ADD_COURSE.
			startActivityForResult(intent, REQUESTCODE_ADD_COURSE);
			break;
		case R.id.add_dagang:
			if ("2".equals(course_type)) {
				// 一对一课程
				addCourseDaGangOne2One();
			} else {
				addCourseDaGangMore();
			}
			break;
		case R.id.add_xiangxi:
			// The detail fragment gets mCourse and the current label text; because the transaction
			// is on the back stack, Back returns here and onResume then shows the edited detail.
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new AddCourseDetailFragment(mCourse, tv_xiangxi.getText().toString(), null)).addToBackStack("AddCourseThreeFragment").commit();
			break;
		case R.id.tv_save:
			//保存
			tv_save.setEnabled(false);
			tv_save_fabu.setEnabled(false);
			if ("2".equals(course_type)) {
				// 一对一课程
				
				
				One2Onesubmit("1");
			} else {
				// 多对多课程
					MoreSubmit("1");

			}
			
			break;
			
		case R.id.tv_save_fabu:
			//提交
			tv_save.setEnabled(false);
			tv_save_fabu.setEnabled(false);
			if ("2".equals(course_type)) {
				// 一对一课程
				if (mCameraSdkParameterInfo.getImage_list().size()>0) {
					One2Onesubmit("2");
				}else{
					T.showShort(getActivity(), "请先添加照片,至少一张");
					tv_save.setEnabled(true);
					tv_save_fabu.setEnabled(true);
				}
				
				
			} else {
				// 多对多课程
				if (mCameraSdkParameterInfo.getImage_list().size()>0) {
				if (mCourse.syllabu.size()==number) {
					MoreSubmit("2");
					
				} else {
					T.showShort(getActivity(), "大纲填写不完整,不能发布");
					tv_save.setEnabled(true);
					tv_save_fabu.setEnabled(true);
				}
				}else{
					T.showShort(getActivity(), "请先添加照片,至少一张");
					tv_save.setEnabled(true);
					tv_save_fabu.setEnabled(true);
				}

			}
			break;
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}

	}

	private void addCourseDaGangMore() {
		// Opens the multi-person syllabus fragment with mCourse, the current summary label text
		// and the required count `number`.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, AddCourseDaGangMoreFragment.newInstance(mCourse, tv_clickadd.getText().toString(),
						number, false)).addToBackStack("AddCourseThreeFragment").commit();
	}

	private void addCourseDaGangOne2One() {
		// The one-to-one syllabus fragment reports back through OnSaveListener, which stores the
		// entries in listDagang and the summary in dagang; One2Onesubmit later reads both.
		AddCourseDaGangOneFragment addCourseDaGangOneFragment = AddCourseDaGangOneFragment.newInstance(mCourse,
				tv_clickadd.getText().toString(), number);
		addCourseDaGangOneFragment.setOnSaveListener(new AddCourseDaGangOneFragment.OnSaveListener() {
			@Override
			public void onSave(List<Dagang> syllabu, String info) {
				mCourse.listDagang = syllabu;
				mCourse.dagang = info;
			}
		});
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, addCourseDaGangOneFragment).addToBackStack("AddCourseThreeFragment").commit();
	}

	//多对多提交
	private void MoreSubmit(String save_type) {

		if (!inProgress) {
			Gson gson2 = new Gson();
			// For multi-person courses, syllabu is serialized as it stands, with no reshaping.
			String syllabitstr = gson2.toJson(mCourse.syllabu);
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", CompressUrl.getToken());
			map.put("step", "3");
			// Reads course_id from shared preferences and sends "" when none is stored.
			map.put("course_id", SPUtils.get(YXApplication.getAppContext(), "course_id", "").toString());
			map.put("id", SPUtils.getUid(YXApplication.getAppContext()));
			map.put("save_type", save_type);
			map.put("intro", mCourse.dagang == null ? "" : mCourse.dagang);
			map.put("info", mCourse.detail == null ? "" : mCourse.detail);
			map.put("syllabus", syllabitstr);
			// 转化成base64
			// 获取大图
			mCourse.pics.clear();
			for (String str : mCameraSdkParameterInfo.getImage_list()) {
				try {
					// Each image is loaded through Bimp.revitionImageSize and compressed to JPEG
					// at quality 100. Its Bitmap is recycled right after compression, once the
					// bytes are in baos. Base64.DEFAULT inserts line breaks into the encoded text.
					// An image that throws IOException is left out of pics, and the others are
					// still sent.
					Bitmap bitmp = Bimp.revitionImageSize(str);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					bitmp.recycle();
					byte[] bytes = baos.toByteArray();
					byte[] bytes_base64 = Base64.encode(bytes, Base64.DEFAULT);
					mCourse.pics.add(new String(bytes_base64));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String picstr = gson2.toJson(mCourse.pics);
			map.put("pics", picstr);

			// A new Volley request queue is created for each submit.
			RequestQueue queue = Volley.newRequestQueue(YXApplication.getAppContext());
			Request<JSONObject> req = new NormalPostRequest(CompressUrl.getAddCourse(), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// A response can arrive after the fragment has left its activity; in that case
					// the callback returns at once and touches neither the views nor inProgress.
					if (getActivity() == null) return;
					inProgress = false;
					tv_save.setEnabled(true);
					tv_save_fabu.setEnabled(true);
					try {
						String code = response.getString("code");
						// The stored course_id is removed only once the add succeeded, so a retry
						// after a failure still sends it.
						if ("0".equals(code)) {
							SPUtils.remove(getActivity(), "course_id");
							T.showShort(getActivity(), "添加成功");
							EventBus.getDefault().post(RefreshEvent.newInstance(CourseManagerFragment.class));
							backToWhere();
						} else {
							// Shows the server's "msg" field when present, otherwise a default
							// failure text.
							T.showShort(getActivity(), response.optString("msg", "添加失败,请重试"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					if (getActivity() == null) return;
					inProgress = false;
					tv_save.setEnabled(true);
					tv_save_fabu.setEnabled(true);
					T.showShort(getActivity(), error.getMessage());
					// A network error also leaves this screen through backToWhere, after the error
					// message is shown.
					backToWhere();
				}
			}, map);
			queue.add(req);
		}
	
	}

	/**
	 * 完成之后跳回的地方
	 */
	public void backToWhere() {
		FragmentManager fragmentManager = getFragmentManager();
		if (where.equals("CourseFragment")) {

			//课程
			fragmentManager.popBackStack("CourseFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else if (where.equals("IndexFragment")) {

			//首页
			fragmentManager.popBackStack("IndexFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// 设置当前课程管理
			final FragmentMainFragment fragmentMainFragment = (FragmentMainFragment) fragmentManager.findFragmentByTag(FragmentMainFragment.TAG);
			if (fragmentMainFragment != null) {
				YXHelper.HANDLER.postDelayed(new Runnable() {

					@Override
					public void run() {
						fragmentMainFragment.setTabSelection(1);
					}
				}, 50);
				YXHelper.HANDLER.postDelayed(new Runnable() {

					@Override
					public void run() {
						CourseFragment courseFragment = (CourseFragment) fragmentMainFragment.getChildFragmentManager().findFragmentByTag(CourseFragment.TAG);
						if (courseFragment != null) {
							courseFragment.selectTab(1);
						}
					}
				}, 150);

			}

		}

	}

	//一对一提交
	public void One2Onesubmit(String save_type) {
		if (!inProgress) {
			T.showShort(YXApplication.getAppContext(), "正在上传数据...");
			List<Map<String, String>> syllabuList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < mCourse.listDagang.size(); i++) {
				Map<String, String> sillabuMap = new HashMap<String, String>();
				// The expression num + 1 + "" is evaluated left to right: the numbers are added
				// first and the sum is then turned into text, so num 0 becomes period "1" and num
				// 4 becomes "5".
				sillabuMap.put("period", mCourse.listDagang.get(i).num + 1 + "");
				sillabuMap.put("title", mCourse.listDagang.get(i).des);
				syllabuList.add(sillabuMap);
			}
			Gson gson = new Gson();
			String syllabitstr = gson.toJson(syllabuList);

			Map<String, String> map = new HashMap<String, String>();
			map.put("token", CompressUrl.getToken());
			map.put("step", "3");
			map.put("course_id", SPUtils.get(YXApplication.getAppContext(), "course_id", "").toString());
			map.put("id", SPUtils.getUid(YXApplication.getAppContext()));
			map.put("save_type", save_type);
			map.put("intro", mCourse.dagang == null ? "" : mCourse.dagang);
			map.put("info", mCourse.detail == null ? "" : mCourse.detail);
			map.put("syllabus", syllabitstr);
			// 转化成base64
			// 获取大图
			mCourse.pics.clear();
			for (String str : mCameraSdkParameterInfo.getImage_list()) {
				try {
					Bitmap bitmp = Bimp.revitionImageSize(str);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					bitmp.recycle();
					byte[] bytes = baos.toByteArray();
					byte[] bytes_base64 = Base64.encode(bytes, Base64.DEFAULT);
					mCourse.pics.add(new String(bytes_base64));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String picstr = gson.toJson(mCourse.pics);
			map.put("pics", picstr);

			// 日志中不输出 token
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("token");
			L.i(logMap.toString() + "");
			RequestQueue queue = Volley.newRequestQueue(YXApplication.getAppContext());
			Request<JSONObject> req = new NormalPostRequest(CompressUrl.getAddCourse(), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (getActivity() == null) return;
					inProgress = false;
					tv_save.setEnabled(true);
					tv_save_fabu.setEnabled(true);
                    try {
				
						String code = response.getString("code");
						if ("0".equals(code)) {
							// The stored course_id is removed only when one exists, and only on a
							// successful add.
							if (SPUtils.contains(getActivity(), "course_id")) {
								SPUtils.remove(getActivity(), "course_id");
							}
							T.showShort(getActivity(), "添加成功");
							EventBus.getDefault().post(RefreshEvent.newInstance(CourseManagerFragment.class));
							backToWhere();
						} else {
							// Unlike MoreSubmit, this branch ignores the server's message and
							// always shows the fixed retry text.
							T.showShort(getActivity(), "添加失败,请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getActivity() == null) return;
					inProgress = false;
					T.showShort(getActivity(), error.getMessage());
					// On this error path the buttons are enabled again only after backToWhere has
					// started the back-stack pop.
					backToWhere();
					tv_save.setEnabled(true);
					tv_save_fabu.setEnabled(true);

				}
			}, map);
			queue.add(req);
		}
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the screen comes back to the front, so the values written by child
		// fragments or by the photo picker show up in the labels.
		showDetail();
	}																          

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled pick, goes to the base class, and the earlier
		// selection is kept. The photo count label is updated later, in onResume.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_ADD_COURSE) {
			// 保存选择的图片信息的实体
			mCameraSdkParameterInfo = (CameraSdkParameterInfo) data
					.getSerializableExtra("extra_camerasdk_parameter");

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showDetail() {
		// An empty detail or intro falls back to the placeholder prompts; the photo count shows
		// "0张" when the picker object is null or has no images.
		if (mCourse.detail != null && !mCourse.detail.isEmpty()) {
			tv_xiangxi.setText(mCourse.detail);
		} else {
			tv_xiangxi.setText("点击编辑");
		}
		if (mCourse.dagang != null && !mCourse.dagang.isEmpty()) {
			tv_clickadd.setText(mCourse.dagang);
		} else {
			tv_clickadd.setText("点击添加");
		}
		if(mCameraSdkParameterInfo != null && mCameraSdkParameterInfo.getImage_list().size() != 0) {
			tv_add_photo.setText(mCameraSdkParameterInfo.getImage_list().size() + "张");
		}else{
			tv_add_photo.setText("0张");
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void initTitleBar() {
		// Sets the step title and sends the back arrow to onClick, where the action_back case pops
		// one back-stack entry.
		TextView tvTitle = (TextView) view.findViewById(R.id.action_title);
		tvTitle.setText("添加课程(3/3)");
		ImageView iv_action_back = (ImageView) view.findViewById(R.id.action_back);
		iv_action_back.setOnClickListener(this);

	}

}
