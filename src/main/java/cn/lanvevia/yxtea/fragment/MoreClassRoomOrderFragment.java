/*
 * Shows the user's classroom and course orders in five tabs: unpaid, not started, started,
 * finished and cancelled. Each tab has its own OrderPageInfo, which keeps a cached adapter and the
 * paging summary from the server. Checking a radio button makes that tab's OrderPageInfo current
 * and binds its adapter to the list, and the first page is fetched only while that adapter is
 * empty. getOrders posts a form to the buyer order URL and parses the JSON reply with Gson on
 * OkHttp's callback thread. It then updates the list, the order count and the refresh direction on
 * the main thread through YXHelper.HANDLER. Pull-down refresh, load-more and RefreshEvent
 * broadcasts all go through getOrders, and a single inProgress flag lets only one request run at a
 * time.
 */
package cn.lanvevia.yxtea.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.BuyClassRoomOrderPayActivity;
import cn.lanvevia.yxtea.bean.ClassRoomOrder;
import cn.lanvevia.yxtea.bean.ClassRoomOrderResp;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.OrderSummary;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;

//我的订单
public class MoreClassRoomOrderFragment extends YXBaseFragment implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener
{
    /**
     * Used as the back-stack name for every child fragment this screen pushes, so those entries
     * can be popped by that name.
     */
    public static final String TAG = MoreClassRoomOrderFragment.class.getSimpleName();

    /**
     * Inflated once and reused by later onCreateView calls, so the widgets, adapters and EventBus
     * registration survive when the view is detached and attached again.
     */
    private View viewRoot;
    private SwipyRefreshLayout swipyRefreshLayout;
    private ListView listview;
    private TextView orderCountTextView;

    /**
     * Shared by all five tabs. While it is true, every getOrders call returns at once, and the
     * call is dropped rather than queued. It is set before the request and cleared in both
     * callbacks.
     */
    private boolean inProgress;
    
    private OrderPageInfo notPayOrderPageInfo;
    private OrderPageInfo notStartOrderPageInfo;
    private OrderPageInfo startedOrderPageInfo;
    private OrderPageInfo finishedOrderPageInfo;
    private OrderPageInfo canceledOrderPageInfo;

    /**
     * Null until the first onCheckedChanged, which onCreateView triggers through group.check.
     * Refresh, item clicks and events all act on this tab.
     */
    private OrderPageInfo currentOrderPageInfo;

    /**
     * Pairs the server summary, which holds the type sent as the request filter, the total count,
     * the current page and the total page count, with the adapter whose rows it describes.
     */
    public static class OrderPageInfo
    {
        public OrderSummary summary = new OrderSummary();
        public QuickAdapter<ClassRoomOrder> adapter;
    }

    @Override
    public void initTitleBar()
    {
        viewRoot.findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) viewRoot.findViewById(R.id.action_title)).setText("教室订单");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The view is built only on the first call. Later calls return the same tree, so listeners
        // and the EventBus registration are not added twice.
        if (viewRoot == null)
        {
            viewRoot = inflater.inflate(R.layout.fragment_more_classroom_order, container, false);
            initTitleBar();
            swipyRefreshLayout = (SwipyRefreshLayout) viewRoot.findViewById(R.id.swipyRefreshLayout);
            listview = (ListView) viewRoot.findViewById(R.id.listview);
            swipyRefreshLayout.setOnRefreshListener(this);
            orderCountTextView = (TextView) viewRoot.findViewById(R.id.tv_orders_count);
            listview.setOnItemClickListener(this);
            RadioGroup group = (RadioGroup) viewRoot.findViewById(R.id.rg_group);
            // This order matters. The adapters must exist before group.check fires
            // onCheckedChanged, which reads currentOrderPageInfo.adapter. The listener must also
            // be set before the check, or the first tab would never be selected and loaded.
            initAdapter();
            group.setOnCheckedChangeListener(this);
            group.check(R.id.rb_order_not_pay);
            viewRoot.findViewById(R.id.bt_phone).setOnClickListener(this);
            EventBus.getDefault().register(this);
        } else
        {
            // A cached view may still be attached to the container of an earlier transaction. It
            // has to be removed from that parent before it is returned, because a view can have
            // only one parent.
            ViewGroup vg = (ViewGroup) viewRoot.getParent();
            if (vg != null)
            {
                vg.removeView(viewRoot);
            }
        }

        return viewRoot;
    }

    private void initAdapter()
    {
        initNotPayOrderAdapter();
        initNotStartOrderAdapter();
        initStartedOrderAdapter();
        initFinishedOrderAdapter();
        initCanceledOrderAdapter();
    }

    /**
     * Cancelled tab, with request type "5". Each row shows a state-specific time and a disabled
     * status label.
     */
    private void initCanceledOrderAdapter()
    {
        canceledOrderPageInfo = new OrderPageInfo();
        canceledOrderPageInfo.summary.setType("5");
        canceledOrderPageInfo.adapter = new QuickAdapter<ClassRoomOrder>(YXApplication.getAppContext(), R.layout.item_order_list_canceled)
        {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, ClassRoomOrder order)
            {
                String time ;
                String actionText ;
                // Cancelled and refunded orders both read "已取消", while timed-out and closed orders
                // read "已关闭". Any other state throws IllegalArgumentException while the row is
                // being bound.
                if (ClassRoomOrder.ORDER_STATE_CANCLED.equals(order.getOrdersState()))
                {
                    time = "取消时间:" + order.getCancelTime();
                    actionText = "已取消";
                } else if (ClassRoomOrder.ORDER_STATE_TIMEOUT.equals(order.getOrdersState()) || ClassRoomOrder.ORDER_STATE_CLOSED.equals(order.getOrdersState()))
                {
                    time = "关闭时间:" + order.getCloseTime();
                    actionText = "已关闭";
                } else if (ClassRoomOrder.ORDER_STATE_REFUNDED.equals(order.getOrdersState()))
                {
                    time = "退款时间:" + order.getRefundTime();
                    actionText = "已取消";
                } else
                {
                    throw new IllegalArgumentException("order_state error not in [5,6,7,10]");
                }
                initOrderItemPublic(time, baseAdapterHelper, order);
                TextView view = baseAdapterHelper.getView(R.id.tv_action);
                view.setEnabled(false);
                view.setText(actionText);

            }
        };
    }

    /**
     * Finished tab, with request type "4". The action label depends on whether the order has
     * already been commented on.
     */
    private void initFinishedOrderAdapter()
    {
        finishedOrderPageInfo = new OrderPageInfo();
        finishedOrderPageInfo.summary.setType("4");
        finishedOrderPageInfo.adapter = new QuickAdapter<ClassRoomOrder>(YXApplication.getAppContext(), R.layout.item_order_list_finished)
        {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, final ClassRoomOrder order)
            {
                String time = "完成时间:"+order.getCompleteTime();
                initOrderItemPublic(time,baseAdapterHelper,order);
                // Rows are recycled, so each branch sets the enabled state, the text and the
                // listener. Clearing the listener in the commented branch stops a recycled view
                // from keeping an old comment handler.
                if(ClassRoomOrder.IS_COMMENT_FALSE.equals(order.getIsComment()))
                {
                    TextView tv = (TextView) baseAdapterHelper.getView(R.id.tv_action);
                    tv.setEnabled(true);
                    tv.setText("待评价");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second argument true is passed through to CommentEditFragment
                            // unchanged. The comment screen replaces the content area and can be
                            // popped back.
                            Fragment fragment =  CommentEditFragment.newInstance(order, true);
                            getFragmentManager().beginTransaction().addToBackStack(TAG).replace(android.R.id.content,fragment).commit();
                        }
                    });
                }else if(ClassRoomOrder.IS_COMMENT_TRUE.equals(order.getIsComment()))
                {
                    TextView tv = (TextView) baseAdapterHelper.getView(R.id.tv_action);
                    tv.setEnabled(false);
                    tv.setText("已评价");
                    tv.setOnClickListener(null);
                }else
                {
                    // Any value other than IS_COMMENT_FALSE or IS_COMMENT_TRUE, including null,
                    // throws while the row is being bound.
                    throw new IllegalArgumentException("is_Comment error not between \"0\" and \"1\"");
                }

            }
        };
    }

    /**
     * Started tab, with request type "3". Rows can show lesson progress, a view-reason button and
     * a refund-handling button.
     */
    private void initStartedOrderAdapter()
    {
        startedOrderPageInfo = new OrderPageInfo();
        startedOrderPageInfo.summary.setType("3");
        startedOrderPageInfo.adapter = new QuickAdapter<ClassRoomOrder>(YXApplication.getAppContext(), R.layout.item_order_list_course_started)
        {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, final ClassRoomOrder order)
            {
                // A click anywhere on the row opens classroom details, but only for classroom
                // goods. For other goods the click does nothing.
                baseAdapterHelper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ClassRoomOrder.GOODS_TYPE_CLASS.equals(order.getGoodsType()))
                        {
                            Fragment fragment = new ClassroomOrderFragment(order);
                            getFragmentManager().beginTransaction().addToBackStack(TAG).replace(android.R.id.content, fragment).commit();
                        }
                    }
                });
                String time = "使用时间:"+order.getBeginTime();
                initOrderItemPublic(time,baseAdapterHelper,order);

                // Lesson progress is shown only for non-classroom goods. The number taken comes
                // from confirmedNum when the refuse-confirm flag is set and from confirmingNum
                // otherwise. For example, goodsNum "10" and confirmingNum "3" give "共 10 个课时|已上 3
                // 个课时".
                if (!ClassRoomOrder.GOODS_TYPE_CLASS.equals(order.getGoodsType()))
                {
                    baseAdapterHelper.setVisible(R.id.tv_order_keshi, true);
                    String number;
                    if (ClassRoomOrder.IS_REFUSE_CONFIRM_TRUE.equals(order.getIsRefuseConfirm()))
                    {
                        number = order.getConfirmedNum();
                    } else
                    {
                        number = order.getConfirmingNum();
                    }
                    baseAdapterHelper.setText(R.id.tv_order_keshi, String.format("共 %s 个课时|已上 %s 个课时", order.getGoodsNum(), number));
                } else
                {
                    baseAdapterHelper.setVisible(R.id.tv_order_keshi, false);
                }
                // Both buttons are hidden first, so a recycled row does not keep buttons left over
                // from the order it showed before.
                baseAdapterHelper.setVisible(R.id.btn_order_action2,false);
                baseAdapterHelper.setVisible(R.id.btn_order_action1,false);
                // When the refuse-confirm flag is set, button 1 becomes "查看拒绝理由" and button 2 is
                // shown. The reason sheet is added on top of the list instead of replacing it, so
                // the list stays beneath.
                if (ClassRoomOrder.IS_REFUSE_CONFIRM_TRUE.equals(order.getIsRefuseConfirm()))
                {
                    baseAdapterHelper.setText(R.id.btn_order_action1, "查看拒绝理由");
                    baseAdapterHelper.setVisible(R.id.btn_order_action1, true);
                    baseAdapterHelper.setVisible(R.id.btn_order_action2, true);
                    if (ClassRoomOrder.REFUND_STATE_PROCESSING.equals(order.getRefundState()))
                    {
                    }
                    baseAdapterHelper.setOnClickListener(R.id.btn_order_action1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment = new ClassRoomOrderMoreShowReasonFloatFragment("拒绝理由","买家拒绝详细理由",order);
                            getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, fragment, OrderMoreShowReasonFloatFragment.TAG).commit();
                        }
                    });
                }
                else
                {
                    baseAdapterHelper.setVisible(R.id.btn_order_action1, false);
                }



                // This runs after the refuse-confirm block and overrides it. The second button is
                // hidden, and button 1 gets the refund text and handler.
                if(ClassRoomOrder.REFUND_STATE_PROCESSING.equals(order.getRefundState()))
                {
                    //进行中有退款申请先隐藏第二个按钮.退款不可用
                    baseAdapterHelper.setVisible(R.id.btn_order_action2, false);
                    baseAdapterHelper.setVisible(R.id.btn_order_action1, true);
                    baseAdapterHelper.setText(R.id.btn_order_action1, "处理买家退款请求");
                    baseAdapterHelper.setOnClickListener(R.id.btn_order_action1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment = new ClassRoomOrderMoreShenqingTuikuanFloatFragment(order);
                            getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, fragment).commit();
                        }
                    });
                }
            }
        };
    }

    /**
     * Not-started tab, with request type "2". The time label and the action both depend on whether
     * a refund is being processed.
     */
    private void initNotStartOrderAdapter()
    {
        notStartOrderPageInfo = new OrderPageInfo();
        notStartOrderPageInfo.summary.setType("2");
        notStartOrderPageInfo.adapter = new QuickAdapter<ClassRoomOrder>(YXApplication.getAppContext(), R.layout.item_order_list_course_not_started)
        {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, final ClassRoomOrder order)
            {
                String time ;
                // While a refund is being processed, the row shows the refund application time,
                // and otherwise it shows the payment time.
                if (ClassRoomOrder.REFUND_STATE_PROCESSING.equals(order.getRefundState()))
                {
                    time = "申请退款时间:"+order.getRefundApplyTime();
                } else
                {
                    time = "付款时间:"+order.getPayTime();
                }
                initOrderItemPublic(time,baseAdapterHelper,order);
                // textView14 is hidden on every row of this tab.
                baseAdapterHelper.setVisible(R.id.textView14, false);
                // The refund action is visible only while a refund is being processed. It adds the
                // refund-handling sheet on top of the list and also hides the lesson-count text.
                if(ClassRoomOrder.REFUND_STATE_PROCESSING.equals(order.getRefundState()))
                {
                    baseAdapterHelper.setVisible(R.id.tv_action, true);
                    baseAdapterHelper.setText(R.id.tv_action, "处理买家退款请求");
                    baseAdapterHelper.setOnClickListener(R.id.tv_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment = new ClassRoomOrderMoreShenqingTuikuanFloatFragment(order);
                            getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, fragment).commit();
                        }
                    });
                    baseAdapterHelper.setVisible(R.id.tv_order_keshi,false);
                } else
                {
                    baseAdapterHelper.setVisible(R.id.tv_action, false);
                }
            }
        };
    }

    /**
     * Unpaid tab, with request type "1". Each row shows the remaining time and two actions: cancel
     * the order and pay.
     */
    private void initNotPayOrderAdapter()
    {
        notPayOrderPageInfo = new OrderPageInfo();
        notPayOrderPageInfo.summary.setType("1");
        notPayOrderPageInfo.adapter = new QuickAdapter<ClassRoomOrder>(YXApplication.getAppContext(), R.layout.item_order_list_not_pay)
        {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, final ClassRoomOrder order)
            {

                String time = "下单时间:"+order.getCtime();
                // The remaining-time text is shown as the server sent it. Nothing here counts it
                // down.
                baseAdapterHelper.setText(R.id.tv_lest_time, order.getTimeLeft());
                initOrderItemPublic(time,baseAdapterHelper,order);
                baseAdapterHelper.setText(R.id.tv_action_close, "取消订单");
                // The cancel sheet is added over android.R.id.content instead of replacing the
                // list, and back removes it.
                baseAdapterHelper.setOnClickListener(R.id.tv_action_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = new ClassRoomOrderMoreQuxiaodindanFloatFragment(order);
                        getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, fragment).commit();
                    }
                });
                baseAdapterHelper.setText(R.id.tv_action_midify_price, "付款");
                baseAdapterHelper.setOnClickListener(R.id.tv_action_midify_price, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The payment activity receives the order id, the total and the
                                // goods type as string extras under the keys "orders_id",
                                // "total_pay" and "goods_type".
                                Intent intent = new Intent(YXApplication.applicationContext, BuyClassRoomOrderPayActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("orders_id", order.getOrdersId());
                                bundle.putString("total_pay", order.getTotalPay());
                                bundle.putString("goods_type", order.getGoodsType());
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }
                        }
                );
            }
        };
    }

    /**
     * Fills the fields that every tab's row layout shares. The caller passes in the time text,
     * which is already labelled, such as "付款时间:" followed by the pay time.
     */
    private void initOrderItemPublic(String time,BaseAdapterHelper baseAdapterHelper,final ClassRoomOrder order)
    {
        ImageView imageView = baseAdapterHelper.getView(R.id.iv_order_img);
        Picasso.with(YXApplication.getAppContext()).load(order.getOrdersImg()).into(imageView);
        // The placeholder image depends on the goods type: classroom goods get the classroom
        // drawable and all other goods get the course drawable.
        if (ClassRoomOrder.GOODS_TYPE_CLASS.equals(order.getGoodsType()))
        {
            Picasso.with(YXApplication.getAppContext()).load(order.getOrdersImg()).placeholder(R.drawable.placeholder_jiaoshi).into(imageView);
        } else
        {
            Picasso.with(YXApplication.getAppContext()).load(order.getOrdersImg()).placeholder(R.drawable.placeholder_kecheng).into(imageView);
        }
        baseAdapterHelper.setText(R.id.tv_order_name, order.getOrdersName());
        baseAdapterHelper.setText(R.id.tv_order_sn, order.getOrdersSn());
        baseAdapterHelper.setText(R.id.tv_order_create_time,time);
        baseAdapterHelper.setText(R.id.tv_buyer_name, order.getSellerName());
        // Classroom goods show area and start time, for example area "50" gives "50㎡|" followed by
        // the begin time. Group goods show the type text and the start time, and one-to-one goods
        // show only the type text. Any other goods type leaves tv_begin_time untouched.
        if (ClassRoomOrder.GOODS_TYPE_CLASS.equals(order.getGoodsType()))
        {
            baseAdapterHelper.setText(R.id.tv_begin_time, order.getClassroomArea() + "㎡|" + order.getBeginTime());
        }else if(ClassRoomOrder.GOODS_TYPE_GROUP.equals(order.getGoodsType()))
        {
            baseAdapterHelper.setText(R.id.tv_begin_time, order.getGoodsTypeStr()+"|" + order.getBeginTime());
        }
        else if(ClassRoomOrder.GOODS_TYPE_ONE2ONE.equals(order.getGoodsType()))
        {
            baseAdapterHelper.setText(R.id.tv_begin_time, order.getGoodsTypeStr());
        }
        // The price and unit are written to separate views, for example total "200" with goodsNum
        // "2" shows "200" and "元/2小时".
        baseAdapterHelper.setText(R.id.tv_total_pay, order.getTotalPay());
        if (ClassRoomOrder.GOODS_TYPE_ONE2ONE.equals(order.getGoodsType()))
        {
            baseAdapterHelper.setText(R.id.tv_keshi, "元/" + order.getGoodsNum() + "小时");
        } else
        {
            baseAdapterHelper.setText(R.id.tv_keshi, "元/" + order.getGoodsNum() + "小时");
        }
    }

    /**
     * With an empty back stack, the main fragment is put in place and true consumes the press.
     * Otherwise false lets the host pop the stack.
     */
    @Override
    public boolean onBackPressed()
    {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentMainFragment()).addToBackStack("FragmentMainFragment").commit();
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v)
    {
        // The soft keyboard is dismissed on every click handled here, before the click is
        // dispatched.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        switch (v.getId())
        {
            case R.id.action_back:
                // Same rule as onBackPressed. With nothing to pop, the main fragment replaces this
                // screen, and otherwise the top entry is popped.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0)
                {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentMainFragment()).addToBackStack("FragmentMainFragment").commit();
                    return;
                }
                getFragmentManager().popBackStack();
                break;
            case R.id.bt_phone:
                // ACTION_CALL dials the number directly instead of opening the dialer. On Android
                // this needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(CompressUrl.phoneNum));
                startActivity(intent);
                break;

        }
    }

    /**
     * Switching tabs reuses the cached adapter, so orders that are already loaded show at once.
     * The count and the refresh direction are rebuilt from that tab's stored summary.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.rb_order_not_pay:
                currentOrderPageInfo = notPayOrderPageInfo;
                break;
            case R.id.rb_order_course_not_started:
                currentOrderPageInfo = notStartOrderPageInfo;
                break;
            case R.id.rb_order_course_started:
                currentOrderPageInfo = startedOrderPageInfo;
                break;
            case R.id.rb_order_finished:
                currentOrderPageInfo = finishedOrderPageInfo;
                break;
            case R.id.rb_order_cancled:
                currentOrderPageInfo = canceledOrderPageInfo;
                break;
            default:
                throw new UnsupportedOperationException("未知的RadioButton");
        }
        listview.setAdapter(currentOrderPageInfo.adapter);
        // A missing count is treated as "0". A count that is not numeric would make parseInt throw
        // NumberFormatException.
        String number = currentOrderPageInfo.summary.getDataNum();
        if (TextUtils.isEmpty(number))
        {
            number = "0";
        }
        orderCountTextView.setText("订单数：" + (TextUtils.isEmpty(number) ? "0" : number) + "个");
        int numberInt = Integer.parseInt(number);

        // Load-more is offered only while the server total is larger than the rows loaded. For
        // example, a total of "25" with 10 rows gives BOTH, and with 25 rows it gives TOP only.
        if (numberInt <= currentOrderPageInfo.adapter.getCount())
        {
            swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        } else
        {
            swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }

        // The first page is fetched only while this tab has no rows. If inProgress is still set
        // from another tab's request, that fetch is skipped.
        if(currentOrderPageInfo.adapter.getCount() == 0)
        {
            getOrders(currentOrderPageInfo, 0, null);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // When NetWorkHelper.breakRequest() returns true, the click is ignored before the order is
        // looked up.
        if(NetWorkHelper.breakRequest()) return;

        ClassRoomOrder order = currentOrderPageInfo.adapter.getItem(position);

        // Only classroom goods open the detail screen, which replaces the content area. Clicks on
        // other goods types do nothing here.
        if (ClassRoomOrder.GOODS_TYPE_CLASS.equals(order.getGoodsType()))
        {
            Fragment fragment = new ClassroomOrderFragment(order);
            getFragmentManager().beginTransaction().addToBackStack(TAG).replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Builds the form from the token, the uid, the tab's type and an optional page and keyword.
     * page 0 leaves out the page field, so the server's default page is requested.
     */
    private void getOrders(final OrderPageInfo orderPageInfo, final int page, String keyWord)
    {
        if(inProgress) return;
        inProgress = true;

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", CompressUrl.getToken());

        String uid = SPUtils.getUid(YXApplication.getAppContext());
        builder.add("uid", uid);
        // No type field is sent when there is no summary or the summary has an empty type.
        if (orderPageInfo.summary == null || (TextUtils.isEmpty(orderPageInfo.summary.getType())))
        {
        } else
        {
            builder.add("type", orderPageInfo.summary.getType());
        }
        if (page > 0)
        {
            builder.add("page", String.valueOf(page));
        }
        if (!TextUtils.isEmpty(keyWord))
        {
            builder.add("keyword", keyWord);
        }
        // The form body goes out as a POST, because post() is the last call that sets the method
        // on the builder.
        Request request = new Request.Builder().get().url(CompressUrl.getOrderBuyerUrl()).post(
                builder.build()).build();
        // Both callbacks run on OkHttp's worker thread, so every widget update is posted to
        // YXHelper.HANDLER.
        YXHelper.OK_HTTP_CLIENT.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                e.printStackTrace();
                // The flag is cleared before the spinner is stopped, so the next refresh can start
                // a request right away.
                inProgress = false;
                YXHelper.HANDLER.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipyRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {

                // Reads the whole body into memory as one string before parsing.
                String str = response.body().string();

                Gson gson = new Gson();
                final Type type = new TypeToken<DataResp<ClassRoomOrderResp>>(){}.getType();

                DataResp<ClassRoomOrderResp> resp = null;
                try
                {
                    // Parse errors are swallowed on purpose. A null result is then sent down the
                    // failure path below.
                    resp = gson.fromJson(str, type);
                }catch (Exception ex)
                {}
                final DataResp<ClassRoomOrderResp> dataResp = resp;
                // A body that is not the expected JSON, or an empty one, takes the failure path.
                if (dataResp == null)
                {
                    onFailure(response.request(), new IOException("unreadable reply"));
                    return;
                }

                // Only code "0" changes the page. Any other code only clears inProgress, and the
                // list and count stay as they were.
                inProgress = false;
                if ("0".equals(dataResp.code))
                {
                    final ClassRoomOrderResp orderResp = dataResp.data;
                    // The server summary replaces the local one, including the type field that
                    // later requests send for this tab.
                    orderPageInfo.summary = orderResp.summary;

                    YXHelper.HANDLER.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String number = orderPageInfo.summary.getDataNum();
                            if (TextUtils.isEmpty(number))
                            {
                                number = "0";
                            }
                            int numberInt = Integer.parseInt(number);
                            // Page 0 or 1 replaces the whole list, as on pull-down refresh or
                            // RefreshEvent, and higher pages append to it. For example, page 3
                            // adds its rows after the 20 already shown.
                            if (page <= 1)
                            {
                                orderPageInfo.adapter.replaceAll(orderResp.list);
                            } else
                            {
                                orderPageInfo.adapter.addAll(orderResp.list);
                            }
                            // The same direction rule as in onCheckedChanged, applied to the
                            // freshly updated count.
                            if (numberInt <= orderPageInfo.adapter.getCount())
                            {
                                swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            } else
                            {
                                swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            }
                            orderCountTextView.setText("订单数：" + (TextUtils.isEmpty(number) ? "0" : number) + "个");
                            swipyRefreshLayout.setRefreshing(false);
                        }
                    });

                }

            }
        });

    }


    /**
     * TOP reloads from the start, and any other direction asks for the page after summary.page.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction)
    {
        // When NetWorkHelper.breakRequest() returns true, the spinner has to be stopped here,
        // because no request is made and no callback will stop it.
        if(NetWorkHelper.breakRequest())
        {
            swipyRefreshLayout.setRefreshing(false);
            return;
        }

        if (direction == SwipyRefreshLayoutDirection.TOP)
        {
            getOrders(currentOrderPageInfo, 0, null);
        } else
        {
            // For example, page "2" with totalPage "3" requests page 3. Page "3" gives 4, which is
            // more than 3, so only the spinner stops. If either value is not numeric, parseInt
            // throws NumberFormatException.
            int page = Integer.parseInt(currentOrderPageInfo.summary.getPage()) + 1;
            if (page <= Integer.parseInt(currentOrderPageInfo.summary.getTotalPage()))
            {
                getOrders(currentOrderPageInfo, page, null);
            } else
            {
                swipyRefreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. Events that
     * isReceivable rejects for this fragment are ignored.
     */
    public void onEventMainThread(RefreshEvent refreshEvent)
    {
        if(refreshEvent == null || !refreshEvent.isReceivable(this)) return;
        
        // Reloads page 1 of the current tab, which replaces its rows instead of appending them.
        getOrders(currentOrderPageInfo, 1, null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the single register call made when viewRoot was first built, so the bus no
        // longer holds this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
