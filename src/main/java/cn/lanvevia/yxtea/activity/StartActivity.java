/*
 * Entry activity that picks the first top-level fragment from the "whatfragment" Intent extra. It
 * places that fragment in the content area, tagged with its simple class name. The activity is
 * registered on the EventBus from onCreate to onDestroy; a SwitchUIEvent jumps to the order list
 * and a CloseActivityEvent finishes it. A back press goes first to the current YXBaseFragment,
 * then to the back stack, and then to a two-press exit.
 */
package cn.lanvevia.yxtea.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.lanvevia.android.comm.event.CloseActivityEvent;
import cn.lanvevia.android.comm.event.SwitchUIEvent;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.GuideUIFragment;
import cn.lanvevia.yxtea.fragment.MoreClassRoomOrderFragment;
import cn.lanvevia.yxtea.fragment.SplashActivity;
import cn.lanvevia.yxtea.util.T;

import de.greenrobot.event.EventBus;

/**
 * 起始Activity，所有的一级Fragment都放在这个Activity中
 */
public class StartActivity extends FragmentActivity {

	/**
	 * Holds the fragment chosen in onCreate; it is not updated when later events replace the
	 * content.
	 */
	private Fragment fragment;
	private long lastPressback; // 按下返回键的时间，用于两次退出

    /**
     * Default for a missing "whatfragment" extra. It matches no case, so the default branch runs.
     */
    private final int NORMALNULL = 10000;       //正常启动
    public static int moveDirection = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// On recreation from saved state the activity asks to finish, but onCreate still runs to
		// the end. The fragment is still built and the bus registration still made, and onDestroy
		// later undoes that registration.
		if (savedInstanceState != null) {
			finish();

		}
		super.onCreate(savedInstanceState);
			getWindow().setBackgroundDrawableResource(R.color.whitesmoke);
		int whatfragment = getIntent().getIntExtra("whatfragment", NORMALNULL);

		switch (whatfragment) {
			case 0:
				fragment = FragmentMainFragment.newInstence();
				break;
			case 1:
				fragment = FragmentMainFragment.newInstence();
				// 跳转到完善个人信息界面
				Intent intent = new Intent(this, TeachInfoActivity.class);
				startActivity(intent);
				break;
			case 2:
				// 直接打开订单列表
				fragment = new MoreClassRoomOrderFragment();
				break;
			default:
				// 向导页已看过则进入闪屏页，否则进入向导页
				if ((boolean) SPUtils.get(YXApplication.getAppContext(), "GUIDE_IS_OPEN", false)) {
					fragment = new SplashActivity();
				} else {
					fragment = new GuideUIFragment();
				}
				break;
		}

		// Registration here must be paired with the unregister in onDestroy, or the bus keeps a
		// reference to a dead activity.
		EventBus.getDefault().register(this);

		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, fragment.getClass().getSimpleName()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment current = fragmentManager.findFragmentById(android.R.id.content);
		// A fragment that returns true has handled the press itself, so nothing else happens.
		if (current instanceof YXBaseFragment && ((YXBaseFragment) current).onBackPressed()) {
			return;
		}
		if (fragmentManager.getBackStackEntryCount() == 0) {
			// Example: lastPressback starts at 0, so the first press always shows the toast and
			// records the time t. A second press at t+1500 ms kills the process. A press at t+2500
			// ms shows the toast again and starts a new window.
			if (System.currentTimeMillis() - lastPressback > 2000) {
				T.showShort(this, "再按一次退出程序");
				lastPressback = System.currentTimeMillis();
			} else {
				// 两次按键时间小于2秒，结束程序
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 切换到目标UI
	 */
	public void onEventMainThread(SwitchUIEvent event) {
		// Only events for which isReceivable(this) is true are acted on.
		if (event != null && event.isReceivable(this)) {
			Class target = event.getTarget();
			if (MoreClassRoomOrderFragment.class == target) {
				FragmentManager fm=getSupportFragmentManager();
				// 弹出到一级界面
				fm.popBackStackImmediate(FragmentMainFragment.TAG, 0);
				FragmentMainFragment fm1=(FragmentMainFragment) fm.findFragmentByTag(FragmentMainFragment.TAG);
				// Started directly on the order list (whatfragment 2) there is no main fragment.
				if (fm1 != null) {
					fm1.setTabSelection(4);
				}
				// 切换到更多课堂
				fm.beginTransaction().replace(android.R.id.content, new MoreClassRoomOrderFragment(), MoreClassRoomOrderFragment.TAG).commit();
			}
		}
	}

	/**
	 * Finishes this activity when a CloseActivityEvent accepts it as a receiver.
	 */
	public void onEventMainThread(CloseActivityEvent event) {
		if (event != null && event.isReceivable(this)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super ends event delivery before the activity is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
