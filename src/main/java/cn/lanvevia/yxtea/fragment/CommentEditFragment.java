/*
 * Builds the screen where a user writes a new review or edits an old one: an overall grade from a
 * radio group, three star ratings and free text. Each public factory turns its source (an existing
 * comment, a pending-review item, or one of two order types) into a serializable CommentEditEntity
 * kept in the fragment arguments. onCreate reads that entity back, and initView binds the views,
 * attaches listeners, then fills the form from it. The entity's isUpdate flag decides whether the
 * commit button posts to the update endpoint with the comment id or to the add endpoint with
 * target, goods and order ids. After a save the server accepts, it calls the optional finish
 * listener, pops itself if still attached, and posts refresh events for the waiting and base
 * comment lists.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ikidou.okcallback.JSONObjectCallBack;
import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomOrder;
import cn.lanvevia.yxtea.bean.CommentResp;
import cn.lanvevia.yxtea.bean.Order;
import cn.lanvevia.yxtea.bean.WaitCommentEntity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentEditFragment extends BaseFragment {

    private ImageView headImageView;
    private TextView nameTextView;
    private TextView orderSnTextView;
    private TextView timeTextView;
    private RadioGroup rg_comment_type;
    /**
     * Holds "1", "2" or "3" and is written only by the radio group listener; initData checks a
     * button on first bind, which sets this through that listener.
     */
    private String commentType;
    private TextView comm1LabelTextView;
    private TextView comm2LabelTextView;
    private TextView comm3LabelTextView;
    private RatingBar comm1RatingBar;
    private RatingBar comm2RatingBar;
    private RatingBar comm3RatingBar;
    private TextView comm1RatingTextView;
    private TextView comm2RatingTextView;
    private TextView comm3RatingTextView;
    private EditText commentEditText;
    private Button commitButton;

    /**
     * Each fragment instance sends its save request through its own client.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Read from the arguments in onCreate; initData and the commit handler dereference it
     * directly, so the fragment must be created through one of the newInstance factories.
     */
    private CommentEditEntity commentEditEntity;

    private OnCommentFinishedListener onCommentFinishedListener;

    public static CommentEditFragment newInstance(CommentResp.Comment comment) {
        CommentEditEntity commentEditEntity = new CommentEditEntity(comment);
        return newInstance(commentEditEntity);
    }

    public static CommentEditFragment newInstance(WaitCommentEntity waitCommentEntity) {
        CommentEditEntity commentEditEntity = new CommentEditEntity(waitCommentEntity);
        return newInstance(commentEditEntity);
    }

    public static CommentEditFragment newInstance(Order order, boolean isBuyer) {
        CommentEditEntity commentEditEntity = new CommentEditEntity(order, isBuyer);
        return newInstance(commentEditEntity);
    }

    public static CommentEditFragment newInstance(ClassRoomOrder order, boolean isBuyer) {
        CommentEditEntity commentEditEntity = new CommentEditEntity(order, isBuyer);
        return newInstance(commentEditEntity);
    }

    /**
     * The argument key is the entity's simple class name, the same key onCreate uses to read it
     * back.
     */
    private static CommentEditFragment newInstance(CommentEditEntity commentEditEntity) {
        Bundle args = new Bundle();
        args.putSerializable(CommentEditEntity.class.getSimpleName(), commentEditEntity);
        CommentEditFragment fragment = new CommentEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            commentEditEntity = (CommentEditEntity) args.getSerializable(CommentEditEntity.class.getSimpleName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_pingjia;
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
        headImageView = (ImageView) rootView.findViewById(R.id.iv_head);
        nameTextView = (TextView) rootView.findViewById(R.id.tv_name);
        orderSnTextView = (TextView) rootView.findViewById(R.id.tv_order_sn);
        timeTextView = (TextView) rootView.findViewById(R.id.tv_time);
        rg_comment_type = (RadioGroup) rootView.findViewById(R.id.rg_comment_type);
        comm1LabelTextView = (TextView) rootView.findViewById(R.id.tv_comm1_lable);
        comm2LabelTextView = (TextView) rootView.findViewById(R.id.tv_comm2_lable);
        comm3LabelTextView = (TextView) rootView.findViewById(R.id.tv_comm3_lable);
        comm1RatingTextView = (TextView) rootView.findViewById(R.id.tv_comm1_rating);
        comm2RatingTextView = (TextView) rootView.findViewById(R.id.tv_comm2_rating);
        comm3RatingTextView = (TextView) rootView.findViewById(R.id.tv_comm3_rating);
        comm1RatingBar = (RatingBar) rootView.findViewById(R.id.ratingbar_comm1);
        comm2RatingBar = (RatingBar) rootView.findViewById(R.id.ratingbar_comm2);
        comm3RatingBar = (RatingBar) rootView.findViewById(R.id.ratingbar_comm3);
        commentEditText = (EditText) rootView.findViewById(R.id.et_pingjia);
        commitButton = (Button) rootView.findViewById(R.id.bt_save);
        // initEvent must run before initData: the ratings set and the radio button checked in
        // initData then fire the listeners, which fill the score labels and set commentType.
        initEvent();
        initData();
    }

    /**
     * Optional; it is null-checked before use and runs only after a successful save.
     */
    public void setOnCommentFinishedListener(OnCommentFinishedListener onCommentFinishedListener) {
        this.onCommentFinishedListener = onCommentFinishedListener;
    }

    private void initEvent() {
        // One listener is shared by all three bars and finds the matching score label by the bar's
        // view id.
        RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings below one are pushed back to one. The setRating call re-enters this
                // listener with 1, which takes the else branch and writes the label, so dragging
                // to 0 ends with 1 star and "1分".
                if (rating < 1) {
                    ratingBar.setRating(1);
                } else {
                    TextView target = null;
                    switch (ratingBar.getId()) {
                        case R.id.ratingbar_comm1:
                            target = comm1RatingTextView;
                            break;
                        case R.id.ratingbar_comm2:
                            target = comm2RatingTextView;
                            break;
                        case R.id.ratingbar_comm3:
                            target = comm3RatingTextView;
                            break;
                    }
                    if (target != null) {
                        // The cast truncates, so a rating of 3.5 shows as "3分".
                        target.setText(String.format("%s分", (int) rating));
                    }
                }
            }
        };
        comm1RatingBar.setOnRatingBarChangeListener(onRatingBarChangeListener);
        comm2RatingBar.setOnRatingBarChangeListener(onRatingBarChangeListener);
        comm3RatingBar.setOnRatingBarChangeListener(onRatingBarChangeListener);

        rg_comment_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids outside the three buttons leave commentType unchanged.
                switch (checkedId) {
                    case R.id.rb_comm_best:
                        commentType = "1";
                        break;
                    case R.id.rb_comm_well:
                        commentType = "2";
                        break;
                    case R.id.rb_comm_poor:
                        commentType = "3";
                        break;
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {

            // Lives in the anonymous listener, so it is one flag per commit button; it is set just
            // before the request is queued and cleared in afterAll.
            private boolean inProgress = false;

            @Override
            public void onClick(View v) {
                // The keyboard is dismissed on every tap, even when the tap is then ignored.
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                if (NetWorkHelper.breakRequest() || inProgress) {
                    return;
                }
                String comment = commentEditText.getText().toString();
                // Empty text stops the submit with a prompt and sends nothing, so inProgress stays
                // false.
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(mContext, "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    String uid = SPUtils.getUid(YXApplication.getAppContext());
                    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                    formEncodingBuilder.add("token", CompressUrl.getToken());
                    // Ratings are sent as truncated whole numbers, so 4.5 stars is sent as "4";
                    // the grade goes as the "1"/"2"/"3" code in commentType.
                    formEncodingBuilder.add("all_com", commentType)
                            .add("com_one", String.valueOf((int) comm1RatingBar.getRating()))
                            .add("com_two", String.valueOf((int) comm2RatingBar.getRating()))
                            .add("com_three", String.valueOf((int) comm3RatingBar.getRating()))
                            .add("info", comment);
                    String url;
                    // Update mode sends the user's uid and the stored comment id; add mode sends
                    // the user as from_id plus the counterpart, comment kind, goods and order ids
                    // collected by the entity constructor.
                    if (commentEditEntity.isUpdate) {
                        url = CompressUrl.getCommentUpdateUrl();
                        formEncodingBuilder.add("uid", uid);
                        formEncodingBuilder.add("id", commentEditEntity.comment_id);
                    } else {
                        url = CompressUrl.getCommentAddUrl();
                        formEncodingBuilder.add("from_id", uid);
                        formEncodingBuilder.add("to_id", commentEditEntity.to_id);
                        formEncodingBuilder.add("com_type", commentEditEntity.com_type);
                        formEncodingBuilder.add("pid", commentEditEntity.goods_id);
                        formEncodingBuilder.add("orders_id", commentEditEntity.order_id);
                    }
                    Request request = new Request.Builder().post(formEncodingBuilder.build())
                            .url(url).build();
                    // blocks repeated submits until the request finishes
                    inProgress = true;
                    okHttpClient.newCall(request).enqueue(new JSONObjectCallBack() {
                        @Override
                        public void onSuccess(Headers headers, JSONObject jsonObject) {
                            // The server marks success with code "0"; any other code shows the
                            // server's msg and leaves this screen open.
                            if ("0".equals(jsonObject.optString("code"))) {
                                Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                                if (onCommentFinishedListener != null) {
                                    onCommentFinishedListener.finished();
                                }
                                // The user may have left this screen while the save was pending;
                                // then there is nothing to pop, but the lists still reload.
                                if (isAdded()) {
                                    getFragmentManager().popBackStack();
                                }
                                // Both list screens are asked to reload; CommentWaitingFragment
                                // reloads at once if resumed, or on its next resume otherwise.
                                EventBus.getDefault().post(RefreshEvent.newInstance(CommentWaitingFragment.class));
                                EventBus.getDefault().post(RefreshEvent.newInstance(CommentBaseFragment.class));
                            } else {
                                Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(int errorCode, Request request, Exception e) {
                            Toast.makeText(mContext, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void afterAll(boolean successful) {
                            // Clearing the flag here lets the button send again once the call has
                            // ended.
                            inProgress = false;
                        }
                    });
                }
            }
        });
    }

    private void initData() {
        nameTextView.setText(commentEditEntity.nickName);
        orderSnTextView.setText(commentEditEntity.goods_name);
        timeTextView.setText(commentEditEntity.time);
        String imgUrl = commentEditEntity.img;
        // An empty URL becomes null because Picasso rejects an empty path but shows the
        // placeholder for a null one.
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = null;
        }
        int placeHolder;
        // Class goods get the classroom placeholder; every other goods type, including null, gets
        // the course placeholder.
        if (ClassRoomOrder.GOODS_TYPE_CLASS.equals(commentEditEntity.goods_type)) {
            placeHolder = R.drawable.placeholder_jiaoshi;
        } else {
            placeHolder = R.drawable.placeholder_kecheng;
        }
        Picasso.with(YXApplication.getAppContext()).load(imgUrl).
                placeholder(placeHolder)
                .into(headImageView);

        // Edit mode restores the saved grade and scores; a grade other than "1", "2" or "3" leaves
        // no button checked and commentType unset.
        if (commentEditEntity.isUpdate) {
            if ("1".equals(commentEditEntity.all_comm)) {
                rg_comment_type.check(R.id.rb_comm_best);
            } else if ("2".equals(commentEditEntity.all_comm)) {
                rg_comment_type.check(R.id.rb_comm_well);
            } else if ("3".equals(commentEditEntity.all_comm)) {
                rg_comment_type.check(R.id.rb_comm_poor);
            }
            // Float.parseFloat throws on a null or non-numeric score, so an edited comment needs
            // numeric com_one, com_two and com_three.
            comm1RatingBar.setRating(Float.parseFloat(commentEditEntity.com_one));
            comm2RatingBar.setRating(Float.parseFloat(commentEditEntity.com_two));
            comm3RatingBar.setRating(Float.parseFloat(commentEditEntity.com_three));
            commentEditText.setText(commentEditEntity.info);
        } else {
            // New reviews start at the best grade, and the check makes the listener set
            // commentType to "1".
            rg_comment_type.check(R.id.rb_comm_best);
        }
    }

    /**
     * Called after a save succeeds and before this fragment pops itself, so a caller can reload
     * its data.
     */
    public interface OnCommentFinishedListener {
        void finished();
    }

    /**
     * Carries the fields both modes need; isUpdate selects which group the commit handler sends,
     * and Serializable lets it travel in the argument Bundle.
     */
    public static class CommentEditEntity implements Serializable {
        public boolean isUpdate;
        public String nickName;
        public String to_id;
        public String order_id;
        public String goods_id;
        public String goods_type;
        public String goods_name;
        public String time;
        public String img;
        public String all_comm;
        public String com_type;
        public String comment_id;
        public String com_one;
        public String com_two;
        public String com_three;
        public String info;

        /**
         * Built from an existing comment, so the form opens in update mode. isRoom "1" maps to
         * class goods and any other value to group goods. to_id, order_id, goods_id and com_type
         * stay null because the update request does not send them.
         */
        public CommentEditEntity(CommentResp.Comment comment) {
            isUpdate = true;
            nickName = comment.toUserName;
            comment_id = comment.id;
            goods_type = "1".equals(comment.isRoom) ? ClassRoomOrder.GOODS_TYPE_CLASS : ClassRoomOrder.GOODS_TYPE_GROUP;
            goods_name = comment.forName;
            time = comment.time;
            img = comment.headImage;
            all_comm = comment.overAll;
            com_one = comment.comOne;
            com_two = comment.comTwo;
            com_three = comment.comThree;
            info = comment.info;
        }

        public CommentEditEntity(WaitCommentEntity waitCommentEntity) {
            isUpdate = false;
            // A null seller means the review goes to the buyer; otherwise it goes to the seller.
            if (waitCommentEntity.seller == null) {
                nickName = waitCommentEntity.buyer;
                to_id = waitCommentEntity.buyer_uid;
            } else {
                nickName = waitCommentEntity.seller;
                to_id = waitCommentEntity.seller_uid;
            }
            order_id = waitCommentEntity.id;
            goods_id = waitCommentEntity.goods_id;
            goods_type = waitCommentEntity.goods_type;
            goods_name = waitCommentEntity.goods_name;
            time = waitCommentEntity.last_confirm_time;
            img = waitCommentEntity.img;
            // all_comm is read only in update mode, so this default does not change the form in
            // add mode.
            all_comm = "1";
            com_type = waitCommentEntity.com_type;
        }

        public CommentEditEntity(Order order, boolean isBuyer) {
            isUpdate = false;
            // A buyer reviews the seller and a seller reviews the buyer, so to_id always names the
            // other party.
            if (isBuyer) {
                nickName = order.getSellerName();
                to_id = order.getSellerId();
            } else {
                nickName = order.getBuyerName();
                to_id = order.getBuyerId();
            }
            order_id = order.getOrdersId();
            goods_id = order.getGoodsId();
            goods_type = order.getGoodsType();
            goods_name = order.getOrdersName();
            time = order.getCompleteTime();
            img = order.getOrdersImg();
            all_comm = "1";
            com_type = order.getCommentType();
        }

        /**
         * Same field mapping as the Order constructor, applied to a classroom order.
         */
        public CommentEditEntity(ClassRoomOrder order, boolean isBuyer) {
            isUpdate = false;
            if (isBuyer) {
                nickName = order.getSellerName();
                to_id = order.getSellerId();
            } else {
                nickName = order.getBuyerName();
                to_id = order.getBuyerId();
            }
            order_id = order.getOrdersId();
            goods_id = order.getGoodsId();
            goods_type = order.getGoodsType();
            goods_name = order.getOrdersName();
            time = order.getCompleteTime();
            img = order.getOrdersImg();
            all_comm = "1";
            com_type = order.getCommentType();
        }
    }
}
