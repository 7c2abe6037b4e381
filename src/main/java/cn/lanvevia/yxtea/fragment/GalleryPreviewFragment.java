/*
 * Pages through a list of photos one at a time in a ViewPager, with a counter in the title and a
 * delete button in the title bar. GalleryFragment creates it with its data set, a start position
 * and its listener. Deleting hands the current photo to the listener's onPhotoDelete, and the
 * counter is then worked out again from the list size. The view tree is built once and reused on
 * later onCreateView calls.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.ImageViewPagerAdapter;
import cn.lanvevia.yxtea.bean.Photo;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryPreviewFragment extends YXBaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	public static final String TAG = GalleryPreviewFragment.class
			.getSimpleName();
	private View viewRoot;
	private ViewPager viewPager;

	private ImageViewPagerAdapter adapter;
	/**
	 * Held weakly so that a later tap can cancel a toast still on screen before showing a new one,
	 * without keeping the toast alive.
	 */
	private WeakReference<Toast> toastWeakReference = new WeakReference<Toast>(
			null);

	private TextView tv_title;
	private String title;

	private TextView tv_delete;
	private List<Photo> list;
	private GalleryFragment.OnPhotoChangeListener listener;
	private int position;

	public GalleryPreviewFragment() {
	}

	public GalleryPreviewFragment(String title, List<Photo> list,
			int position, GalleryFragment.OnPhotoChangeListener listener) {
		// A null list becomes an empty one and the position becomes -1, so onCreateView shows the
		// plain title with no counter.
		if (list == null) {
			list = new ArrayList<Photo>();
			position = -1;
		}
		this.list = list;
		this.position = position;
		this.listener = listener;
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (viewRoot == null) {
			viewRoot = inflater.inflate(R.layout.fragment_gallery_preview,
					container, false);

			initTitleBar();
			viewPager = (ViewPager) viewRoot
					.findViewById(R.id.vp_fragment_gallery_viewpager);
			adapter = new ImageViewPagerAdapter(YXApplication.getAppContext(),
					list);
			viewPager.setAdapter(adapter);
			if (position != -1) {
				viewPager.setCurrentItem(position);
				// The counter is one-based: position 2 in a list of 5 shows 3/5.
				setTitle(title + "（" + (position + 1) + "/" + list.size() + ")");
			} else {
				setTitle(title);
			}
			viewPager.setOnPageChangeListener(this);
		} else {
			// 移除viewRoot的父view中的viewRoot
			ViewGroup vg = (ViewGroup) viewRoot.getParent();
			if (vg != null) {
				vg.removeView(viewRoot);
			}
		}
		return viewRoot;
	}

	/*
	 * 初始化标题栏
	 * 
	 */
	@Override
	public void initTitleBar() {
		// 返回
		viewRoot.findViewById(R.id.action_back).setOnClickListener(this);

		tv_title = (TextView) viewRoot.findViewById(R.id.action_title);

		// The action_next view is used as the delete button.
		tv_delete = (TextView) viewRoot.findViewById(R.id.action_next);
		tv_delete.setVisibility(View.VISIBLE);
		tv_delete.setText("删除");
		tv_delete.setOnClickListener(this);
	}

	public void setTitle(CharSequence cs) {
		tv_title.setText(cs);
	}

	/**
	 * 按返回键 时执行的相关方法在此方法中实现
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		if(NetWorkHelper.breakViewClick(v)) {
			return;
		}

		switch (v.getId()) {
		case R.id.action_back:// 标题栏返回
			getFragmentManager().popBackStack();
			break;
		case R.id.action_next:
			delete();
			viewPager.invalidate();
			break;
		default:
			break;
		}

	}

	/**
	 * With an empty list, a new toast replaces any earlier one. Otherwise the listener receives
	 * the adapter, the current index, the list and the photo at that index, and does the removal
	 * itself. The counter is then read again from the pager and the list: deleting index 2 of 5
	 * shows "(3/4)" if the listener removed it and the pager stays on index 2, and an emptied list
	 * shows "(0/0)".
	 */
	private synchronized void delete() {

		int pos = viewPager.getCurrentItem();

		if (list.size() == 0) {// 如果全部删完
			if (toastWeakReference != null) {
				Toast tn = toastWeakReference.get();
				if (tn != null) {
					tn.cancel();// 取消提示
				}
			}
			Toast t = Toast.makeText(YXApplication.getAppContext(), "没有更多内容",
					Toast.LENGTH_SHORT);
			toastWeakReference = new WeakReference<Toast>(t);// 弱引用，不阻止回收
			t.show();
		} else {
			listener.onPhotoDelete(adapter, pos, list, list.get(pos));
			int index = viewPager.getCurrentItem() + 1;
			index = list.size() == 0 ? 0 : index;
			setTitle(title + "(" + (index) + "/" + list.size() + ")");
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// An empty list gives index -1, so the title reads "(0/0)"; otherwise the counter is the
		// selected position plus one.
		int index = list.size() == 0 ? -1 : position;
		setTitle(title + "(" + (index + 1) + "/" + list.size() + ")");
	}
}
