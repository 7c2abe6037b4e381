/*
 * Shows the payment-success screen through a PaySuccessFragment, which receives this activity's
 * Intent extras as its arguments. On creation it broadcasts a CloseActivityEvent naming the order
 * and pay-method screens. The back key only finishes this screen.
 */
package cn.lanvevia.yxtea.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import cn.lanvevia.android.comm.event.CloseActivityEvent;
import cn.lanvevia.yxtea.fragment.PaySuccessFragment;

import de.greenrobot.event.EventBus;

/**
 * @类名：PaySuccessActivity
 * @功能：支付成功后显示的界面
 */
public class PaySuccessActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is added, so it comes ahead of the
		// fragment transaction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Fragment fragment = new PaySuccessFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		
		// 关闭掉立即下单界面和选择支付方式界面
		EventBus.getDefault().post(CloseActivityEvent.newInstance(BuyClassRoomActivity.class, BuyClassRoomVerifyActivity.class));
	}

	// 重写点击手机返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and closes only this screen. Any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
