/*
 * Hosts two child fragments in R.id.content, a CourseTableFragment and a CourseManagerFragment,
 * and switches between them with hide/show from two tab views. The root view is inflated once and
 * reused, so the children are added only on the first onCreateView. A tab click restyles both tab
 * views (the chosen one gets text_color and the "_down" icon, the other goes white) and then swaps
 * which child is visible. selectTab drives the same path by simulating a click, so it needs
 * onCreateView to have run first.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.YXBaseFragment;

public class CourseFragment extends YXBaseFragment implements View.OnClickListener{
	public static String TAG = CourseFragment.class.getSimpleName();
	private View view;
	private Fragment guanli_fragment;
	private Fragment kebiao_fragment;
	
	@Override
	public void onAttach(Activity activity) {
		// Both children are created here so they exist before onCreateView adds them.
		guanli_fragment = new CourseManagerFragment();
		kebiao_fragment = new CourseTableFragment();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating and adding the children only when view is null keeps the add transaction from
		// running twice on the same fragments.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_course, container, false);
			view.findViewById(R.id.vg_order_kechengbao).setOnClickListener(this);
			view.findViewById(R.id.vg_order_fabukecheng).setOnClickListener(this);
			initTitleBar();
			
			// Both children stay added; switching is only hide/show, so each keeps its own view
			// and state. The schedule child is shown first, matching index 0 of selectTab.
			FragmentTransaction tr = getChildFragmentManager().beginTransaction();
			tr.add(R.id.content, guanli_fragment)
			.add(R.id.content, kebiao_fragment)
			.hide(guanli_fragment)
			.show(kebiao_fragment)
			.commit();
		}else{
			// A cached view may still sit in its old container, and a view with a parent cannot be
			// returned for a new one.
			ViewParent vp = view.getParent();
	        if (vp != null) {
	            ViewGroup vg = (ViewGroup) vp;
	            vg.removeView(view);
	        }
		}
		
		return view;
	}
	
	@Override
	public void initTitleBar() {
		((TextView) view.findViewById(R.id.action_title)).setText("课程管理");
		((ImageView) view.findViewById(R.id.action_back)).setVisibility(View.GONE);
	}	
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	
	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());
		// When NetWorkHelper.breakViewClick returns true, the click is ignored entirely.
		if (!NetWorkHelper.breakViewClick(v)) {
			if (v.getId() == R.id.action_back) {
				getFragmentManager().popBackStack();
			} else {
				ImageView iv_icon_kechengbao = ((ImageView)view.findViewById(R.id.iv_icon_kechengbao));
				TextView tv_order_kechengbao = ((TextView) view.findViewById(R.id.tv_order_kechengbao));
				ImageView iv_icon_fabukecheng = ((ImageView) view.findViewById(R.id.iv_icon_fabukecheng));
				TextView tv_order_fabukecheng = ((TextView) view.findViewById(R.id.tv_order_fabukecheng));
				switch (v.getId()) {
				// The background change goes through v, so the clicked view must be the tab group
				// itself, which is what selectTab passes.
				case R.id.vg_order_kechengbao:
					v.setBackgroundColor(getResources().getColor(R.color.text_color));
					iv_icon_kechengbao.setImageResource(R.drawable.kechengbiao_down);
					tv_order_kechengbao.setTextColor(getResources().getColor(R.color.white));
					
					view.findViewById(R.id.vg_order_fabukecheng).setBackgroundColor(Color.WHITE);
					iv_icon_fabukecheng.setImageResource(R.drawable.fabukecheng);
					tv_order_fabukecheng.setTextColor(getResources().getColor(R.color.darkgray));
					getChildFragmentManager().beginTransaction().hide(guanli_fragment).show(kebiao_fragment).commit();
					break;
				case R.id.vg_order_fabukecheng:
					view.findViewById(R.id.vg_order_kechengbao).setBackgroundColor(Color.WHITE);
					iv_icon_kechengbao.setImageResource(R.drawable.kechengbiao);
					tv_order_kechengbao.setTextColor(getResources().getColor(R.color.darkgray));
					
					v.setBackgroundColor(getResources().getColor(R.color.text_color));
					iv_icon_fabukecheng.setImageResource(R.drawable.fabukecheng_down);
					tv_order_fabukecheng.setTextColor(getResources().getColor(R.color.white));
					getChildFragmentManager().beginTransaction().hide(kebiao_fragment).show(guanli_fragment).commit();
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * 0,课程表 1,课程管理
	 * @param i
	 */
	void selectTab(int i) {
		// Values other than 0 or 1 do nothing.
		if (i == 0) {
			onClick(view.findViewById(R.id.vg_order_kechengbao));
		} else if (i == 1) {
			onClick(view.findViewById(R.id.vg_order_fabukecheng));
		} 
	}
}
