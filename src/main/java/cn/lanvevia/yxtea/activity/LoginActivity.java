/*
 * Hosts one of three login screens in the content view: SMS login, password login or password
 * recovery. Each static starter puts the chosen fragment's TAG under KEY_TARGET, and onCreate
 * turns that extra into a fragment replace. Back presses go to the current fragment first. With an
 * empty back stack, two presses within two seconds end the process.
 */
package cn.lanvevia.yxtea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.fragment.LoginFragmentWithPassword;
import cn.lanvevia.yxtea.fragment.LoginFragmentWithSMS;
import cn.lanvevia.yxtea.fragment.LostPassWordFragment;
import cn.lanvevia.yxtea.util.T;

/**
 * 登陆activity
 */
public class LoginActivity extends FragmentActivity {
    public static final String KEY_TARGET = "target";
    public static final String TAG = LoginActivity.class.getSimpleName();

    private long lastPressback;

    /**
     * The three starters differ only in the TAG they pass under KEY_TARGET.
     */
    public static void start2LoginWithSMS(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_TARGET, LoginFragmentWithSMS.TAG);
        activity.startActivity(intent);
    }

    public static void start2LostPassWord(Activity activity){
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_TARGET, LostPassWordFragment.TAG);
        activity.startActivity(intent);
    }

    public static void start2LoginWithPasswd(Activity activity){
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_TARGET, LoginFragmentWithPassword.TAG);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String target = getIntent().getStringExtra(KEY_TARGET);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (LoginFragmentWithPassword.TAG.equals(target)) {
            transaction.replace(android.R.id.content, new LoginFragmentWithPassword(), LoginFragmentWithPassword.TAG);
        } else if (LostPassWordFragment.TAG.equals(target)) {
            transaction.replace(android.R.id.content, new LostPassWordFragment(), LostPassWordFragment.TAG);
        } else {
            transaction.replace(android.R.id.content, new LoginFragmentWithSMS(), LoginFragmentWithSMS.TAG);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A YXBaseFragment that returns true from onBackPressed has handled the press, and nothing
        // else runs.
        if (current instanceof YXBaseFragment && ((YXBaseFragment) current).onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // lastPressback starts at 0, so the first press always shows the toast. Example: a
            // second press 1500 ms later kills the process; one 2500 ms later shows the toast
            // again.
            if (System.currentTimeMillis() - lastPressback > 2000) {
                T.showShort(this, "再按一次退出程序");

                lastPressback = System.currentTimeMillis();
            } else {
                Process.killProcess(Process.myPid());
            }
        } else {
            // With fragments on the back stack, the default handling pops the top one.
            super.onBackPressed();
        }

    }
}
