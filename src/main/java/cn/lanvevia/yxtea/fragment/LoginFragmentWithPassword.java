/*
 * Runs a phone-and-password login screen in which every clickable view shares one onClick that
 * branches on the view id. A login click validates the trimmed phone and password fields.
 * loginSubmit then posts a form carrying the MD5 hash of the password, and on a zero response code
 * it stores the returned id and the phone in shared preferences, starts StartActivity and finishes
 * the host activity. Register and forgot-password clicks swap a new fragment into
 * android.R.id.content on the back stack, and the SMS-login link pops the back stack. The login
 * button stays unclickable from submission until the callback's afterAll restores it.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ikidou.okcallback.JSONObjectCallBack;
import cn.lanvevia.android.comm.utils.DeviceUtil;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.MD5Util;
import cn.lanvevia.yxtea.util.T;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

/**
 * 登录
 */

public class LoginFragmentWithPassword extends YXBaseFragment implements View.OnClickListener {

    /**
     * Used as the back stack entry name when this screen pushes the register or lost-password
     * fragment, and by LoginFragmentWithSMS as the tag of this fragment.
     */
    public static final String TAG = LoginFragmentWithPassword.class.getSimpleName();
    public static final int REQUEST_CODE_SETNICK = 1;
    private EditText et_phone, et_password;
    private TextView tv_lostpassword, tv_register,tv_login_password;
    private Button bt_login;
    /**
     * Trimmed inputs captured on a login click; loginSubmit and its asynchronous callback read
     * these fields rather than the EditTexts.
     */
    private String text_phone, text_pass;

    private boolean autoLogin = false;
    private boolean progressShow;
    /**
     * A fresh RegisterFragment is stored here on each register click; the lost-password field
     * below works the same way for its fragment.
     */
    private Fragment registerActivity;
    private Fragment lostPassWordActivity;
    /**
     * Root of the inflated layout; initView looks up every child through it, so it must be
     * assigned first.
     */
    private View view;


    @Override
    public void initTitleBar() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_login, container, false);
        initView();
        return view;
    }

    private void initView() {
        et_phone = (EditText) view.findViewById(R.id.et_login_phone);
        et_password = (EditText) view.findViewById(R.id.et_login_password);
        tv_lostpassword = (TextView) view.findViewById(R.id.tv_login_lostpassword);
        tv_register = (TextView) view.findViewById(R.id.tv_login_register);
        bt_login = (Button) view.findViewById(R.id.bt_login);
        tv_login_password = (TextView) view.findViewById(R.id.tv_login_password);

        // All four views share this listener, and onClick tells them apart by id.
        tv_lostpassword.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        tv_login_password.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The keyboard is dismissed on every click, even one the next guard then drops.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());

        // When NetWorkHelper.breakViewClick reports true for this view, the click ends here with
        // no handling.
        if (NetWorkHelper.breakViewClick(v))
            return;

        switch (v.getId()) {

            case R.id.tv_login_password:   //点击验证码登录
                // Returns to the previous back stack entry, which is the SMS login screen when
                // LoginFragmentWithSMS.loginWithPassword pushed this fragment.
                getFragmentManager().popBackStack();
                break;
            case R.id.bt_login:    //点击登录
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                }
                // Pops every entry down to and including the one named "login"; if no entry has
                // that name, nothing is popped.
                getFragmentManager().popBackStackImmediate("login", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                text_phone = et_phone.getText().toString().trim();
                text_pass = et_password.getText().toString().trim();
                // The checks run in order, so only the first failing message is shown. For
                // example, "13812345678" passes the pattern, while "12812345678" fails because 2
                // is outside the second-digit class.
                if ("".equals(text_phone)) {
                    T.showShort(YXApplication.getAppContext(), "手机号码不能为空");
                } else if (!text_phone.matches("[1][3|4|5|7|8|9][0-9]{9}")) {
                    T.showShort(YXApplication.getAppContext(), "请输入正确的手机号码");
                } else if ("".equals(text_pass)) {
                    T.showShort(YXApplication.getAppContext(), "密码不能为空");
                } else {
                    //提交登录
                    loginSubmit();
                }
                break;
            case R.id.tv_login_register:  //点击注册
                registerActivity = new RegisterFragment();
                FragmentTransaction loginTrans = getFragmentManager().beginTransaction();
                loginTrans.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                // The pop animations (right enter and right exit) play when Back returns to this
                // screen.
                loginTrans.addToBackStack(TAG).replace(
                        android.R.id.content, registerActivity).commit();
                break;
            case R.id.tv_login_lostpassword:    //点击忘记密码
                lostPassWordActivity = new LostPassWordFragment();
                FragmentTransaction lostPasswdTrans = getFragmentManager().beginTransaction();
                lostPasswdTrans.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                lostPasswdTrans.addToBackStack(TAG).replace(
                        android.R.id.content, lostPassWordActivity).commit();

                break;
        }
    }

    private void loginSubmit() {
        //使登录按钮不可点击
        bt_login.setClickable(false);
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        String url = CompressUrl.Login();
        // Only the MD5 hash of the trimmed password is sent; the plain text never goes into the
        // form.
        String pwd = MD5Util.MD5(text_pass);
        // Besides the phone and hashed password, the form carries the token from CompressUrl, the
        // constant role "2" and the device name.
        RequestBody body = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("mobile", text_phone)
                .add("password", pwd)
                .add("role", "2")
                .add("device", DeviceUtil.getDeviceName())
                .build();

        Request request = new Request.Builder().url(url).post(body).build();

        // The call runs asynchronously, so the callback can arrive after this fragment has left
        // its activity.
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new JSONObjectCallBack() {
            @Override
            public void onSuccess(Headers headers, JSONObject response) {
                // Drops the response when the fragment is no longer attached, since the success
                // path needs the activity.
                if (getActivity() == null) return;
                // optInt yields 0 when "code" is absent or not numeric, so such a response takes
                // the success branch.
                int code = response.optInt("code");
                if (code == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    // If "data" is missing, nothing happens and the user stays on this screen.
                    if (jsonObject != null) {
                        String uid = jsonObject.optString("id");
                        //保存UID在SP中
                        SPUtils.put(YXApplication.getAppContext(), "UID", uid);
                        // Stores the phone that was captured at submit time, not the current field
                        // text.
                        SPUtils.put(YXApplication.getAppContext(), "MOBILE", text_phone);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), StartActivity.class);
                        intent.putExtra("whatfragment", 0);
                        startActivity(intent);
                        // Finishing the host activity keeps Back from returning to the login
                        // screen.
                        getActivity().finish();
                    }

                } else {
                    // optString yields an empty string when "msg" is absent, so the toast may show
                    // nothing.
                    String msg = response.optString("msg");
                    T.showShort(YXApplication.getAppContext(), msg);
                }
            }

            // Network errors show no message here; the only code that restores the button is
            // afterAll.
            @Override
            public void onError(int errorCode, Request request, Exception e) {

            }

            @Override
            protected void afterAll(boolean successful) {
                // Makes the button clickable again, undoing the lock set in loginSubmit.
                bt_login.setClickable(true);
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
