/*
 * Shows the screen after registration, offering two choices that both store the phone number under
 * "MOBILE" and log in with the phone number and password hash passed to newInstance. Each choice
 * passes its own value, 1 or 0, to loginSubmit. Any response code other than the four error codes
 * counts as success: it stores the user id, logs in to chat as the phone number plus "2", starts
 * StartActivity with that value and finishes the current activity.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.util.EMChatUtil;
import cn.lanvevia.yxtea.util.L;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessActivity extends YXBaseFragment {
    public static final String TAG = RegisterSuccessActivity.class.getSimpleName();

    private View view;

    private Button bt_wanshan;
    private TextView tv_suibian;
    // 设置基本信息
    private String name;
    private String pwd;
    private ImageView action_back;
    private TextView action_title;

    /**
     * 静态初始化此Fragment的方法，通过传递参数
     */
    public static RegisterSuccessActivity newInstance(String tx_phone, String tx_pass) {
        // Arguments are read back in onCreateView after initView, so name and pwd are filled
        // before any button can be tapped.
        RegisterSuccessActivity fragment = new RegisterSuccessActivity();
        Bundle bundle = new Bundle();
        bundle.putString("name", tx_phone);
        bundle.putString("pwd", tx_pass);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_register_success, container, false);
        initView();
        // These are the only assignments of name and pwd; without arguments both stay null and are
        // posted as they are.
        if (getArguments() != null) {
            name = getArguments().getString("name");
            pwd = getArguments().getString("pwd");
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        initTitleBar();
        bt_wanshan = (Button) view.findViewById(R.id.bt_wanshan);
        tv_suibian = (TextView) view.findViewById(R.id.tv_suibian);
        bt_wanshan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                // When breakRequest returns true, the tap does nothing at all.
                if (!NetWorkHelper.breakRequest()) {
                    SPUtils.put(getActivity(), "MOBILE", name);
                    // This button passes 1 and the other passes 0; the value is forwarded
                    // unchanged as the "whatfragment" extra.
                    loginSubmit(1);
                }
            }
        });
        tv_suibian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 随便逛逛
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                if (!NetWorkHelper.breakRequest()) {
                    SPUtils.put(getActivity(), "MOBILE", name);
                    loginSubmit(0);
                }
            }
        });
    }

    @Override
    public void initTitleBar() {
        action_back = (ImageView) view.findViewById(R.id.action_back);
        // The back button is hidden here.
        action_back.setVisibility(View.GONE);
        action_title = (TextView) view.findViewById(R.id.action_title);
        action_title.setText("注册成功");
    }

    private void loginSubmit(final int whatfragment) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", name);
        // Already an MD5 hash from RegisterFragment, so it is posted without hashing again.
        map.put("password", pwd);
        map.put("role", "2");
        map.put("token", CompressUrl.getToken());
        RequestQueue requestQueue = Volley.newRequestQueue(YXApplication.getAppContext());
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    switch (code) {
                        case 1201:
                            T.showShort(getActivity(), "用户名或密码错误");
                            break;
                        case 1202:
                            T.showShort(getActivity(), "用户已被删除");
                            break;
                        case 1203:
                            T.showShort(getActivity(), "用户已被冻结");
                            break;
                        case 1204:
                            T.showShort(getActivity(), "用户状态异常");
                            break;
                        // Code 0 and any code not listed land here; if "data" or "id" is missing,
                        // a JSONException is thrown, caught below and logged, and nothing else
                        // happens.
                        default:
                            SPUtils.put(getActivity(), "UID", response.getJSONObject("data").getInt("id"));
                            // Reads back the "MOBILE" value that the click handler stored just
                            // before, so this is name with "2" appended.
                            EMChatUtil.login(getActivity(), SPUtils.get(getActivity(), "MOBILE", "") + "2");
                            Intent intent = new Intent(getActivity(), StartActivity.class);
                            intent.putExtra("whatfragment", whatfragment);
                            startActivity(intent);
                            // Finishes the current activity right after starting StartActivity.
                            getActivity().finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    L.i(e + "");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        Request<JSONObject> request = new NormalPostRequest(CompressUrl.Login(), listener, errorListener, map);
        requestQueue.add(request);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
