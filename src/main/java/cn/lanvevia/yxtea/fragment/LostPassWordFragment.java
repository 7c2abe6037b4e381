/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password. Clicks go through onClick, which reads and validates the
 * inputs into the phoneNum, code and password fields before sendCode or submit posts them with
 * Volley. sendCode disables its button. On a reply it either re-enables the button or starts a
 * once-per-second countdown, run by mHandler, that re-enables it when the count runs out. A
 * successful submit logs the user out, clears the stored identity and replaces the screen with the
 * SMS login fragment.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.event.CloseActivityEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 忘记密码
 * 
 */
public class LostPassWordFragment extends YXBaseFragment implements View.OnClickListener {

    public static final String TAG = LostPassWordFragment.class.getSimpleName();
    /**
     * Set from the phone field on each click and read later by sendCode's success toast and by
     * submit's request body.
     */
    private String phoneNum;
    /**
     * Captured only on the submit click; submit reads them after validation has passed.
     */
    private String code, password;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_password;
    private Button send_code;
    private Button re_password;
    private View view;
    private ImageView action_back;
    private TextView action_title;
    private CompressUrl compressUrl;
    /**
     * Seconds left before the code button is re-enabled; mHandler counts it down and puts it back
     * to 60 when it reaches zero.
     */
    private int time_wait_resend = 60;// 定义重获时间

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_retrieve_password, container, false);
        // initTitleBar must run first, because initView attaches a click listener to action_back,
        // which only initTitleBar assigns.
        initTitleBar();
        initView();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        compressUrl = new CompressUrl();
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        // Prefills the last stored mobile number, defaulting to an empty string; concatenating
        // with "" turns whatever SPUtils returns into a String.
        et_phone.setText(SPUtils.get(YXApplication.getAppContext(), "MOBILE", "") + "");
        et_code = (EditText) view.findViewById(R.id.et_code);
        et_password = (EditText) view.findViewById(R.id.et_password);
        send_code = (Button) view.findViewById(R.id.bt_send_code);
        re_password = (Button) view.findViewById(R.id.re_password);

        action_back.setOnClickListener(this);
        send_code.setOnClickListener(this);
        re_password.setOnClickListener(this);


    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Countdown driver for message 0. Each message shows the current count, then either decrements
     * and re-posts itself one second later or, once the count is 0, restores the button. Starting
     * from 60, the label runs from 60 down to 0, so the button stays disabled for about 60
     * seconds.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    send_code.setText("重新获取(" + time_wait_resend + ")");
                    if (time_wait_resend > 0) {
                        time_wait_resend--;
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        send_code.setEnabled(true);
                        send_code.setText("获取验证码");
                        // Resets the counter so the next code request starts a fresh 60-second
                        // wait.
                        time_wait_resend = 60;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View arg0) {
        // Hides the keyboard before dispatching, for every button.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // Clicks are dropped entirely when NetWorkHelper.breakViewClick returns true.
        if (!NetWorkHelper.breakViewClick(arg0)) {
            switch (arg0.getId()) {
                case R.id.action_back:// 返回
                    FragmentManager fm = getFragmentManager();
                    // With nothing on the back stack, this fragment is the activity's only screen,
                    // so the whole activity is closed instead of popping.
                    if (fm.getBackStackEntryCount() == 0)
                        getActivity().finish();
                    else
                        getFragmentManager().popBackStack();
                    break;
                case R.id.bt_send_code:// 发送验证码
                    phoneNum = et_phone.getText().toString().trim();
                    // Accepts only an 11-character string made of a 1, one character from the
                    // bracketed set, and nine digits; anything else stops before any request.
                    if (!phoneNum.matches("[1][3|4|5|7|8|9][0-9]{9}")) {
                        T.showShort(getActivity(), "请输入正确的号码");
                    } else {
                        sendCode();
                    }
                    break;
                case R.id.re_password:// 提交
                    // Requires 6 to 16 letters or digits that are neither all digits nor all
                    // letters: "abc123" passes, while "123456" and "abcdef" fail.
                    String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
                    phoneNum = et_phone.getText().toString().trim();
                    code = et_code.getText().toString().trim();
                    password = et_password.getText().toString().trim();
                    // Checks run in order (phone, code, password), and the first failure shows a
                    // toast and returns without submitting.
                    if (!phoneNum.matches("[1][3|4|5|7|8|9][0-9]{9}")) {
                        T.showShort(getActivity(), "请输入正确的号码");
                        return;
                    }
                    if (code.equals("")) {
                        T.showShort(getActivity(), "请输入正确的验证码");
                        return;
                    }
                    if (!password.matches(reg)) {
                        T.showShort(getActivity(), "密码必须是6到18,字母加数字组合");
                        return;
                    }
                    if (password.length() < 6 || password.length() > 18) {
                        T.showShort(getActivity(), "请输入6到18位密码");
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                    }
                    // Reached only after every check has passed, so submit can rely on phoneNum,
                    // code and password being set.
                    submit();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 提交新密码
     */
    private void submit() {
        String url = compressUrl.lostPassWord();
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        map.put("vcode", code);
        map.put("role", "2");
        // The password is sent as an MD5 hash, never as the typed text.
        map.put("password", MD5Util.MD5(password));
        map.put("token", CompressUrl.getToken());
        RequestQueue requestQueue = YXHelper.VOLLEY_REQUEST_QUEUE;
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mHandler.sendEmptyMessage(0);
                int code;

                try {
                    // A reply without an integer "code" field throws JSONException, which is only
                    // printed, so the user sees no message.
                    code = response.getInt("code");

                    switch (code) {
                        case 0: {
                            // Success closes StartActivity through the event bus, tells the user
                            // to log in again, and resets the session. Unlisted codes fall to
                            // default and show nothing.
                            EventBus.getDefault().post(CloseActivityEvent.newInstance(StartActivity.class));
                            T.showShort(getActivity(), "密码修改成功,请重新登录  ");
                            exitAndRelogin();
                        }
                        break;
                        case 11301:
                            T.showShort(getActivity(), "验证码错误");
                            break;
                        case 11302:
                            T.showShort(getActivity(), "服务器更新数据失败");
                            break;
                        case 11333:
                            T.showShort(getActivity(), "手机号尚未注册");
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

            }
        }, map);
        requestQueue.add(request);
    }

    // 退出重登录
    private void exitAndRelogin() {
        //聊天退出
        EMChatManager.getInstance().logout();
        // Removing MOBILE and UID clears the stored identity, so later screens see the user as
        // logged out.
        SPUtils.remove(YXApplication.getAppContext(), "MOBILE");
        SPUtils.remove(YXApplication.getAppContext(), "UID");

        FragmentManager fragmentManager = getFragmentManager();
        // Popping with a null name and INCLUSIVE empties the entire back stack, so Back cannot
        // return to the reset screen after the login fragment takes over.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(android.R.id.content,
                new LoginFragmentWithSMS(), LoginFragmentWithSMS.TAG).commit();
        EventBus.getDefault().post(CloseActivityEvent.newInstance(StartActivity.class));
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Disabled before the request so repeated taps cannot send several codes while one is in
        // flight; each failure path below re-enables it.
        send_code.setEnabled(false);
        phoneNum = et_phone.getText().toString().trim();
        String url = compressUrl.lPW_sendcode();
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        map.put("role", "2");
        map.put("token", CompressUrl.getToken());
        RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int code;
                try {
                    code = response.getInt("code");
                    switch (code) {
                        case 11101:
                            T.showShort(getActivity(), "手机号码错误");
                            send_code.setEnabled(true);
                            break;
                        case 11102:
                            T.showShort(getActivity(), "发送失败");
                            send_code.setEnabled(true);
                            break;
                        case 11333:
                            T.showShort(getActivity(), "手机号不存在");
                            send_code.setEnabled(true);
                            break;
                        default:
                            // Any code not listed, including a success, counts as sent and starts
                            // the countdown, which keeps the button disabled until it finishes.
                            T.showShort(getActivity(), "验证码已发送到手机  " + phoneNum);
                            mHandler.sendEmptyMessage(0);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network or HTTP failure the button is re-enabled at once, with no
                // countdown.
                T.showShort(getActivity(), "发送失败");
                send_code.setEnabled(true);
            }
        }, map);
        requestQueue.add(request);
    }

    @Override
    public void initTitleBar() {
        RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
        // Makes the shared header transparent with a white title and hides the divider view, so
        // the header sits over this layout's background.
        rl_head.setBackgroundColor(Color.TRANSPARENT);
        view.findViewById(R.id.head_sickline).setVisibility(View.GONE);
        action_back = (ImageView) view.findViewById(R.id.action_back);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setTextColor(Color.WHITE);
        action_title.setText("找回密码");
    }
}
