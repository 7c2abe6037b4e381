/*
 * Shows the user's classrooms in a list fetched from the server when the view is created.
 * onCreateView inflates the layout, sets up the title bar and attaches an adapter with an empty
 * view. It then calls getNetData, which posts the stored uid and token and either fills the
 * adapter from the parsed response or shows the server's message in a toast. A loading dialog
 * opens before the request and is closed only in the callback's afterAll hook. The back button in
 * the title bar pops the fragment off the back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.ClassRoomResponseAdapter;
import cn.lanvevia.yxtea.bean.ClassRoomResponse;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.T;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.List;

/**
 * 我的教室：自己发布的教室列表，行内可删除
 */
public class MyClassRoomFragment extends YXBaseFragment implements View.OnClickListener {

    public static final String TAG = MyClassRoomFragment.class.getSimpleName();
    private View view;
    private ListView listView;
    private ClassRoomResponseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_classroom, container, false);
        // Must come after view is assigned, since initTitleBar looks its views up in it.
        initTitleBar();
        listView = (ListView) view.findViewById(R.id.lv_classroom);
        // The empty view shows whenever the adapter has no rows, so it is visible while loading
        // and stays visible if the first request fails.
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        adapter = new ClassRoomResponseAdapter(getActivity());
        listView.setAdapter(adapter);
        // Each run of onCreateView sends a fresh request.
        getNetData();
        return view;
    }

    private void getNetData() {
        showLoadingDialog("正在加载...");
        RequestBody body = new FormEncodingBuilder()
                .add("uid", SPUtils.getUid(YXApplication.getAppContext()))
                .add("token", CompressUrl.getToken())
                .build();
        Request request = new Request.Builder().post(body).url(CompressUrl.getClassRoomListUrl()).build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<List<ClassRoomResponse>>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<List<ClassRoomResponse>> resp) {
                // On failure the adapter keeps whatever rows it already had.
                if (resp.success()) {
                    adapter.setDataSet(resp.data);
                } else {
                    T.showShort(getActivity(), resp.msg);
                }
            }

            @Override
            public void onError(int code, Request request, Exception e) {
                // The code and exception are not shown; every error gives the same toast, and T
                // falls back to the application context if getActivity() returns null.
                T.showShort(getActivity(), "网络异常，请检查网络");
            }

            @Override
            protected void afterAll(boolean successful) {
                super.afterAll(successful);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, set in initTitleBar.
        if (v.getId() == R.id.action_back) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void initTitleBar() {
        ((TextView) view.findViewById(R.id.action_title)).setText("我的教室");
        view.findViewById(R.id.action_back).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
