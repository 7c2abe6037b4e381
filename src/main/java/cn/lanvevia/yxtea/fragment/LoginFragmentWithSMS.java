/*
 * Runs an SMS-code login screen, with initView wiring the views found in the root it receives. A
 * text watcher enables the send-code button only for an 11-digit number starting with 1. A
 * successful send locks the phone field and starts a Handler countdown that relabels the button
 * once a second, then restores both controls. Login posts the phone, the code and type "2" to the
 * same URL the password screen uses, and on success saves the returned id and the phone, then
 * launches StartActivity. Two links push the password-login or register fragment onto the back
 * stack under TAG.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ikidou.okcallback.JSONObjectCallBack;
import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.DeviceUtil;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

/**
 * 输入手机号码
 */

public class LoginFragmentWithSMS extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the back stack entry name for both fragment swaps, so Back returns to this screen.
     */
    public static final String TAG = LoginFragmentWithSMS.class.getSimpleName();

    private EditText phoneNumberEdittext, smsCodeEdittext;
    private TextView loginWithPasswordTextView, registerTextView;
    private Button sendSMSCodeButton, loginButton;

    @Override
    protected void initView(View rootView) {

        phoneNumberEdittext = (EditText) rootView.findViewById(R.id.et_phone);
        sendSMSCodeButton = (Button) rootView.findViewById(R.id.bt_send_code);
        smsCodeEdittext = (EditText) rootView.findViewById(R.id.et_code);

        loginWithPasswordTextView = (TextView) rootView.findViewById(R.id.tv_password_login);
        registerTextView = (TextView) rootView.findViewById(R.id.tv_register);
        loginButton = (Button) rootView.findViewById(R.id.login_btn);

        loginWithPasswordTextView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        sendSMSCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Runs after every edit, so the send button follows the phone field's current contents.
        phoneNumberEdittext.addTextChangedListener(new AbstractTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text must be 1 followed by ten digits. "13800001111" enables the
                // button, while "23800001111" or a 10-digit number disables it.
                if (s.length() == 11 && s.toString().matches("1\\d{10}")) {
                    sendSMSCodeButton.setEnabled(true);
                } else {
                    sendSMSCodeButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());

        if (NetWorkHelper.breakViewClick(v))
            return;

        switch (v.getId()) {
            case R.id.bt_send_code:
                sendSMSCode();
                break;

            case R.id.tv_password_login:
                loginWithPassword();
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.login_btn:
                login();
                break;
        }
    }

    private void sendSMSCode() {
        // Blocks repeat taps while the request is pending. Each failure path makes the button
        // clickable again, but success leaves it locked until the countdown ends.
        sendSMSCodeButton.setClickable(false);
        final String phoneNumber = phoneNumberEdittext.getText().toString();
        // The format is checked again here, independent of the watcher that enables the button.
        if (!phoneNumber.matches("1\\d{10}")) {
            Toast.makeText(YXApplication.getAppContext(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
            sendSMSCodeButton.setClickable(true);
            return;
        }
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("mobile", phoneNumber)
                .add("role", "2")
                .build();

        Request request = new Request.Builder().url(CompressUrl.SEND_CODE_SMS_LOGIN).post(requestBody).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new JSONObjectCallBack() {

            public void onSuccess(Headers headers, JSONObject jsonObject) {

                // UI changes on success or server failure happen only while the fragment is still
                // attached.
                final Activity activity = getActivity();
                if (activity != null) {
                    // optString turns a numeric 0 into "0", so both a string and a numeric zero
                    // code count as success.
                    if ("0".equals(jsonObject.optString("code"))) {
                        phoneNumberEdittext.setEnabled(false);
                        // The first tick labels the button with the full count and schedules the
                        // next tick.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(YXApplication.getAppContext(), jsonObject.optString("msg", "验证码发送失败"), Toast.LENGTH_SHORT).show();
                        time_wait_resend = 0;
                        sendSMSCodeButton.setClickable(true);
                    }
                }
            }

            public void onError(int errorCode, Request request, Exception e) {
                Toast.makeText(YXApplication.getAppContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                time_wait_resend = 0;
                sendSMSCodeButton.setClickable(true);
            }
        });
    }

    /**
     * Replaces the screen with a RegisterFragment tagged RegisterFragment.TAG; Back pops back
     * here.
     */
    private void register() {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new RegisterFragment(), RegisterFragment.TAG)
                .addToBackStack(TAG).commit();
    }

    /**
     * LoginFragmentWithPassword's SMS-login link pops this entry, returning to this screen.
     */
    private void loginWithPassword() {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LoginFragmentWithPassword(), LoginFragmentWithPassword.TAG)
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * The phone must match the same 11-digit pattern, and the code must be non-empty; the code is
     * neither trimmed nor checked further.
     */
    private void login() {
        final String phoneNumber = phoneNumberEdittext.getText().toString();
        if (!phoneNumber.matches("1\\d{10}")) {
            Toast.makeText(YXApplication.getAppContext(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        final String smsCode = smsCodeEdittext.getText().toString();
        if (smsCode.isEmpty()) {
            Toast.makeText(YXApplication.getAppContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike the password form, this one sends type "2" and the SMS code as vcode, with no
        // password field.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("mobile", phoneNumber)
                .add("role", "2")
                .add("device", DeviceUtil.getDeviceName())
                .add("type", "2")
                .add("vcode", smsCode)
                .build();

        Request request = new Request.Builder().url(CompressUrl.Login()).post(requestBody).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new JSONObjectCallBack() {
            @Override
            public void onSuccess(Headers headers, JSONObject response) {
                // The preferences are written through the application context even if the fragment
                // has detached; only the activity launch is guarded.
                if ("0".equals(response.optString("code"))) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject != null) {
                        String uid = jsonObject.optString("id");
                        //保存UID在SP中
                        SPUtils.put(YXApplication.getAppContext(), "UID", uid);
                        SPUtils.put(YXApplication.getAppContext(), "MOBILE", phoneNumber);
                        final Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, StartActivity.class);
                            intent.putExtra("whatfragment", 0);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                } else {
                    // Falls back to a generic failure text when the response has no "msg".
                    Toast.makeText(YXApplication.getAppContext(), response.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                }
            }

            // Network errors are ignored and nothing is shown to the user.
            @Override
            public void onError(int errorCode, Request request, Exception e) {
            }
        });
    }

    /**
     * Supplies the layout for BaseFragment to inflate for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_verify_login;
    }

    /**
     * This and the next two overrides give BaseFragment no action bar, no title and no right
     * button.
     */
    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    protected boolean showRightButton() {
        return false;
    }

    /**
     * Countdown in seconds. It is reset to 60 when a countdown finishes and set to 0 on send
     * failures.
     */
    private int time_wait_resend = 60;
    /**
     * A Handler built with no looper argument uses the looper of the thread creating the fragment,
     * and its messages run there, where they touch the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Starting from 60, the labels run from (60) down to (0), one per second. The
                    // (0) tick then restores the controls, so a countdown spans about 60 seconds.
                    sendSMSCodeButton.setText("重新获取(" + time_wait_resend + ")");
                    if (time_wait_resend > 0) {
                        time_wait_resend--;
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        sendSMSCodeButton.setClickable(true);
                        phoneNumberEdittext.setEnabled(true);
                        sendSMSCodeButton.setText("获取验证码");
                        // Refills the counter so the next successful send counts down from 60
                        // again.
                        time_wait_resend = 60;
                    }
                    break;
            }
        }
    };
}
