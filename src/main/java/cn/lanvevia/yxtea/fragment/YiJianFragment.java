/*
 * Feedback form: the submit button reads the text box, refuses blank input with a toast, and
 * otherwise posts the token, stored uid and text through the Volley queue. The reply's code field
 * decides the outcome: "0" shows a thanks toast and pops the fragment, anything else shows the
 * server's msg. The back and submit buttons share onClick, which hides the keyboard first.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.NormalPostRequest;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.T;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈：把输入的意见发给服务器
 */
public class YiJianFragment extends YXBaseFragment implements View.OnClickListener {

    private View view;
    private EditText et_yijian;

    /**
     * A public no-argument constructor is needed so the framework can recreate the fragment.
     */
    public YiJianFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_yijian, container, false);
        initTitleBar();
        et_yijian = (EditText) view.findViewById(R.id.et_yijian);
        view.findViewById(R.id.bt_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Runs for every click before the switch, so the keyboard closes even on back.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // When this returns true the click is dropped, for both buttons alike.
        if (NetWorkHelper.breakViewClick(v))
            return;
        switch (v.getId()) {
            case R.id.action_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.bt_commit:
                // Trimmed first, so input made only of spaces counts as empty.
                String info = et_yijian.getText().toString().trim();
                if (TextUtils.isEmpty(info)) {
                    T.showShort(getActivity(), "请输入您的意见");
                } else {
                    commit(info);
                }
                break;
        }
    }

    private void commit(String info) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CompressUrl.getToken());
        map.put("uid", SPUtils.getUid(YXApplication.getAppContext()));
        map.put("info", info);
        YXHelper.VOLLEY_REQUEST_QUEUE.add(new NormalPostRequest(CompressUrl.getFeedbackUrl(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString turns a numeric 0 into "0" as well, and a missing code gives
                        // an empty string, which falls to the failure branch.
                        if ("0".equals(response.optString("code"))) {
                            T.showShort(getActivity(), "提交成功，感谢您的反馈");
                            // Popping happens only on success, so on failure the typed text stays
                            // for another try.
                            getFragmentManager().popBackStack();
                        } else {
                            // The fallback text is used only when the reply has no msg key.
                            T.showShort(getActivity(), response.optString("msg", "提交失败"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley also reports error status codes here, so a server error gets the
                        // same network message.
                        T.showShort(getActivity(), "提交失败，请检查网络");
                    }
                }, map));
    }

    @Override
    public void initTitleBar() {
        // The cast requires action_back to be an ImageView in this layout.
        ImageView action_back = (ImageView) view.findViewById(R.id.action_back);
        action_back.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.action_title)).setText("意见反馈");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
