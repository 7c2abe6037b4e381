/*
 * Hosts TeaInfoFragment as the only back-stack entry over the window content, and closes the
 * activity once that stack becomes empty.
 */
package cn.lanvevia.yxtea.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;

/**
 * 完善个人信息：注册后在主界面之上打开教师信息
 */
public class TeachInfoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.whitesmoke);
		// 教师信息也在返回栈中：它的返回(含标题栏返回)弹出后栈为空，关闭本界面回到主界面
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		// On recreation the fragment manager restores the fragment and its back-stack entry
		// itself. Adding it again would leave two entries, so one back press would no longer close
		// the screen.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TeaInfoFragment())
					.addToBackStack(TeaInfoFragment.TAG).commit();
		}
	}
}
