/*
 * Lists course orders in five tabs (unpaid, not started, started, finished, cancelled), each
 * backed by an OrderPageInfo that pairs the server's paging summary with its own row adapter.
 * onCreateView builds the view once, creates all five adapters and checks the unpaid tab. That
 * check fires onCheckedChanged, which makes the page current, binds its adapter and loads data
 * only while the adapter is empty. getOrders posts a form on OkHttp's callback thread and applies
 * results through YXHelper.HANDLER. Pulling from the top reloads, pulling from the bottom fetches
 * the next page, and dialogs opened from rows call back to reload the current tab.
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

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.Order;
import cn.lanvevia.yxtea.bean.OrderResp;
import cn.lanvevia.yxtea.bean.OrderSummary;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.core.YXHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

import java.io.IOException;
import java.lang.reflect.Type;

public class MoreCourseOrderFragment extends YXBaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
	public static final String TAG = MoreCourseOrderFragment.class.getSimpleName();
	/**
	 * Holds one tab's state. The summary starts non-null so onCheckedChanged can read its count
	 * before any load, and later requests read the type filter from whichever summary the server
	 * last returned.
	 */
	public static class OrderPageInfo{
		public OrderSummary summary;
		public QuickAdapter<Order> adapter;
		public OrderPageInfo(){
			summary = new OrderSummary();
		}
	}
	/**
	 * Kept across onCreateView calls so the inflated view, the five adapters and their loaded rows
	 * survive a return from the back stack.
	 */
	private View viewRoot;
	private SwipyRefreshLayout swipyRefreshLayout;
	private ListView listview;
	//未支付订单
	private OrderPageInfo notPayOrderPageInfo;
	//未开始授课订单
	private OrderPageInfo notStartOrderPageInfo;
	//开始授课订单
	private OrderPageInfo startedOrderPageInfo;
	//完个授课订单
	private OrderPageInfo finishedOrderPageInfo;
	//已注销订单
	private OrderPageInfo canceledOrderPageInfo;
	//当前正在进行流程的订单
	private OrderPageInfo currentOrderPageInfo;

	private TextView orderCountTextView;

	@Override
	public void initTitleBar() {
		viewRoot.findViewById(R.id.action_back).setOnClickListener(this);
		((TextView)viewRoot.findViewById(R.id.action_title)).setText("课程订单");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once; a later call reuses it and skips listener setup and loading.
		if(viewRoot == null) {
			viewRoot = inflater.inflate(R.layout.fragment_more_course_order, container, false);
			initTitleBar();

			swipyRefreshLayout = (SwipyRefreshLayout) viewRoot.findViewById(R.id.swipyRefreshLayout);
			listview = (ListView) swipyRefreshLayout.findViewById(R.id.listview);

			swipyRefreshLayout.setOnRefreshListener(this);
			orderCountTextView = (TextView) viewRoot.findViewById(R.id.tv_orders_count);

			listview.setOnItemClickListener(this);
			// The adapters must exist and the listener must be attached before the unpaid button
			// is checked below, because checking it fires onCheckedChanged, which binds that
			// adapter and starts the first load.
			RadioGroup radioGroup = (RadioGroup) viewRoot.findViewById(R.id.rg_group);
			//初始化数据适配器
			initAdapter();
			//添加监听器到RadioGroup
			radioGroup.setOnCheckedChangeListener(this);
			//默认选择未支付的订单
			radioGroup.check(R.id.rb_order_not_pay);
			viewRoot.findViewById(R.id.bt_phone).setOnClickListener(this);
		}else{
			//将父控件中的View删除
			ViewGroup vg = (ViewGroup) viewRoot.getParent();
			// A reused view can still be attached to its old container, and Android refuses to add
			// a view that already has a parent.
			if(vg!=null)
				vg.removeView(viewRoot);
		}
		return viewRoot;
	}

	/**
	 * Each init method creates a fresh OrderPageInfo whose type code "1" to "5" is the server
	 * filter described at the request in getOrders.
	 */
	private void initAdapter() {

		//未支付订单adapter
		initNotPayOrderAdapter();

		//未开始授课订单adapter
		initNotStartOrderAdapter();

		//开始授课订单adapter
		initStartedOrderAdapter();

		//完个授课订单adapter
		initFinishedOrderAdapter();

		//已注销订单
		initCanceledOrderAdapter();
	}

	/**
	 * The time label depends on the order state: cancel time, close time for timeout or closed, or
	 * refund time. Any other state throws from convert, so it fails while the list is rendering.
	 */
	private void initCanceledOrderAdapter() {
		canceledOrderPageInfo = new OrderPageInfo();
		canceledOrderPageInfo.summary.setType("5");
		canceledOrderPageInfo.adapter = new QuickAdapter<Order>(YXApplication.getAppContext(), R.layout.item_order_list_canceled) {
			@Override
			protected void convert(BaseAdapterHelper baseAdapterHelper, Order order) {
				String timeFlag;
				String action;
				if(Order.ORDER_STATE_CANCLED.equals(order.getOrdersState())){
					timeFlag = "取消时间:"+order.getCancelTime();
					action = "已取消";
				}else if(Order.ORDER_STATE_TIMEOUT.equals(order.getOrdersState())||Order.ORDER_STATE_CLOSED.equals(order.getOrdersState())){
					timeFlag = "关闭时间:"+order.getCloseTime();
					action = "已取消";
				}else if(Order.ORDER_STATE_REFUNDED.equals(order.getOrdersState())){
					timeFlag = "退款时间:"+order.getRefundTime();
					action = "已取消";
				}else{
					throw new IllegalArgumentException("order_state error not in [5,6,7,10]");
				}
				initOrderItemPublic(timeFlag,baseAdapterHelper, order);

				TextView tvAction = baseAdapterHelper.getView(R.id.tv_action);
				tvAction.setEnabled(false); //已取消的按钮不应该能够点击
				tvAction.setText(action);
			}
		};
	}

	/**
	 * Finished rows offer a review action only when isComment equals IS_COMMENT_FALSE; any value
	 * other than the two comment constants throws during rendering.
	 */
	private void initFinishedOrderAdapter() {
		finishedOrderPageInfo = new OrderPageInfo();
		finishedOrderPageInfo.summary.setType("4");
		finishedOrderPageInfo.adapter = new QuickAdapter<Order>(YXApplication.getAppContext(), R.layout.item_order_list_finished) {
			@Override
			protected void convert(BaseAdapterHelper baseAdapterHelper, final Order order) {
				String timeFlag = "完成时间:"+order.getCompleteTime();
				initOrderItemPublic(timeFlag, baseAdapterHelper, order);
				//交易评论状态(0:未评论 1:已评论)
				if(Order.IS_COMMENT_FALSE.equals(order.getIsComment())){
					TextView tvAction = baseAdapterHelper.getView(R.id.tv_action);

					tvAction.setEnabled(true);
					tvAction.setText("待评价");
					tvAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							KeyBoardUtils.dismissSoftKeyboard(getActivity());
							//跳转到评价页面
							Fragment cef = CommentEditFragment.newInstance(order, false);
							// Replace plus addToBackStack(TAG) lets Back return here, and the
							// cached viewRoot is then shown again without reloading.
							getFragmentManager().beginTransaction().addToBackStack(TAG).replace(android.R.id.content,cef).commit();
						}
					});
				}else if(Order.IS_COMMENT_TRUE.equals(order.getIsComment())){
					TextView tvAction = baseAdapterHelper.getView(R.id.tv_action);
					tvAction.setEnabled(false);
					tvAction.setText("已评价");
					// Row views are recycled, so this clears a listener a reused row may still
					// carry from an order that was not yet reviewed.
					tvAction.setOnClickListener(null);
				}else{
					throw new IllegalArgumentException("is_Comment error not between \"0\" and \"1\"");
				}
			}
		};
	}

	private void initStartedOrderAdapter() {
		startedOrderPageInfo = new OrderPageInfo();
		startedOrderPageInfo.summary.setType("3");
		startedOrderPageInfo.adapter = new QuickAdapter<Order>(YXApplication.getAppContext(), R.layout.item_order_list_course_started) {
			@Override
			protected void convert(BaseAdapterHelper baseAdapterHelper, final Order order) {
				// The whole row opens CourseOrderFragment for any goods type except classroom, the
				// same rule onItemClick applies.
				baseAdapterHelper.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//隐藏软键盘
						KeyBoardUtils.dismissSoftKeyboard(getActivity());

						if(!Order.GOODS_TYPE_CLASS.equals(order.getGoodsType())){
							Fragment cof = new CourseOrderFragment(order);
							getFragmentManager().beginTransaction().addToBackStack(TAG).replace(android.R.id.content,cof).commit();
						}
					}
				});
				//开课时间
				String timeFlag = "开课时间:"+order.getBeginTime();
				initOrderItemPublic(timeFlag, baseAdapterHelper, order);
				if(!Order.GOODS_TYPE_CLASS.equals(order.getGoodsType())) {
					baseAdapterHelper.setVisible(R.id.tv_order_keshi, true);
					String keshi;
					// When a refusal is waiting for confirmation, the attended count shows the
					// confirmed number; otherwise it shows the number still being confirmed.
					if(Order.IS_REFUSE_CONFIRM_TRUE.equals(order.getIsRefuseConfirm()))
						keshi=order.getConfirmedNum();
					else
						keshi=order.getConfirmingNum();
					// Example: goodsNum "10" and a count of "3" give "共 10 个课时|已上 3 个课时".
					baseAdapterHelper.setText(R.id.tv_order_keshi, String.format("共 %s 个课时|已上 %s 个课时", order.getGoodsNum(), keshi));
				}else {
					baseAdapterHelper.setVisible(R.id.tv_order_keshi, false);
				}
				//显示确认上课按钮
				if(Order.GOODS_TYPE_ONE2ONE.equals(order.getGoodsType())) {
                    baseAdapterHelper.setVisible(R.id.btn_order_action2,true);
                }else{
                    baseAdapterHelper.setVisible(R.id.btn_order_action2,false);
                }
				//拒绝理由状态(0:默认 / 空 1:待确认)
				if(Order.IS_REFUSE_CONFIRM_TRUE.equals(order.getIsRefuseConfirm())) {
					baseAdapterHelper.setText(R.id.btn_order_action1, "查看拒绝理由");
					baseAdapterHelper.setVisible(R.id.btn_order_action1,true);
					baseAdapterHelper.setVisible(R.id.btn_order_action2,true);
					if(Order.REFUND_STATE_PROCESSING.equals(order.getRefundState())) {
					}
					baseAdapterHelper.setOnClickListener(R.id.btn_order_action1, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//隐藏软键盘
							KeyBoardUtils.dismissSoftKeyboard(getActivity());

							// The reason dialog is added over this fragment rather than replacing
							// it, so the list stays underneath.
							Fragment omrf = new OrderMoreShowReasonFloatFragment("拒绝理由", "买家拒绝详细理由", order);
							getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, omrf, OrderMoreShowReasonFloatFragment.TAG).commit();
						}
					});
				}else{
					baseAdapterHelper.setVisible(R.id.btn_order_action1,false);
				}
				//拒绝退款状态(0:默认 / 空 1:待确认)
				if(Order.REFUND_STATE_PROCESSING.equals(order.getRefundState())) {
					baseAdapterHelper.setVisible(R.id.btn_order_action2, false);
					baseAdapterHelper.setVisible(R.id.btn_order_action1, true);
					baseAdapterHelper.setText(R.id.btn_order_action1, "处理买家退款请求");
					baseAdapterHelper.setOnClickListener(R.id.btn_order_action1, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//隐藏软键盘
							KeyBoardUtils.dismissSoftKeyboard(getActivity());

							Fragment osf = new OrderMoreShenqingTuikuanFloatFragment(order);
							getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, osf).commit();
						}
					});
				}
				// The button's final visibility after all the steps above decides whether it gets
				// the confirm listener.
				if(baseAdapterHelper.getView(R.id.btn_order_action2).getVisibility()==View.VISIBLE){
					baseAdapterHelper.setOnClickListener(R.id.btn_order_action2, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//隐藏软键盘
							KeyBoardUtils.dismissSoftKeyboard(getActivity());

							OrderMoreQuerenShangkeFloatFragment omqsf = new OrderMoreQuerenShangkeFloatFragment(order);
							omqsf.setOnConfirmListener(new OrderMoreQuerenShangkeFloatFragment.OnConfirmListener() {
								@Override
								public void successed() {
									//刷新订单
									getOrders(currentOrderPageInfo, 0, null);
								}
							});
							getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, omqsf).commit();

						}
					});
				}
			}
		};
	}

	/**
	 * Not-started rows switch to a refund layout while a refund is processing. Otherwise only
	 * one-to-one orders get the confirm button and the hour count, and every other type hides
	 * both.
	 */
	private void initNotStartOrderAdapter() {
		notStartOrderPageInfo = new OrderPageInfo();
		notStartOrderPageInfo.summary.setType("2");
		notStartOrderPageInfo.adapter = new QuickAdapter<Order>(YXApplication.getAppContext(), R.layout.item_order_list_course_not_started) {
			@Override
			protected void convert(BaseAdapterHelper baseAdapterHelper, final Order order) {
				//付款时间
				String timeFlag;
				if(Order.REFUND_STATE_PROCESSING.equals(order.getRefundState()))
					timeFlag = "申请退款时间:"+order.getRefundApplyTime();
				else
					timeFlag = "付款时间:"+order.getPayTime();
				//显示时间在"下单时间"位置
				initOrderItemPublic(timeFlag, baseAdapterHelper, order);
				//隐藏"还差1个课时已开课"的文字内容
				baseAdapterHelper.setVisible(R.id.textView14, false);
				//根据退款状态(0:默认 / 空 1:待确认)就行判断
				if(Order.REFUND_STATE_PROCESSING.equals(order.getRefundState())){
					//显示退款的按钮
					baseAdapterHelper.setVisible(R.id.tv_action,true);
					// The same view is reused as the refund button or the confirm button, so each
					// branch sets its own text and listener.
					baseAdapterHelper.setText(R.id.tv_action,"处理买家退款请求");
					baseAdapterHelper.setOnClickListener(R.id.tv_action, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//隐藏软键盘
							KeyBoardUtils.dismissSoftKeyboard(getActivity());

							Fragment osf = new OrderMoreShenqingTuikuanFloatFragment(order);
							getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content,osf).commit();
						}
					});
					//隐藏"还差1个课时已开课"的文字内容，优先显示"待处理的买家退款请求"
					baseAdapterHelper.setVisible(R.id.tv_order_keshi,false);
				}else{
					// Unlike started rows, this count always uses the confirmed number.
					if(Order.GOODS_TYPE_ONE2ONE.equals(order.getGoodsType())) {
						baseAdapterHelper.setVisible(R.id.tv_action,true);
						baseAdapterHelper.setVisible(R.id.tv_order_keshi,true);
						baseAdapterHelper.setText(R.id.tv_order_keshi, String.format("共 %s 个课时|已上 %s 个课时", order.getGoodsNum(), order.getConfirmedNum()));
						baseAdapterHelper.setText(R.id.tv_action, "确认上课");
						baseAdapterHelper.setOnClickListener(R.id.tv_action, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//隐藏软键盘
								KeyBoardUtils.dismissSoftKeyboard(getActivity());

								OrderMoreQuerenShangkeFloatFragment omqsf = new OrderMoreQuerenShangkeFloatFragment(order);
								omqsf.setOnConfirmListener(new OrderMoreQuerenShangkeFloatFragment.OnConfirmListener() {
									@Override
									public void successed() {
										//刷新订单
										getOrders(currentOrderPageInfo, 0, null);
									}
								});
								getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content, omqsf).commit();
							}
						});
					}else{
						baseAdapterHelper.setVisible(R.id.tv_action,false);
						baseAdapterHelper.setVisible(R.id.tv_order_keshi,false);
					}

				}
			}
		};
	}

	/**
	 * Unpaid rows show the remaining time and offer closing the order or changing its price. Only
	 * a successful price change reloads the list.
	 */
	private void initNotPayOrderAdapter() {
		notPayOrderPageInfo = new OrderPageInfo();
		notPayOrderPageInfo.summary.setType("1");
		notPayOrderPageInfo.adapter = new QuickAdapter<Order>(YXApplication.getAppContext(), R.layout.item_order_list_not_pay) {
			@Override
			protected void convert(BaseAdapterHelper baseAdapterHelper, final Order order) {
				//下单时间
				String timeFlag = "下单时间:"+order.getCtime();
				initOrderItemPublic(timeFlag, baseAdapterHelper, order);
				//剩余时间
				baseAdapterHelper.setText(R.id.tv_lest_time,order.getTimeLeft());
				//关闭订单
				baseAdapterHelper.setOnClickListener(R.id.tv_action_close, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//隐藏键盘
						KeyBoardUtils.dismissSoftKeyboard(getActivity());

						Fragment ogcs = new OrderMoreGuanbidindanFloatFragment(order);
						getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content,ogcs).commit();
					}
				});
				//改价
				baseAdapterHelper.setOnClickListener(R.id.tv_action_midify_price, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//隐藏键盘
						KeyBoardUtils.dismissSoftKeyboard(getActivity());

						OrderMoreGaijiaFloatFragment ogf = new OrderMoreGaijiaFloatFragment(order);
						ogf.setOnPriceChangeListener(new OrderMoreGaijiaFloatFragment.OnPriceChangeListener() {
							@Override
							public void onSuccess(String newPrice) {
								//刷新选中的列表
								getOrders(currentOrderPageInfo, 0, null);
							}
						});
						getFragmentManager().beginTransaction().addToBackStack(TAG).add(android.R.id.content,ogf).commit();
					}
				});
			}
		};
	}

	/**
	 * Shared binding for all five row layouts, so each layout must contain every id used here. The
	 * placeholder image depends on whether the order is a classroom.
	 */
	private void initOrderItemPublic(String timeFlag, BaseAdapterHelper baseAdapterHelper, Order order){
		ImageView iv = baseAdapterHelper.getView(R.id.iv_order_img);
		Picasso.with(YXApplication.getAppContext()).load(order.getOrdersImg()).into(iv);

		if(Order.GOODS_TYPE_CLASS.equals(order.getGoodsType())) {
			//教室
			Picasso.with(YXApplication.getAppContext()).load(order.getOrdersImg()).placeholder(R.drawable.placeholder_jiaoshi).into(iv);
		}else{
			//课程
			Picasso.with(YXApplication.getAppContext()).load(order.getOrdersImg()).placeholder(R.drawable.placeholder_kecheng).into(iv);
		}

		baseAdapterHelper.setText(R.id.tv_order_name,order.getOrdersName());
		baseAdapterHelper.setText(R.id.tv_order_sn,order.getOrdersSn());
		baseAdapterHelper.setText(R.id.tv_order_create_time,timeFlag);
		baseAdapterHelper.setText(R.id.tv_buyer_name,order.getBuyerName());

		// Classroom rows show the area in ㎡ with the begin time, group rows show the type text
		// with the begin time, and one-to-one rows show only the type text.
		if(Order.GOODS_TYPE_CLASS.equals(order.getGoodsType())){
			baseAdapterHelper.setText(R.id.tv_begin_time,order.getClassroomArea()+"㎡|"+order.getBeginTime());
		}else if(Order.GOODS_TYPE_GROUP.equals(order.getGoodsType())){
			baseAdapterHelper.setText(R.id.tv_begin_time,order.getGoodsTypeStr()+"|"+order.getBeginTime());
		}else if(Order.GOODS_TYPE_ONE2ONE.equals(order.getGoodsType())){
			baseAdapterHelper.setText(R.id.tv_begin_time,order.getGoodsTypeStr());
		}

		baseAdapterHelper.setText(R.id.tv_total_pay, order.getTotalPay());
		// One-to-one prices read per hour and all other types per lesson; goodsNum "10" gives
		// "元/10小时" or "元/10课时".
		if(Order.GOODS_TYPE_ONE2ONE.equals(order.getGoodsType()))
			baseAdapterHelper.setText(R.id.tv_keshi, "元/" + order.getGoodsNum() + "小时");
		else
			baseAdapterHelper.setText(R.id.tv_keshi, "元/" + order.getGoodsNum() + "课时");
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		KeyBoardUtils.dismissSoftKeyboard(getActivity());

		// The keyboard is dismissed before any of these actions, even for ids that fall to the
		// default branch.
		switch (v.getId()) {
			case R.id.action_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.bt_phone:
				// ACTION_CALL dials the number directly rather than opening the dialer, which
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(
						Intent.ACTION_CALL, Uri.parse(CompressUrl.phoneNum));
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every button in the group must map to a page; any other id throws.
		switch (checkedId) {
			case R.id.rb_order_not_pay:
				//未支付
				currentOrderPageInfo = notPayOrderPageInfo;
				break;
			case R.id.rb_order_course_not_started:
				//未开课
				currentOrderPageInfo = notStartOrderPageInfo;
				break;
			case R.id.rb_order_course_started:
				//已开课
				currentOrderPageInfo = startedOrderPageInfo;
				break;
			case R.id.rb_order_finished:
				//已完成
				currentOrderPageInfo = finishedOrderPageInfo;
				break;
			case R.id.rb_order_cancled:
				//已注销
				currentOrderPageInfo = canceledOrderPageInfo;
				break;
			default:
				throw new UnsupportedOperationException("未知的RadioButton");
		}
		// 更改布局
		listview.setAdapter(currentOrderPageInfo.adapter);

		// An empty count is treated as "0", which is the case for a tab that has not loaded yet.
		String sStr = currentOrderPageInfo.summary.getDataNum();
		if(TextUtils.isEmpty(sStr))
			sStr = "0";
		orderCountTextView.setText("订单数："+(TextUtils.isEmpty(sStr)?"0":sStr)+"个");

		int s = Integer.parseInt(sStr);
		// Loading more is enabled only while the server count exceeds the rows held. With a count
		// of "25" and 10 rows both directions are allowed; once all 25 are held only a top refresh
		// remains.
		if(s<=currentOrderPageInfo.adapter.getCount())
			swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		else
			swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

		// A tab with rows keeps them and makes no request. A tab whose last load returned no rows
		// reloads every time it is selected.
		if (currentOrderPageInfo.adapter.getCount() == 0) {
			getOrders(currentOrderPageInfo, 0, null); // 初始化
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//点击item后进入订单详情
		Order o = currentOrderPageInfo.adapter.getItem(position);
		// Classroom orders have no detail page, so tapping them does nothing.
		if(!Order.GOODS_TYPE_CLASS.equals(o.getGoodsType())) {
			Fragment cof = new CourseOrderFragment(o);
			getFragmentManager().beginTransaction().addToBackStack(TAG).replace(android.R.id.content, cof).commit();
		}
	}

	/**
	 * One flag shared by all tabs: while any request runs, every other getOrders call returns at
	 * once, even for another tab. It is cleared on failure or after the response is parsed.
	 */
	private boolean inProgress;

	/**
	 * Page 0 sends no page field, and the server's first page comes back. Every caller passes a
	 * null keyword, so that field is never sent.
	 */
	private void getOrders(final OrderPageInfo orderPageInfo, final int page, String keyword) {
		if (inProgress)
			return;
		inProgress = true;
		FormEncodingBuilder feb = new FormEncodingBuilder();
		feb.add("token", CompressUrl.getToken());
		String uid = SPUtils.getUid(YXApplication.getAppContext());
		feb.add("uid", uid);
		if (orderPageInfo.summary != null && !TextUtils.isEmpty(orderPageInfo.summary.getType()))
			feb.add("type", orderPageInfo.summary.getType()); // 类型 1未支付2待开课(含退款处理中)3已开课4已完成5已注销
		if(page>0)
			feb.add("page", String.valueOf(page));
		if(!TextUtils.isEmpty(keyword))
			feb.add("keyword", keyword);
		// post() runs after get(), so the request is sent as a POST with the form body.
		Request r = new Request.Builder().get().url(CompressUrl.getOrderSelectUrl()).post(feb.build()).build();
		// Callbacks run on OkHttp's background thread, so every view change is posted to
		// YXHelper.HANDLER.
		YXHelper.OK_HTTP_CLIENT.newCall(r).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				inProgress = false;
				YXHelper.HANDLER.post(new Runnable() {
					@Override
					public void run() {
						swipyRefreshLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String json = response.body().string();
				Gson gson = new Gson();
				Type type = new TypeToken<DataResp<OrderResp>>() {
				}.getType();
				final DataResp<OrderResp> dr;
				try {
					dr = gson.fromJson(json,type);
				} catch (JsonSyntaxException e) {
					// A malformed body goes through onFailure so the flag is cleared and the
					// spinner stops.
					onFailure(response.request(), new IOException(e));
					return;
				}
				inProgress = false;
				// For any code other than "0" the list stays as it was and the failure path stops
				// the refresh spinner.
				if ("0".equals(dr.code)) {
					final OrderResp o = dr.data;
					// The summary is replaced on the callback thread. Its page and total-page
					// values drive the next bottom pull.
					orderPageInfo.summary = o.summary;
					YXHelper.HANDLER.post(new Runnable() {
						@Override
						public void run() {
							String sStr = orderPageInfo.summary.getDataNum();
							if(TextUtils.isEmpty(sStr))
								sStr = "0";
							int s = Integer.parseInt(sStr);
							// Page 0 from a refresh and page 1 both replace the list; page 2 or
							// later appends. For example, a summary page of "1" with a total of
							// "3" leads the next bottom pull to request page 2, which is appended.
							if(page<=1)
								orderPageInfo.adapter.replaceAll(o.list);
							else
								orderPageInfo.adapter.addAll(o.list);
							if(s<=orderPageInfo.adapter.getCount())
								swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
							else
								swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
							orderCountTextView.setText("订单数：" + (TextUtils.isEmpty(sStr) ? "0" : sStr) + "个");
							swipyRefreshLayout.setRefreshing(false);
						}
					});
				} else {
					onFailure(response.request(), new IOException(dr.msg));
				}
			}
		});
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// When breakRequest reports true, the spinner stops and no request is made.
		if(NetWorkHelper.breakRequest()){
			swipyRefreshLayout.setRefreshing(false);
			return;
		}
		if(direction== SwipyRefreshLayoutDirection.TOP){
			getOrders(currentOrderPageInfo,0,null);
		}else{
			// A bottom pull is only possible after a server summary reported more rows than are
			// held, so page and total page come from that summary. With page "2" and a total of
			// "2", the next page is 3, which exceeds the total, so the spinner just stops.
			int page = Integer.parseInt(currentOrderPageInfo.summary.getPage())+1;
			int totalPage = Integer.parseInt(currentOrderPageInfo.summary.getTotalPage());
			if(page<=totalPage)
				getOrders(currentOrderPageInfo,page,null);
			else
				swipyRefreshLayout.setRefreshing(false);
		}
	}
}
