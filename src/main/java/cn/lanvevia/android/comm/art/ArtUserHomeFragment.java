/*
 * Shows one user's public home page as a fragment under the shared title bar. newInstance stores
 * uid and type in the arguments, and initView copies them to fields, fills in placeholder text and
 * calls getNetData. getNetData posts both values with the token and passes a successful reply's
 * data to showUser, which writes the name, mobile, address and intro and loads the head image.
 * Type "3" switches both the title and the placeholder name to the organization wording; any other
 * type, null included, gets the personal wording.
 */
package cn.lanvevia.android.comm.art;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.base.DataResp;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.T;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

/**
 * 用户主页：显示服务器给出的公开信息（type "3" 为机构）
 */
public class ArtUserHomeFragment extends BaseFragment {

    /**
     * Copied from the arguments in initView and sent as the uid and type form fields; null until
     * initView runs.
     */
    private String uid;
    private String type;

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_mobile;
    private TextView tv_addr;
    private TextView tv_info;

    /**
     * Arguments carry uid and type, rather than a constructor, so they are still present when the
     * system recreates the fragment.
     */
    public static Fragment newInstance(String uid, String type) {
        ArtUserHomeFragment fragment = new ArtUserHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_art_user_home;
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        // Reads the arguments directly because BaseFragment builds the title bar before it calls
        // initView, so the type field is not yet set here.
        return "3".equals(getArguments().getString("type")) ? "机构主页" : "个人主页";
    }

    @Override
    protected boolean showRightButton() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        // 叠加在上一页之上，根布局吃掉点击
        rootView.setClickable(true);
        rootView.setBackgroundResource(R.color.whitesmoke);
        uid = getArguments().getString("uid");
        type = getArguments().getString("type");
        iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_mobile = (TextView) rootView.findViewById(R.id.tv_mobile);
        tv_addr = (TextView) rootView.findViewById(R.id.tv_addr);
        tv_info = (TextView) rootView.findViewById(R.id.tv_info);
        // 服务器答复前先显示调用方给的信息
        ((TextView) rootView.findViewById(R.id.tv_uid)).setText(uid);
        // Until the reply arrives, the name row shows a generic word for the type; showUser
        // replaces it with the real name.
        tv_name.setText("3".equals(type) ? "机构" : "用户");
        getNetData();
    }

    private void getNetData() {
        RequestBody body = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("uid", uid)
                .add("type", type)
                .build();
        Request request = new Request.Builder().post(body).url(CompressUrl.getArtUserHome()).build();
        // The reply's JSON is parsed into DataResp, whose data object maps onto the UserHome
        // fields by name.
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<UserHome>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<UserHome> resp) {
                // A reply whose code is not "0", or that has no data, shows the server's msg as a
                // toast and leaves the placeholders in place.
                if (resp.success() && resp.data != null) {
                    showUser(resp.data);
                } else {
                    T.showShort(mContext, resp.msg);
                }
            }

            @Override
            public void onError(int code, Request request, Exception e) {
                T.showShort(mContext, "网络异常，请检查网络");
            }
        });
    }

    private void showUser(UserHome user) {
        // The reply can arrive after the fragment has been removed; the view update is then
        // skipped.
        if (!isAdded()) {
            return;
        }
        tv_name.setText(user.realname);
        tv_mobile.setText(user.mobile);
        tv_addr.setText(user.addr);
        tv_info.setText(user.info);
        // With no head image address the view keeps whatever the layout gives it; otherwise
        // Picasso shows the logo until the image has loaded.
        if (!TextUtils.isEmpty(user.headimg)) {
            Picasso.with(YXApplication.getAppContext()).load(user.headimg).placeholder(R.drawable.logo).into(iv_head);
        }
    }

    /**
     * 主页信息
     */
    public static class UserHome {
        public String uid;
        public String realname;
        public String headimg;
        public String mobile;
        public String addr;
        public String info;
    }
}
