package cn.lanvevia.yxtea.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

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
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TeaInfoFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// 根界面返回时关闭，回到主界面
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
