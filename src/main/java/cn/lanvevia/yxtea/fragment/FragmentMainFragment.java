/*
 * Hosts the five bottom tabs as child fragments. Each tab is created on its first selection and
 * afterwards only shown or hidden, so its state survives switches. The chosen index is kept in
 * tabIndex, so a setTabSelection call made before the view exists is applied in onCreateView. The
 * last attached instance is reachable through the static instance field until it detaches.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.YXBaseFragment;

/**
 * 主界面：底部五个标签，0首页 1课程 2租教室 3消息 4更多
 */
public class FragmentMainFragment extends YXBaseFragment implements View.OnClickListener {
	public static final String TAG = "FragmentMainFragment";
	public static FragmentMainFragment instance;

	private static final int[] TAB_IDS = { R.id.tab_index, R.id.tab_course, R.id.tab_rent, R.id.tab_message, R.id.tab_more };
	/**
	 * Indexed like TAB_IDS; null until that tab is first selected.
	 */
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];
	private View view;
	private int tabIndex;

	public static FragmentMainFragment newInstence() {
		return new FragmentMainFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, container, false);
		for (int id : TAB_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		setTabSelection(tabIndex);
		return view;
	}

	@Override
	public void initTitleBar() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				setTabSelection(i);
			}
		}
	}

	/**
	 * 切换标签，界面未建好时记下，建好后再切换
	 */
	public void setTabSelection(int index) {
		tabIndex = index;
		if (view == null || !isAdded()) {
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			view.findViewById(TAB_IDS[i]).setSelected(i == index);
			if (tabs[i] == null && i == index) {
				tabs[i] = newTab(i);
				// Only the course tab gets a tag, CourseFragment.TAG, so it can be found by tag
				// through the child fragment manager.
				tr.add(R.id.main_content, tabs[i], tabs[i] instanceof CourseFragment ? CourseFragment.TAG : null);
			} else if (tabs[i] != null) {
				if (i == index) {
					tr.show(tabs[i]);
				} else {
					tr.hide(tabs[i]);
				}
			}
		}
		// Allowing state loss lets a switch commit even after state is saved. Executing pending
		// transactions right away means the new tab is added before this method returns.
		tr.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new IndexFragment();
		case 1:
			return new CourseFragment();
		case 2:
			return new RentRoomFragment();
		default:
			// Indexes 3 and 4, and any higher value, go to MoreFragment, which chooses between the
			// message page and the more page by index.
			return MoreFragment.newInstance(index);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once cleared, setTabSelection only records the index until the view is rebuilt.
		view = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared only when this fragment is still the published one, so a newer instance that
		// attached meanwhile is kept.
		if (instance == this) {
			instance = null;
		}
	}
}
