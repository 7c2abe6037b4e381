/*
 * Shows the settings screen. The title bar's back arrow pops the back stack. The account,
 * feedback, help and about rows each replace the content area with their screen and push a
 * back-stack entry tagged TAG. Exit asks for confirmation, shows a progress dialog and logs out
 * through DemoHXSDKHelper. Only a successful logout clears the stored UID and MOBILE values, opens
 * the login screen and finishes the host activity.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.LoginActivity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;

/**
 * 设置页面
 */
public class SettingFragment extends YXBaseFragment implements OnClickListener {

    public static final String TAG = SettingFragment.class.getSimpleName();
    private View view;
    private TextView tv_zhgl;
    private TextView tv_yjfk;
    private TextView tv_help;
    private Button bt_exit;
    private TextView tv_about;

    private ImageView action_back;
    private TextView tv_bbjc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // initView calls initTitleBar, which looks up views inside the layout, so the layout must
        // be inflated into view first.
        initView();
        return view;
    }


    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // Clicks are dropped when NetWorkHelper.breakViewClick returns true for the view.
        if (NetWorkHelper.breakViewClick(v))
            return;
        Fragment mFragment;
        switch (v.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.tv_zhgl:
                mFragment = new AccountManagerFragment();
                // Replace takes this screen out of the content area, and addToBackStack lets back
                // navigation restore it.
                getFragmentManager().beginTransaction().
                        replace(android.R.id.content, mFragment)
                        .addToBackStack(TAG)
                        .commit();

                break;
            case R.id.tv_yjfk:
                mFragment = new YiJianFragment();
                getFragmentManager().beginTransaction().
                        replace(android.R.id.content, mFragment)
                        .addToBackStack(TAG)
                        .commit();
                break;
            case R.id.tv_help:
                mFragment = new UserHelpFragment();
                getFragmentManager().beginTransaction().
                        replace(android.R.id.content, mFragment)
                        .addToBackStack(TAG)
                        .commit();
                break;
            case R.id.tv_about:
                // Opens the about page in a web view screen titled 关于, using the URL from
                // CompressUrl.getDocAbout.
                HelpWebViewFragment mHelpWebViewFragment = HelpWebViewFragment.newInstance("关于", CompressUrl.getDocAbout(), false);
                getFragmentManager().beginTransaction().
                        replace(android.R.id.content, mHelpWebViewFragment)
                        .addToBackStack(TAG)
                        .commit();
                break;
            case R.id.bt_exit:
                // Logout runs only after the positive button; the negative button has no listener,
                // so it just closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle("提示:").setMessage("确认退出?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }

                }).setNegativeButton("取消", null).show();
                break;
        }
    }


    void logout() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        // The dialog ignores outside touches, so it stays up until one of the logout callbacks
        // dismisses it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {

            @Override
            public void onSuccess() {
                pd.dismiss();
                // Removes the saved UID and MOBILE keys, so the stored login data is gone before
                // the login screen opens.
                SPUtils.remove(YXApplication.getAppContext(), "UID");
                SPUtils.remove(YXApplication.getAppContext(), "MOBILE");
                final Activity activity = getActivity();
               LoginActivity.start2LoginWithSMS(activity);
                // Finishing the host activity after starting login keeps back navigation from
                // returning to the logged-in screens.
                activity.finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // On failure the dialog closes and nothing else changes: the stored values remain
                // and the user stays on this screen.
                pd.dismiss();
            }
        });
    }

    private void initView() {
        initTitleBar();
        tv_zhgl = (TextView) view.findViewById(R.id.tv_zhgl);
        tv_yjfk = (TextView) view.findViewById(R.id.tv_yjfk);
        tv_help = (TextView) view.findViewById(R.id.tv_help);
        tv_bbjc = (TextView) view.findViewById(R.id.tv_bbjc);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        bt_exit = (Button) view.findViewById(R.id.bt_exit);
        // Every view registered here, including tv_bbjc, routes its clicks to the one onClick
        // switch.
        tv_zhgl.setOnClickListener(this);
        tv_zhgl.setOnClickListener(this);
        tv_yjfk.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_bbjc.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
    }

    @Override
    public void initTitleBar() {
        // Reads the back arrow and title from the fragment's own layout, so view must already be
        // inflated.
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_back.setOnClickListener(this);
        TextView action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("设置");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
