/*
 * Serves two tabs from one layout. A tab argument of 3 shows the message rows and the title 消息;
 * any other value shows the remaining rows and the title 更多. All rows share one click handler: the
 * system message row starts an activity, and every other row replaces the activity's content with
 * a new fragment, pushed on the back stack under FragmentMainFragment.TAG with slide animations.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.SystemMessageActivity;
import cn.lanvevia.yxtea.core.YXBaseFragment;

/**
 * 主界面的"消息"(3)与"更多"(4)标签页
 */
public class MoreFragment extends YXBaseFragment implements View.OnClickListener {
	private static final int[] MESSAGE_ROWS = { R.id.more_system_message, R.id.more_comment };
	private static final int[] MORE_ROWS = { R.id.more_course_order, R.id.more_classroom_order, R.id.more_my_classroom, R.id.more_mall_score, R.id.more_setting };
	private View view;

	/**
	 * Build through this method: onCreateView and initTitleBar read the tab argument it stores.
	 */
	public static MoreFragment newInstance(int tab) {
		MoreFragment fragment = new MoreFragment();
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		// Hidden rows still get the listener; only their visibility keeps them from being clicked.
		boolean message = getArguments().getInt("tab") == 3;
		for (int id : MESSAGE_ROWS) {
			view.findViewById(id).setVisibility(message ? View.VISIBLE : View.GONE);
			view.findViewById(id).setOnClickListener(this);
		}
		for (int id : MORE_ROWS) {
			view.findViewById(id).setVisibility(message ? View.GONE : View.VISIBLE);
			view.findViewById(id).setOnClickListener(this);
		}
		initTitleBar();
		return view;
	}

	@Override
	public void initTitleBar() {
		((TextView) view.findViewById(R.id.action_title)).setText(getArguments().getInt("tab") == 3 ? "消息" : "更多");
		((ImageView) view.findViewById(R.id.action_back)).setVisibility(View.GONE);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		Fragment fragment;
		switch (v.getId()) {
		case R.id.more_system_message:
			startActivity(new Intent(getActivity(), SystemMessageActivity.class));
			return;
		case R.id.more_comment:
			fragment = new CommentBaseFragment();
			break;
		case R.id.more_course_order:
			fragment = new MoreCourseOrderFragment();
			break;
		case R.id.more_classroom_order:
			fragment = new MoreClassRoomOrderFragment();
			break;
		case R.id.more_my_classroom:
			fragment = new MyClassRoomFragment();
			break;
		case R.id.more_mall_score:
			fragment = new MallScoreFragment();
			break;
		// The default branch covers more_setting.
		default:
			fragment = new SettingFragment();
			break;
		}
		// Uses the activity's fragment manager, so the new page replaces whatever fills the
		// activity's content view, bottom tabs included, and back returns to them.
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
				.replace(android.R.id.content, fragment).addToBackStack(FragmentMainFragment.TAG).commit();
	}
}
