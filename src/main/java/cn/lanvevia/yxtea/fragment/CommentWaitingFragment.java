/*
 * Lists the orders still waiting for a review, fetched by posting the token and the stored user
 * id, and opens CommentEditFragment over the whole content area when an item's comment button is
 * tapped. The list reloads from three triggers: the edit screen's finish listener, RefreshEvents
 * arriving on the EventBus, and onResume while a deferred refresh is pending. needRefresh is the
 * state the event handler and onResume share; an event that arrives while the fragment is not
 * resumed sets it instead of loading. On destroy it asks CommentBaseFragment to refresh and then
 * unregisters from the bus.
 */
package cn.lanvevia.yxtea.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomOrder;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.WaitCommentEntity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentWaitingFragment extends BaseFragment {

    /**
     * Used as the back-stack name for the edit screen transaction.
     */
    public static final String TAG = CommentWaitingFragment.class.getSimpleName();


    private QuickAdapter<WaitCommentEntity> adapter;
    private ListView listView;
    /**
     * Set when a refresh event arrives while the fragment is not resumed, so onResume performs the
     * load instead.
     */
    private boolean needRefresh;

    private OkHttpClient okHttpClient = new OkHttpClient();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_daipingjia;
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return "评价";
    }

    @Override
    protected boolean showRightButton() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.pingjia_list);
        initAdapter();
        listView.setAdapter(adapter);
        getDataFromNet();
        EventBus.getDefault().register(this);
    }

    private void initAdapter() {
        // One listener serves every row; the row's entity arrives through the button's view tag
        // instead of a position lookup.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                // convert sets this tag on each bind, so a recycled row's button always carries
                // the entity it currently shows.
                WaitCommentEntity tag = (WaitCommentEntity) v.getTag();
                CommentEditFragment fragment = CommentEditFragment.newInstance(tag);
                // After the edit screen saves, this reloads the list directly, in addition to the
                // RefreshEvent that screen posts.
                fragment.setOnCommentFinishedListener(new CommentEditFragment.OnCommentFinishedListener() {
                    @Override
                    public void finished() {
                        getDataFromNet();
                    }
                });
                // The edit screen replaces the activity's content view and is added to the back
                // stack, so Back, or its own pop after saving, returns to this list.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment)
                        .addToBackStack(TAG)
                        .commit();
            }
        };
        adapter = new QuickAdapter<WaitCommentEntity>(mContext, R.layout.item_daipingjia_list) {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, WaitCommentEntity waitCommentEntity) {
                baseAdapterHelper.setText(R.id.tv_order_sn, waitCommentEntity.goods_name);
                baseAdapterHelper.setText(R.id.tv_time, waitCommentEntity.last_confirm_time);
                baseAdapterHelper.setOnClickListener(R.id.btn_comment, listener);
                baseAdapterHelper.setTag(R.id.btn_comment, waitCommentEntity);
                int placeHolder;
                ImageView imgView = baseAdapterHelper.getView(R.id.iv_head);
                String imgUrl = waitCommentEntity.img;
                // An empty URL becomes null because Picasso rejects an empty path but shows the
                // placeholder for a null one.
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = null;
                }
                // Class goods show the seller's name with the classroom placeholder; all other
                // goods show the buyer's name with the course placeholder.
                if (ClassRoomOrder.GOODS_TYPE_CLASS.equals(waitCommentEntity.goods_type)) {
                    placeHolder = R.drawable.placeholder_jiaoshi;
                    baseAdapterHelper.setText(R.id.tv_name, waitCommentEntity.seller);
                } else {
                    placeHolder = R.drawable.placeholder_kecheng;
                    baseAdapterHelper.setText(R.id.tv_name, waitCommentEntity.buyer);
                }
                Picasso.with(YXApplication.getAppContext()).load(imgUrl).placeholder(placeHolder).into(imgView);
            }
        };
    }

    private void getDataFromNet() {
        String uid = SPUtils.getUid(YXApplication.getAppContext());
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("id", uid)
                .build();
        final Request request = new Request.Builder()
                .url(CompressUrl.getCommentPeddingUrl())
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new GsonCallBack<DataResp<List<WaitCommentEntity>>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<List<WaitCommentEntity>> listDataResp) {
                if (listDataResp.success()) {
                    // The whole list is replaced with the server's data on each load, not
                    // appended.
                    adapter.replaceAll(listDataResp.data);
                } else {
                    Toast.makeText(mContext, listDataResp.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, Request request, Exception e) {
                Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is only read here and is cleared only when a later event arrives while the
        // fragment is resumed.
        if (needRefresh) {
            getDataFromNet();
        }
    }

    /**
     * The EventBus calls this on the main thread; only events that isReceivable accepts for this
     * fragment trigger a load.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event.isReceivable(this)) {
            if (isResumed()) {
                getDataFromNet();
                needRefresh = false;
            } else {
                needRefresh = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(RefreshEvent.newInstance(CommentBaseFragment.class));
        EventBus.getDefault().unregister(this);
    }
}
