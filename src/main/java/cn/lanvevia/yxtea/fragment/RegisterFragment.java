/*
 * Registers a new account from a mobile number, an SMS verification code and a password, checking
 * each input on the device before posting it. The get-code button is enabled by a text watcher,
 * and a click rechecks the number and calls sendCode. On success sendCode starts a once-per-second
 * countdown in mHandler that decides when the button and phone field are usable again. The
 * register click copies the inputs into fields before calling registerSubmit, which reuses them
 * for the chat account and for the RegisterSuccessActivity screen it swaps in on success.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.AbstractTextWatcher;
import cn.lanvevia.android.comm.utils.DeviceUtil;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.MD5Util;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends YXBaseFragment implements View.OnClickListener {
    public static final String TAG = RegisterFragment.class.getSimpleName();

    private View view;

    private EditText et_phone;// 手机号码
    private EditText et_password;// 密码
    private EditText et_vcode;//验证码
    private Button iv_get_vcode;//获取验证码
    private Button bt_register;//注册
    private CheckBox cb_check;//阅读协议
    private TextView tx_xieyi;//阅读协议

    /**
     * Copied from the inputs on each register click; registerSubmit and its success branch read
     * these copies rather than the views.
     */
    private String tx_phone;
    private String tx_code;
    private String tx_pass;
    private EditText et_repassword;
    private CompressUrl compressUrl;
    /**
     * Captured in sendCode so the success toast names the number that was actually sent.
     */
    private String phoneNumber;
    private ImageView action_back;
    private TextView action_title;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be assigned before initView, which looks up every child view through it.
        view = inflater.inflate(R.layout.activity_register, container, false);
        initView();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // Runs first because it assigns action_back, which is given its listener further down;
        // reversing the order would throw a NullPointerException.
        initTitleBar();
        compressUrl = new CompressUrl();
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        et_phone.requestFocus();

        // 弹起软键盘
        Timer timer = new Timer();
        // Asks for the keyboard 500 ms after setup; the task runs on the Timer's own background
        // thread, not the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                KeyBoardUtils.openKeyboard(et_phone);//打开软键盘
            }
        }, 500);
        et_vcode = (EditText) view.findViewById(R.id.et_vcode);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_repassword = (EditText) view.findViewById(R.id.et_repassword);
        iv_get_vcode = (Button) view.findViewById(R.id.iv_get_vcode);
        bt_register = (Button) view.findViewById(R.id.bt_register);
        cb_check = (CheckBox) view.findViewById(R.id.cb_check);
        tx_xieyi = (TextView) view.findViewById(R.id.tx_xieyi);
        tx_xieyi.setOnClickListener(this);
        iv_get_vcode.setOnClickListener(this);
        action_back.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        et_phone.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 如果手机号是11位并且符合格式可点击
                if (s.length() == 11 && s.toString().matches("1\\d{10}")) {
                    iv_get_vcode.setEnabled(true);
                } else {
                    iv_get_vcode.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // When this returns true the click is dropped entirely, after the keyboard has already
        // been dismissed.
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.iv_get_vcode:
                // Stays unclickable from here until a bad number, a failed send or the end of the
                // countdown makes it clickable again.
                iv_get_vcode.setClickable(false);
                // Stricter than the watcher: the second character must be in the class
                // [3|4|5|7|8|9], so "13812345678" is accepted while "12812345678" enables the
                // button but is rejected here.
                if (et_phone.getText().toString().trim().matches("[1][3|4|5|7|8|9][0-9]{9}")) {
                    sendCode();
                } else {
                    T.showShort(getActivity(), "请输入正确的号码");
                    iv_get_vcode.setClickable(true);
                }
                break;
            case R.id.tx_xieyi:
                // Replaces the whole content area with the agreement page and pushes it on the
                // back stack, so Back returns to this form with its inputs.
                Fragment mHelpWebViewFragment = HelpWebViewFragment.newInstance
                        ("注册协议", CompressUrl.getDocAgreement(), false);
                getFragmentManager().beginTransaction().replace(android.R.id.content,
                        mHelpWebViewFragment).addToBackStack("RegisterFragment").commit();
                break;
            case R.id.bt_register:
                tx_phone = et_phone.getText().toString().trim();
                tx_code = et_vcode.getText().toString().trim();
                tx_pass = et_password.getText().toString().trim();
                // Accepts 6 to 16 ASCII letters and digits, neither all digits nor all letters:
                // "abc123" passes, while "123456" and "abcdef" fail.
                String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
                String tx_pass2 = et_repassword.getText().toString().trim();
                boolean checked = cb_check.isChecked();
                // Checks run in this order and only the first failure shows a message; the code is
                // only checked for being empty, and the phone number is not rechecked.
                if (tx_code.equals("")) {
                    T.showShort(getActivity(), "请输入正确的验证码");
                } else if (!tx_pass.matches(reg)) {
                    T.showShort(getActivity(), "密码必须是6到16,字母加数字组合");
                } else if (tx_pass.length() < 6 || tx_pass.length() > 16) {
                    T.showShort(getActivity(), "请输入6到16位密码");
                } else if (!tx_pass.equals(tx_pass2)) {
                    T.showShort(getActivity(), "两次输入密码不一致");
                } else if (!checked) {
                    T.showShort(getActivity(), "请认真阅读并同意使用协议后再注册");
                } else {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                    }
                    registerSubmit();
                }
                break;

        }
    }

    /**
     * Posts the form on the app-wide queue in YXHelper; the password is sent as its MD5 hash,
     * never in plain text.
     */
    private void registerSubmit() {
        String url = compressUrl.loadRegist();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", tx_phone);
        map.put("vcode", tx_code);
        map.put("password", MD5Util.MD5(tx_pass));
        map.put("role", "2");
        map.put("token", CompressUrl.getToken());
        map.put("device", DeviceUtil.getDeviceName());
        RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            private Fragment mRegisterSuccessActivity;

            @Override
            public void onResponse(JSONObject response) {
                // A response can arrive after the fragment has detached; every later step needs
                // getActivity, so it stops here.
                if (getActivity() == null) return;
                try {
                    int code = response.getInt("code");
                    switch (code) {
                        case 0://成功
                            // Clears the stored number; RegisterSuccessActivity writes it again
                            // before it logs in.
                            SPUtils.put(getActivity(), "MOBILE", "");
                            // The chat account name is the phone number with "2" appended, e.g.
                            // "13812345678" becomes "138123456782"; RegisterSuccessActivity logs
                            // in to chat with the same suffix.
                            register(tx_phone + "2");
                            // Passes the hash, not the plain password; loginSubmit sends it
                            // unchanged, matching what registerSubmit sent.
                            mRegisterSuccessActivity = RegisterSuccessActivity.newInstance(tx_phone, MD5Util.MD5(tx_pass));
                            FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            beginTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
                                    R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter,
                                    R.anim.fragment_slide_right_exit);
                            // The transaction is begun first but committed only after this
                            // immediate pop, and the replace itself is not added to the back
                            // stack.
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                            beginTransaction.replace(android.R.id.content,
                                    mRegisterSuccessActivity, RegisterSuccessActivity.TAG).commit();
                            break;
                        // Codes not listed here show no message and leave the form as it is.
                        case 1101:
                            T.showShort(getActivity(), "该手机号已注册");
                            break;
                        case 1102:
                            T.showShort(getActivity(), "手机号码不合法");
                            break;
                        case 1103:
                            T.showShort(getActivity(), "注册失败");
                            break;
                        case 1104:
                            T.showShort(getActivity(), "密码不符合规范");
                            break;
                        case 1105:
                            T.showShort(getActivity(), "验证码不正确");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);

        requestQueue.add(request);

    }

    /**
     * Also clears clickable itself, so the button is off even when this is reached without
     * onClick.
     */
    private void sendCode() {
        iv_get_vcode.setClickable(false);
        phoneNumber = et_phone.getText().toString().trim();
        String url = compressUrl.sendVcode();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNumber);
        map.put("role", "2");
        map.put("token", CompressUrl.getToken());
        // Builds a new Volley queue for each call instead of using the shared one that
        // registerSubmit uses.
        RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    switch (code) {
                        case 0:
                            T.showShort(getActivity(), "验证码已发送到手机  " + phoneNumber);
                            // The phone field stays disabled while the countdown runs and is
                            // enabled again only when the count reaches zero.
                            et_phone.setEnabled(false);
                            mHandler.sendEmptyMessage(0);
                            break;
                        case 11101:
                            T.showShort(getActivity(), "手机号码错误");
                            // Each failure code and the error listener make the button clickable
                            // again; an unlisted code leaves it unclickable.
                            iv_get_vcode.setClickable(true);
                            break;
                        case 11102:
                            T.showShort(getActivity(), "手机号码已被注册");
                            iv_get_vcode.setClickable(true);
                            break;
                        case 11103:
                            iv_get_vcode.setClickable(true);
                            T.showShort(getActivity(), "发送失败");
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                iv_get_vcode.setClickable(true);
                T.showShort(getActivity(), "发送失败");
            }
        }, map);
        requestQueue.add(request);
    }

    /**
     * Shared countdown state: handleMessage decrements it and puts it back to 60 when it reaches
     * zero.
     */
    private int time_wait_resend = 60;

    // 重新获取验证码的倒计时
    Handler mHandler = new Handler() {
        // Each message 0 shows the current count, then either decrements it and sends itself again
        // 1000 ms later or, at zero, restores the button. Starting from 60 the label runs 60, 59,
        // … 0 over about 60 seconds; on the zero message the button becomes clickable and its
        // label is reset.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    iv_get_vcode.setText("重新获取(" + time_wait_resend + ")");
                    if (time_wait_resend <= 0) {
                        iv_get_vcode.setClickable(true);
                        et_phone.setEnabled(true);
                        iv_get_vcode.setText("获取验证码");
                        time_wait_resend = 60;
                    } else {
                        time_wait_resend--;
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initTitleBar() {
        // Called from initView before any listeners are attached.
        RelativeLayout reHead = (RelativeLayout) view.findViewById(R.id.rl_head);
        reHead.setBackgroundColor(Color.TRANSPARENT);
        View headLine = view.findViewById(R.id.head_sickline);
        headLine.setVisibility(View.GONE);
        // initView relies on this assignment when it attaches the click listener.
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setTextColor(Color.WHITE);
        action_title.setText("注册");
        action_back.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 注册
     *
     * @param username
     */
    public void register(final String username) {
        // An empty name does nothing. Otherwise createAccountOnServer runs on its own thread, with
        // the name used as both account name and password.
        if (!TextUtils.isEmpty(username)) {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.Is_the_registered));
            pd.show();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // 调用sdk注册方法
                        EMChatManager.getInstance().createAccountOnServer(username, username);
                        // Dialog dismissal and saving the name are posted through YXHelper.HANDLER
                        // instead of running on the worker thread.
                        YXHelper.HANDLER.post(new Runnable() {
                            public void run() {
                                pd.dismiss();
                                // 保存用户名
                                YXApplication.getInstance().setUserName(username);
                            }
                        });
                    } catch (final EaseMobException e) {
                        // On failure only the dialog is dismissed; the user name is not saved, and
                        // registration on the app server has already succeeded.
                        YXHelper.HANDLER.post(new Runnable() {
                            public void run() {
                                pd.dismiss();
                            }
                        });
                    }
                }
            }).start();

        }
    }


}
