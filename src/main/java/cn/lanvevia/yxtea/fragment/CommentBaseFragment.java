/*
 * Loads the current user's comment summary with one form POST, fills the counters and three rating
 * tabs, and swaps the list contents when the radio selection changes. initView binds the views,
 * builds the adapter, starts the first load and registers with EventBus, which onDestroy undoes. A
 * RefreshEvent reloads at once while resumed; otherwise it sets needRefresh, and onResume reloads
 * once. The edit buttons and the waiting row replace the activity's content view with another
 * fragment on the back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.CommentResp;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXHelper;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评价：好评、中评、差评三个列表和统计，进入待评价列表，修改自己写过的评价。
 * 收到 RefreshEvent 时重新加载；暂停时推迟到 onResume。
 */
public class CommentBaseFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Also used as the back stack entry name for the pages opened from here.
     */
    public static final String TAG = CommentBaseFragment.class.getSimpleName();

    private TextView tv_rate_best;
    private TextView tv_whole_avg;
    private TextView tv_total;
    private TextView tv_stay_num;
    private RadioGroup rg_comment_level;
    private TextView empty_view;
    private QuickAdapter<CommentResp.Comment> adapter;
    /**
     * Last successful response. It stays null until a load succeeds, and onCheckedChanged returns
     * early while it is null.
     */
    private CommentResp commentResp;
    /**
     * Set by a RefreshEvent that arrives while the fragment is not resumed; onResume clears it and
     * reloads.
     */
    private boolean needRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_base;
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
        tv_rate_best = (TextView) rootView.findViewById(R.id.tv_rate_best);
        tv_whole_avg = (TextView) rootView.findViewById(R.id.tv_whole_avg);
        tv_total = (TextView) rootView.findViewById(R.id.tv_total);
        tv_stay_num = (TextView) rootView.findViewById(R.id.tv_stay_num);
        empty_view = (TextView) rootView.findViewById(R.id.empty_view);
        rootView.findViewById(R.id.vg_waiting).setOnClickListener(this);
        initAdapter();
        ((ListView) rootView.findViewById(R.id.lv_comment)).setAdapter(adapter);
        rg_comment_level = (RadioGroup) rootView.findViewById(R.id.rg_comment_level);
        rg_comment_level.setOnCheckedChangeListener(this);
        getDataFromNet();
        // Registration comes after the first load is queued, so any non-sticky event posted before
        // this point is not received.
        EventBus.getDefault().register(this);
    }

    private void initAdapter() {
        // One listener serves all rows. It reads the clicked row's Comment from the view tag set
        // in convert and opens the editor in place of the whole content view.
        final View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                CommentEditFragment fragment = CommentEditFragment.newInstance((CommentResp.Comment) v.getTag());
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment)
                        .addToBackStack(TAG)
                        .commit();
            }
        };
        adapter = new QuickAdapter<CommentResp.Comment>(mContext, R.layout.item_comment_list) {
            @Override
            protected void convert(BaseAdapterHelper helper, CommentResp.Comment comment) {
                helper.setText(R.id.tv_name, comment.toUserName);
                helper.setText(R.id.tv_for_name, comment.forName);
                helper.setText(R.id.tv_time, comment.time);
                helper.setText(R.id.tv_score, String.format("满意程度%s分  服务态度%s分  守时程度%s分",
                        comment.comOne, comment.comTwo, comment.comThree));
                helper.setText(R.id.tv_info, comment.info);
                // 每条评价只能修改一次，is_com 为 "1" 表示已修改过
                TextView edit = helper.getView(R.id.btn_edit);
                // Rows are recycled, so both branches reset the enabled state, text, tag and
                // listener; dropping either part would let a previous row's button state carry
                // over.
                if ("1".equals(comment.isEdited)) {
                    edit.setEnabled(false);
                    edit.setText("已修改");
                    edit.setOnClickListener(null);
                } else {
                    edit.setEnabled(true);
                    edit.setText("修改评价");
                    edit.setTag(comment);
                    edit.setOnClickListener(editListener);
                }
                // An empty URL becomes null so Picasso shows the placeholder rather than rejecting
                // an empty path. isRoom "1" picks placeholder_jiaoshi, and any other value picks
                // placeholder_kecheng.
                String imgUrl = TextUtils.isEmpty(comment.headImage) ? null : comment.headImage;
                int placeHolder = "1".equals(comment.isRoom) ? R.drawable.placeholder_jiaoshi : R.drawable.placeholder_kecheng;
                ImageView iv = helper.getView(R.id.iv_head);
                Picasso.with(YXApplication.getAppContext()).load(imgUrl).placeholder(placeHolder).into(iv);
            }
        };
    }

    private void getDataFromNet() {
        // The token and the stored user id go as form fields. A response that is not a success
        // shows the server's msg and keeps the old data on screen.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken())
                .add("id", SPUtils.getUid(YXApplication.getAppContext()))
                .build();
        Request request = new Request.Builder()
                .url(CompressUrl.getCommentListUrl())
                .post(requestBody)
                .build();
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new GsonCallBack<DataResp<CommentResp>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<CommentResp> resp) {
                if (resp.success()) {
                    commentResp = resp.data;
                    showData();
                } else {
                    Toast.makeText(mContext, resp.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, Request request, Exception e) {
                // Only a toast is shown; the list and counters keep their previous values.
                Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the counters and tab labels, e.g. bestNum 12 gives the label 好评(12), then refreshes
     * the list for the selected tab.
     */
    private void showData() {
        tv_rate_best.setText("好评率：" + commentResp.rateBest);
        tv_whole_avg.setText("综合评分：" + commentResp.whole_avg);
        tv_total.setText("共" + commentResp.total + "条评价");
        tv_stay_num.setText("待评价(" + commentResp.stayNum + ")");
        ((RadioButton) rg_comment_level.findViewById(R.id.rb_comm_best)).setText("好评(" + commentResp.bestNum + ")");
        ((RadioButton) rg_comment_level.findViewById(R.id.rb_comm_well)).setText("中评(" + commentResp.wellNum + ")");
        ((RadioButton) rg_comment_level.findViewById(R.id.rb_comm_poor)).setText("差评(" + commentResp.poorNum + ")");
        // On the first load nothing is checked (-1), so check() fires onCheckedChanged. On reloads
        // the checked id does not change, so check() would not fire the listener, and the method
        // is called directly instead.
        if (rg_comment_level.getCheckedRadioButtonId() == -1) {
            rg_comment_level.check(R.id.rb_comm_best);
        } else {
            onCheckedChanged(rg_comment_level, rg_comment_level.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab click before data arrives leaves the list unchanged.
        if (commentResp == null || commentResp.comment == null) {
            return;
        }
        List<CommentResp.Comment> list;
        // The default branch covers the best tab and any other id.
        switch (checkedId) {
            case R.id.rb_comm_well:
                list = commentResp.comment.well;
                break;
            case R.id.rb_comm_poor:
                list = commentResp.comment.poor;
                break;
            default:
                list = commentResp.comment.best;
                break;
        }
        // A missing list for the chosen tab is shown as empty: the adapter is cleared and the
        // empty view appears.
        if (list == null) {
            list = new ArrayList<CommentResp.Comment>();
        }
        adapter.replaceAll(list);
        empty_view.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click; only the waiting row opens a page.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (v.getId() == R.id.vg_waiting) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CommentWaitingFragment())
                    .addToBackStack(TAG)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Several events that arrive while paused collapse into this single reload.
        if (needRefresh) {
            needRefresh = false;
            getDataFromNet();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // isReceivable decides whether this event applies to this fragment.
        if (event.isReceivable(this)) {
            if (isResumed()) {
                getDataFromNet();
            } else {
                needRefresh = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here, not when the view goes, so events that arrive while the fragment
        // sits on the back stack still set needRefresh.
        EventBus.getDefault().unregister(this);
    }
}
