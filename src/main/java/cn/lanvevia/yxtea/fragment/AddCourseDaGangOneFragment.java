/*
 * Shows one editable outline row per lesson and edits a course-plan summary beside them, then
 * hands both to a save listener. A newInstance factory builds the Dagang list and sets the summary
 * text before the view exists. onCreateView then inflates one row per list entry. Each row's text
 * watcher writes straight into its Dagang, so the list passed on save already holds every row
 * edit. Save calls the listener if one was set and then pops the back stack; the back icon only
 * pops.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Course;
import cn.lanvevia.yxtea.bean.Dagang;
import cn.lanvevia.yxtea.bean.EditOne2OneCourseBean;
import cn.lanvevia.yxtea.core.YXBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AddCourseDaGangOneFragment extends YXBaseFragment implements
		View.OnClickListener {

	private View view;
	private LinearLayout listView;
	/** 大纲简介 */
	private EditText et_detail;
	/** 还可输入多少字 */
	private TextView tv_notify;

	/**
	 * Filled only by the newInstance factories; a fragment built any other way shows no rows.
	 */
	private List<Dagang> mData = new ArrayList<Dagang>();

	public static AddCourseDaGangOneFragment newInstance(
			EditOne2OneCourseBean editOne2OneCourseBean, String info,
			int courseCount) {
		AddCourseDaGangOneFragment fragment = new AddCourseDaGangOneFragment();
		List<EditOne2OneCourseBean.Syllabu> syllabus;
		try {
			// Any exception reading the nested list, such as a null bean or data, falls back to an
			// empty list, so every row gets no description.
			syllabus = editOne2OneCourseBean.data.syllabus;
		} catch (Exception e) {
			syllabus = new ArrayList<EditOne2OneCourseBean.Syllabu>(0);
		}

		// courseCount sets the row count and must not be negative, since ArrayList rejects a
		// negative capacity. Titles beyond courseCount are dropped; missing titles leave des
		// unset, as do all titles when the bean's list is null.
		List<Dagang> dagangs = new ArrayList<Dagang>(courseCount);
		for (int i = 0; i < courseCount; i++) {
			Dagang dagang = new Dagang();
			dagang.jie = String.valueOf(i + 1);
			dagang.num = i;
			if (null != syllabus && i < syllabus.size()) {
				dagang.des = syllabus.get(i).title;
			}
			dagangs.add(dagang);
		}
		fragment.mData = dagangs;
		fragment.info = info;
		return fragment;
	}

	public static AddCourseDaGangOneFragment newInstance(Course mCourse, String info, int courseCount) {
		AddCourseDaGangOneFragment fragment = new AddCourseDaGangOneFragment();
		List<Dagang> dagangs = new ArrayList<Dagang>(courseCount);
		for (int i = 0; i < courseCount; i++) {
			Dagang dagang = new Dagang();
			dagang.jie = String.valueOf(i + 1);
			dagang.num = i;
			// A null course leaves every description unset; a non-null course needs a non-null
			// listDagang, and only its first courseCount entries are copied.
			if (null != mCourse && i < mCourse.listDagang.size()) {
				dagang.des = mCourse.listDagang.get(i).des;
			}
			dagangs.add(dagang);
		}
		fragment.mData = dagangs;
		fragment.info = info;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_course_dagang_more, container,
				false);
		initView();
		for (int i = 0; i < mData.size(); i++) {
			// Rows are inflated unattached and added one by one, in list order, to the
			// LinearLayout.
			listView.addView(getView(inflater, listView, i));
		}
		return view;
	}

	/**
	 * Builds the row for one list position. Position 2 shows "第3节", since jie holds the 1-based
	 * number.
	 */
	private View getView(LayoutInflater inflater, ViewGroup root, int position) {
		final Dagang dagang = mData.get(position);
		final View convertView = inflater.inflate(R.layout.course_list_item, root, false);
		TextView courseIndexTextView = (TextView) convertView
				.findViewById(R.id.tv_course_index);
		EditText courseDagangEditText = (EditText) convertView
				.findViewById(R.id.et_course_dagang);
		courseIndexTextView.setText(String.format("第%s节", dagang.jie));
		// The text is set before the watcher is attached, so filling the row does not write back
		// into the item.
		courseDagangEditText.setText(dagang.des);
		courseDagangEditText.addTextChangedListener(new AbstractTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Writes each edit into the captured Dagang that mData also holds; no separate
				// collection step is needed on save.
				dagang.des = s.toString();
			}
		});
		return convertView;
	}

	private void initView() {
		initTitleBar();

		listView = (LinearLayout) view.findViewById(R.id.list);

		et_detail = (EditText) view.findViewById(R.id.et_detail);
		tv_notify = (TextView) view.findViewById(R.id.tv_notify);
		et_detail.setHint("请输入课程计划简介");
		// An empty string or the "点击添加" placeholder leaves the field blank so the hint shows.
		if (!"".equals(info) && !"点击添加".equals(info)) {
			et_detail.setText(info);
		}
		et_detail.addTextChangedListener(new AbstractTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter counts down from 500 and changes only on edits. For example, 120
				// typed characters show 380.
				tv_notify.setText("还可以输入" + (500 - s.length()) + "个字");
			}
		});
		view.findViewById(R.id.bt_save).setOnClickListener(this);
	}

	private OnSaveListener onSaveListener;

	@Override
	public void onClick(View arg0) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// When NetWorkHelper.breakViewClick returns true, the click is dropped after the keyboard
		// has already been dismissed.
		if (NetWorkHelper.breakViewClick(arg0)) {
			return;
		}
		switch (arg0.getId()) {

		case R.id.bt_save:
			if (onSaveListener != null) {
				// Passes the same mData list instance together with the current summary text.
				onSaveListener.onSave(mData, et_detail.getText().toString());
			}
			// The screen closes even if no listener was set.
			getFragmentManager().popBackStack();
			break;
		case R.id.action_back:
			getFragmentManager().popBackStack();
			break;
		}

	}

	private String info;

	@Override
	public void initTitleBar() {
		((TextView) view.findViewById(R.id.action_title)).setText("课程大纲");
		ImageView iv_action_back = (ImageView) view
				.findViewById(R.id.action_back);
		iv_action_back.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public interface OnSaveListener {
		void onSave(List<Dagang> dagangs, String detail);
	}

	public void setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
	}

}
