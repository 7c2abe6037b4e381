/*
 * Shows a user's two point balances and a pull-to-refresh history list, and opens the points mall
 * as a web page with a signed URL. initView wires the views, calls initEvent, then loads page 0.
 * getDataFromNet posts uid, token and page as JSON with OkHttp and hands a rebuilt DataResp to
 * handler, which updates the balances and either replaces or appends list rows depending on
 * curPage. getSign builds the signature from the token, a random four-digit number, the stored uid
 * and a seconds timestamp. Scroll and header-scroll events from the list are forwarded to a
 * ScrollTabHolder.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.art.ScrollTabHolder;
import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.base.Constants;
import cn.lanvevia.android.comm.refreash.PullToRefreshBase;
import cn.lanvevia.android.comm.refreash.PullToRefreshListView;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.adapter.MallScoreAdapter;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.MallScoreBean;
import cn.lanvevia.yxtea.bean.MallScoreEntity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.util.Base64;
import cn.lanvevia.yxtea.util.MD5Util;

import com.google.gson.Gson;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

public class MallScoreFragment extends BaseFragment implements ScrollTabHolder {

    /**
     * 加载数据消息
     */
    private static final int LOAD_DATA = 1;

    private TextView yixueScoreTxtView;// 一学积分
    private TextView schoolScoreTxtView;// 学校积分

    /**
     * Receives the list's scroll and header-scroll events. initEvent sets it to this fragment,
     * whose own handlers are empty, until setScrollTabHolder is called with another holder.
     */
    protected ScrollTabHolder scrollTabHolder;

    private PullToRefreshListView listView;
    /**
     * 0 means the next non-empty reply replaces the list; after that each non-empty reply appends
     * and increments it.
     */
    private int curPage;

    public MallScoreAdapter adapter;
    private ImageView backBtn;
    private TextView titleTxt;

    Button btn_convert;


    /**
     * 加载数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    DataResp<MallScoreBean> result = (DataResp<MallScoreBean>) msg.obj;
                    if (result.success()) {
                        schoolScoreTxtView.setText(result.data.getSchoolScore());
                        yixueScoreTxtView.setText(result.data.getYixueScore());
                        // A first-page reply clears old rows before adding, so a pull-down refresh
                        // does not duplicate entries. An empty list leaves both the rows and
                        // curPage untouched.
                        if (curPage == 0) {
                            if (result.data.getList() != null && result.data.getList().size() > 0) {
                                adapter.clearItem();
                                initData(result.data.getList());
                                curPage = 1;
                            }
                        } else {
                            if (result.data.getList() != null && result.data.getList().size() > 0) {
                                initData(result.data.getList());
                                curPage++;
                            }
                        }
                    }else{
                        schoolScoreTxtView.setText("0");
                        yixueScoreTxtView.setText("0");
                    }
                    break;
            }
        }
    };

    /**
     * 时间戳
     *
     * @return
     */
    public static String timeStamp() {
        // 获取10位时间戳
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        return t;
    }

    /**
     * 随机数(4位)
     *
     * @return
     */
    public static int getRandom() {
        SecureRandom ne = new SecureRandom();
        // nextInt(9000) yields 0 to 8999, so adding 1000 gives a four-digit value from 1000 to
        // 9999.
        int x = ne.nextInt(9000) + 1000;
        return x;
    }

    /**
     * 签名算法
     */
    public static String getSign() {
        // 按md5(tea_token+number+tea_uid+time) 的顺序排列
        String token = Constants.TOKEN;
        String uid = SPUtils.getUid(YXApplication.applicationContext);
        String rand_num = getRandom() + "";
        String timestamp = timeStamp();
        // The plain text is token, random number, uid and timestamp joined with no separator, and
        // its MD5 comes first in the dash-separated string. With random 4821 and uid 7, the string
        // is md5(token+"4821"+"7"+time) + "-4821-7-" + time, which is then Base64-encoded.
        String mingwen = token + rand_num + uid + timestamp;
        String md5_str = MD5Util.MD5(mingwen) + "-" + rand_num + "-" + uid + "-" + timestamp;
        // Base64编码
        String base64_str = Base64.encode(md5_str.getBytes());
        return base64_str;
    }

    private void initData(List<MallScoreEntity> list) {
        // Null or empty lists are ignored, so the adapter only ever receives rows to append.
        if (list != null && list.size() > 0) {
            adapter.addListData(list);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_scroe;
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return "积分商城";
    }

    @Override
    protected boolean showRightButton() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        // 一学积分
        yixueScoreTxtView = (TextView) rootView.findViewById(R.id.txt_yixue_score);
        // 学校积分
        schoolScoreTxtView = (TextView) rootView.findViewById(R.id.txt_school_score);

        // 历史记录
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        schoolScoreTxtView = (TextView) rootView.findViewById(R.id.txt_school_score);
        yixueScoreTxtView = (TextView) rootView.findViewById(R.id.txt_yixue_score);

        // The adapter starts empty; rows arrive only through handler once a reply comes back.
        adapter = new MallScoreAdapter(getContext());
        listView.setAdapter(adapter);
        // The list is set to pull-down only, which triggers onPullDownToRefresh in initEvent.
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        btn_convert = (Button) rootView.findViewById(R.id.btn_convert);
        // Listeners are wired before the first request, so the refresh and scroll hooks exist
        // before any reply arrives.
        initEvent();
        //接口请求
        getDataFromNet(0);
    }

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        this.scrollTabHolder = scrollTabHolder;
    }

    /**
     * 加载积分记录
     *
     * @param page
     */
    private synchronized void getDataFromNet(int page) {
        CompressUrl.getMallScoreDetailUrl();
        String uid = SPUtils.getUid(YXApplication.applicationContext);
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", CompressUrl.getToken());
        // The page argument is sent as the "perpage" field of the JSON body.
        map.put("perpage", String.valueOf(page));
        String entity = new Gson().toJson(map);
        Request request = new Request.Builder().url(CompressUrl.getMallScoreDetailUrl()).post(RequestBody.create(MediaType.parse("application/json"), entity)).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new GsonCallBack<DataResp<MallScoreBean>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<MallScoreBean> result) {
                // A null result sends no message, so the balances and the list keep their current
                // values.
                if (result != null) {
                    // Repackages the reply with code "0" when data is present and "-1" otherwise.
                    // The message goes to handler, whose messages run on the looper of the thread
                    // that created the fragment, where the views are updated.
                    DataResp<MallScoreBean> dataResp = new DataResp<>();
                    if (result.data != null) {
                        dataResp.data = result.data;
                        dataResp.code = "0";
                    } else {
                        dataResp.code = "-1";
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = LOAD_DATA;
                    msg.obj = dataResp;
                    msg.sendToTarget();
                }
            }

            @Override
            public void onError(int code, Request request, Exception e) {

            }

            @Override
            protected void afterAll(boolean successful) {
                super.afterAll(successful);
                // Stops the pull-to-refresh indicator once the call has finished.
                listView.onRefreshComplete();
            }

        });

    }

    protected void initEvent() {
        setScrollTabHolder(this);
        //积分商城
        btn_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                //签名算法 拼接到h5语言页面的URL后
                String sign = getSign();
                // The signature is appended as the only query parameter of the mall URL.
                String url = CompressUrl.getMallUrl() + "?sign=" + sign;

                Fragment mHelpWebViewFragment = HelpWebViewFragment.newInstance("积分商城", url, true);
                // Added to the back stack under "MallScoreFragment", so Back returns from the web
                // page to this screen.
                getFragmentManager().beginTransaction().replace(android.R.id.content, mHelpWebViewFragment).addToBackStack("MallScoreFragment").commit();
            }
        });
        //  listview
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When NetWorkHelper.breakRequest is true no request is made, and the spinner is
                // stopped at once so it does not hang.
                if (NetWorkHelper.breakRequest()) {
                    listView.onRefreshComplete();
                } else {
                    getDataFromNet(1);
                    // Resetting curPage makes handler treat the reply as a first page, so it
                    // replaces the list instead of appending.
                    curPage = 0;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkHelper.breakRequest()) {
                    listView.onRefreshComplete();
                } else {
                    getDataFromNet(curPage + 1);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollTabHolder != null)
                    scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
            }
        });

        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean isRefreashing, boolean istop, int value) {
                // Header movement is forwarded only while the list is at its top.
                if (scrollTabHolder != null && istop) {
                    scrollTabHolder.onHeaderScroll(isRefreashing, value, 0);
                }
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // With a zero height and row 2 or later already at the top, the current position is kept;
        // otherwise row 2 is placed scrollHeight pixels below the list's top.
        if (scrollHeight == 0 && listView.getRefreshableView().getFirstVisiblePosition() >= 2) {
            return;
        }
        listView.getRefreshableView().setSelectionFromTop(2, scrollHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    @Override
    public void onHeaderScroll(boolean isRefreashing, int value, int pagePosition) {
    }
}
