/*
 * Walks course orders and comments through the main activity. openOrders opens the order list from
 * the more tab and waits for rows. Tests then tap tabs, row buttons and dialog buttons by their
 * text, and read the server's stored orders and comments through OrderApi to see what was sent.
 * row climbs from a buyer's name to its ListView row. text flattens the visible TextViews under a
 * view into a "|"-separated string, so endsWith tells which buttons a row shows last. @Config sets
 * a 400dp by 1400dp screen, so more list rows are laid out at once.
 */
package cn.lanvevia.yxtea.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.CommentBaseFragment;
import cn.lanvevia.yxtea.fragment.CommentEditFragment;
import cn.lanvevia.yxtea.fragment.CommentWaitingFragment;
import cn.lanvevia.yxtea.fragment.CourseOrderFragment;
import cn.lanvevia.yxtea.fragment.MoreCourseOrderFragment;
import yxserver.OrderApi;
import yxserver.YXServer;

/** Course orders (更多 > 课程订单) and comments (消息 > 评价) against the replacement server. */
@Config(qualifiers = "w400dp-h1400dp")
public class OrdersTest extends AppTestBase {

    /**
     * Returns only once the list has at least one item, so callers can look rows up by text right
     * away.
     */
    private StartActivity openOrders() throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_more));
        click(byText(main, "课程订单"));
        final ListView list = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> list.getCount() > 0, 5000);
        return main;
    }

    /**
     * State tabs are found by their label and clicked like any view.
     */
    private static void tab(Activity a, String name) throws Exception {
        click(byText(a, name));
    }

    /** The list row that shows this buyer. */
    private static View row(Activity a, String buyer) {
        // Stops at the view directly under the ListView, so findViewById on the result searches
        // only that buyer's row. A name outside any ListView ends in an exception when the parents
        // run out.
        View v = byText(a, buyer);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Walks depth-first in child order, adding each visible TextView's text followed by "|". A
     * view that is not VISIBLE drops its whole subtree. For example, a visible row holding text A
     * and a hidden button B gives "A|". Buttons are TextViews, so a row's action labels come last,
     * which is what the endsWith checks rely on.
     */
    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Only the latest toast is returned, so a toast left over from an earlier step can match
     * unless ShadowToast is reset first.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads a field of an order as the server stored it, so tests see the values the app sent
     * rather than what the row shows.
     */
    private static String order(String id, String key) {
        return OrderApi.str(OrderApi.find(id), key);
    }

    /**
     * The order list is the fragment in android.R.id.content. The cast throws while another
     * fragment sits there, such as an order detail.
     */
    private static MoreCourseOrderFragment list(StartActivity main) {
        return (MoreCourseOrderFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void pull(StartActivity main, SwipyRefreshLayoutDirection d) throws Exception {
        // Calls the fragment's refresh handler directly with the direction, then allows 800 ms for
        // the reload.
        list(main).onRefresh(d);
        pass(800);
    }

    @Test
    public void courseOrdersShowFiveTabsWithCountsPagingAndTheServiceCall() throws Exception {
        // Adds eleven copies of order 1, with orders_id 100 to 110 and orders_sn removed before
        // OrderApi.fill, at the front of the list. The first tab then counts 12: a page of 10 and
        // 2 more.
        for (int i = 100; i < 111; i++) {
            JsonObject o = OrderApi.find("1").deepCopy();
            o.addProperty("orders_id", String.valueOf(i));
            o.remove("orders_sn");
            OrderApi.fill(o);
            OrderApi.orders.add(0, o);
        }
        StartActivity main = openOrders();
        ListView lv = (ListView) main.findViewById(R.id.listview);
        SwipyRefreshLayout swipe = (SwipyRefreshLayout) main.findViewById(R.id.swipyRefreshLayout);
        assertTrue(screenText(main).contains("订单数：12个"));
        assertEquals(10, lv.getAdapter().getCount());
        assertEquals(SwipyRefreshLayoutDirection.BOTH, swipe.getDirection());
        // a second pull-up while the first is loading is dropped
        list(main).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        list(main).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        pass(800);
        // Exactly 12, not 22, so the second pull-up was ignored. The short second page then limits
        // the layout to TOP.
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals(SwipyRefreshLayoutDirection.TOP, swipe.getDirection());

        String[] tabs = {"未开课", "已开课", "已完成", "已注销"};
        // Each tab's header count must match its adapter count. For example, the started tab shows
        // 3 orders and has 3 rows.
        String[] counts = {"2", "3", "2", "3"};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]);
            assertTrue(screenText(main).contains("订单数：" + counts[i] + "个"));
            assertEquals(Integer.parseInt(counts[i]), lv.getAdapter().getCount());
        }
        click(byText(main, "联系客服"));
        Intent call = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The service button starts an ACTION_CALL intent with a tel: number.
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void eachStateOffersItsOwnActions() throws Exception {
        StartActivity main = openOrders();
        // An unpaid row offers close and change-price buttons.
        assertTrue(text(row(main, "李晓雨")).contains("关闭订单|改价|"));
        tab(main, "未开课");
        // endsWith pins the last texts of the row, so no other button follows the confirm button.
        assertTrue(text(row(main, "王子涵")).endsWith("共 10 个课时|已上 0 个课时|确认上课|"));
        assertTrue(text(row(main, "陈一鸣")).endsWith("元/2课时|处理买家退款请求|"));
        tab(main, "已开课");
        // A confirmation the buyer refused shows both the view-reason button and the confirm
        // button.
        assertTrue(text(row(main, "刘思琪")).endsWith("已上 3 个课时|查看拒绝理由|确认上课|"));
        assertTrue(text(row(main, "何嘉怡")).endsWith("已上 2 个课时|处理买家退款请求|"));
        assertTrue(text(row(main, "赵天宇")).endsWith("已上 1 个课时|"));
        tab(main, "已完成");
        // On finished rows, tv_action is a status button: enabled while a comment is awaited,
        // disabled once one is given.
        assertTrue(row(main, "孙悦").findViewById(R.id.tv_action).isEnabled());
        assertTrue(text(row(main, "孙悦")).endsWith("待评价|"));
        assertFalse(row(main, "周子轩").findViewById(R.id.tv_action).isEnabled());
        assertTrue(text(row(main, "周子轩")).endsWith("已评价|"));
        tab(main, "已注销");
        // Each cancelled row shows the time label for how it ended (cancelled, closed or
        // refunded). All three end in the same disabled cancelled status.
        String[][] rows = {{"吴佳怡", "取消时间:"}, {"冯雨桐", "关闭时间:"}, {"郑浩然", "退款时间:"}};
        for (String[] r : rows) {
            assertTrue(text(row(main, r[0])).contains(r[1]));
            assertTrue(text(row(main, r[0])).endsWith("已取消|"));
            assertFalse(row(main, r[0]).findViewById(R.id.tv_action).isEnabled());
        }
    }

    @Test
    public void changingThePriceChecksTheInputAndTheRowShowsTheNewPrice() throws Exception {
        StartActivity main = openOrders();
        click(byText(main, "改价"));
        assertTrue(screenText(main).contains("原价：2000元/10课时"));
        // The hint holds the current price and the dialog header the original one.
        assertEquals("1800", ((EditText) main.findViewById(R.id.et_new_price)).getHint().toString());
        click(byText(main, "确定"));
        // An empty price and a price equal to the current one are each refused with a toast, and
        // the dialog stays open.
        assertEquals("价格未设置", toast());
        type(main, R.id.et_new_price, "1800");
        click(byText(main, "确定"));
        assertEquals("价格并改变", toast());
        assertTrue(screenText(main).contains("修改价格"));

        type(main, R.id.et_new_price, "1500");
        click(byText(main, "确定"));
        pass(600);
        assertEquals("修改成功", toast());
        assertFalse(screenText(main).contains("修改价格"));
        // The row shows the new total. The server keeps the previous price in old_pay and
        // orders_type reads 1.
        assertTrue(text(row(main, "李晓雨")).contains("1500|元/10小时|"));
        assertEquals("1500", order("1", "total_pay"));
        assertEquals("2000", order("1", "old_pay"));
        assertEquals("1", order("1", "orders_type"));
    }

    @Test
    public void closingAnUnpaidOrderWithAReasonMovesItToTheCancelledTab() throws Exception {
        StartActivity main = openOrders();
        click(byText(main, "关闭订单"));
        click(byText(main, "确定"));
        assertEquals("请输入关闭理由", toast());
        type(main, R.id.et_input, "学员时间冲突");
        click(byText(main, "确定"));
        pass(600);
        assertEquals("修改成功", toast());
        // Closing stores orders_type 5, orders_state 7 and the typed reason as over_reason.
        assertEquals("5", order("1", "orders_type"));
        assertEquals("7", order("1", "orders_state"));
        assertEquals("学员时间冲突", order("1", "over_reason"));

        // The list changes only after a top pull. The unpaid tab drops from 1 to 0 and the
        // cancelled tab rises from 3 to 4, showing a closing time for the row.
        pull(main, SwipyRefreshLayoutDirection.TOP);
        assertTrue(screenText(main).contains("订单数：0个"));
        tab(main, "已注销");
        assertTrue(screenText(main).contains("订单数：4个"));
        assertTrue(text(row(main, "李晓雨")).contains("关闭时间:"));
    }

    @Test
    public void confirmingLessonsChecksTheCountAndMovesAPaidOrderToStarted() throws Exception {
        StartActivity main = openOrders();
        tab(main, "未开课");
        click(row(main, "王子涵").findViewById(R.id.tv_action));
        // Each wrong input with its toast: empty, 11 (above this order's 10 lessons), and 0, which
        // does not exceed the lessons already recorded.
        String[][] wrong = {{"", "格式不正确"}, {"11", "超时最大课时数"}, {"0", "不能少于已上的课时"}};
        for (String[] w : wrong) {
            type(main, R.id.et_input_keshi, w[0]);
            click(byText(main, "确定"));
            assertEquals(w[1], toast());
        }
        // A valid count stores orders_type 3 and confirming_num 3, so the order leaves the
        // not-started tab (2 to 1) and appears under started.
        type(main, R.id.et_input_keshi, "3");
        click(byText(main, "确定"));
        pass(600);
        assertEquals("确认成功", toast());
        assertTrue(screenText(main).contains("订单数：1个"));
        assertFalse(screenText(main).contains("王子涵"));
        assertEquals("3", order("2", "orders_type"));
        assertEquals("3", order("2", "confirming_num"));

        tab(main, "已开课");
        assertTrue(text(row(main, "王子涵")).contains("已上 3 个课时|"));
        // a refused claim may be made again, above what the buyer accepted
        click(row(main, "刘思琪").findViewById(R.id.btn_order_action2));
        type(main, R.id.et_input_keshi, "4");
        click(byText(main, "确定"));
        pass(600);
        assertEquals("0", order("4", "is_refuse_confirm"));
        assertTrue(text(row(main, "刘思琪")).endsWith("已上 4 个课时|确认上课|"));
    }

    @Test
    public void startedOrdersShowTheRefusalReasonAndTheRefundRequest() throws Exception {
        StartActivity main = openOrders();
        tab(main, "已开课");
        click(byText(main, "查看拒绝理由"));
        // The refusal dialog shows the buyer's reason stored with the order, and its confirm
        // button closes it.
        assertTrue(screenText(main).contains("拒绝理由 | 关闭 | 买家拒绝详细理由 | 第4节课因老师有事改期，并未上课 | 确定"));
        click(byText(main, "确定"));
        assertFalse(screenText(main).contains("买家拒绝详细理由"));

        // btn_order_action1 on a started row with a refund request opens the refund dialog.
        click(row(main, "何嘉怡").findViewById(R.id.btn_order_action1));
        assertTrue(screenText(main).contains("退款申请 | 买家申请退款，请处理。 | 拒绝 | 同意"));
        click(byText(main, "同意"));
        assertFalse(screenText(main).contains("退款申请"));
        // Agreeing on order 17 stores refund_state "1". The refusal below on order 3 also stores
        // "1".
        assertEquals("1", order("17", "refund_state"));

        tab(main, "未开课");
        click(byText(main, "处理买家退款请求"));
        click(byText(main, "拒绝"));
        assertFalse(screenText(main).contains("退款申请"));
        assertEquals("1", order("3", "refund_state"));
    }

    @Test
    public void aRowOpensTheCourseOrderDetail() throws Exception {
        StartActivity main = openOrders();
        tab(main, "已注销");
        ListView lv = (ListView) main.findViewById(R.id.listview);
        View closed = row(main, "冯雨桐");
        // Clicking the row at its adapter position opens that order's detail as
        // CourseOrderFragment. A closed order shows its closing time and reason.
        lv.performItemClick(closed, lv.getPositionForView(closed), 0);
        pass(600);
        assertEquals(CourseOrderFragment.class, top(main));
        String shown = screenText(main);
        assertTrue(shown.contains("课程订单详情"));
        assertTrue(shown.contains("已关闭"));
        assertTrue(shown.contains("关闭时间 | 2016-06-07 18:00:00 | 关闭原因 | 学员要求更换时间，重新下单"));
        // Back pops the detail, and the order list is on top again.
        main.onBackPressed();
        pass(600);
        assertEquals(MoreCourseOrderFragment.class, top(main));

        tab(main, "已开课");
        // A plain click on the row view opens the detail too.
        click(row(main, "刘思琪"));
        assertEquals(CourseOrderFragment.class, top(main));
        assertTrue(screenText(main).contains("开课时间 | 2016-05-21 15:00"));
        assertTrue(screenText(main).contains("原价(元) | 1700 | 优惠(元) | 0"));
    }

    @Test
    public void commentingOnAFinishedOrderMarksItAndASecondCommentIsRefused() throws Exception {
        StartActivity main = openOrders();
        tab(main, "已完成");
        click(byText(main, "待评价"));
        assertEquals(CommentEditFragment.class, top(main));
        // The comment form opens with the buyer, course and time of the finished order.
        assertTrue(screenText(main).contains("孙悦 | 钢琴启蒙一对一 | 2016-05-30 16:00:00"));
        click(byText(main, "提交"));
        assertEquals("请输入评论内容", toast());
        // Choosing the middle grade and setting the second bar to 3 stores overall "2" and com_two
        // 3. The untouched bars keep 5, giving "5|3|5".
        click(byText(main, "中评"));
        ((RatingBar) main.findViewById(R.id.ratingbar_comm2)).setRating(3);
        assertTrue(screenText(main).contains("服务态度 | 3分"));
        type(main, R.id.et_pingjia, "练习不太认真");
        click(byText(main, "提交"));
        pass(600);
        assertEquals("保存成功", toast());
        assertEquals(MoreCourseOrderFragment.class, top(main));
        JsonObject c = OrderApi.commentOf("1", "6");
        assertEquals("206", OrderApi.str(c, "to_uid"));
        assertEquals("2", OrderApi.str(c, "overall"));
        assertEquals("5|3|5", OrderApi.str(c, "com_one") + "|" + OrderApi.str(c, "com_two") + "|" + OrderApi.str(c, "com_three"));

        // A second comment on the same order is refused with a toast, and the form stays on top.
        click(byText(main, "待评价"));
        type(main, R.id.et_pingjia, "再评一次");
        click(byText(main, "提交"));
        pass(600);
        assertEquals("您已评价过该订单", toast());
        assertEquals(CommentEditFragment.class, top(main));
        main.onBackPressed();
        pass(600);
        // After back and a top pull, the row's status reads as commented.
        pull(main, SwipyRefreshLayoutDirection.TOP);
        assertTrue(text(row(main, "孙悦")).endsWith("已评价|"));
    }

    @Test
    public void theCommentsScreenListsWaitingOrdersAndEditsAComment() throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_message));
        click(byText(main, "评价"));
        pass(600);
        assertEquals(CommentBaseFragment.class, top(main));
        // The header shows the comment total and the number of orders waiting for a comment.
        assertTrue(screenText(main).contains("共2条评价 | 待评价(2)"));

        click(main.findViewById(R.id.vg_waiting));
        pass(600);
        assertEquals(CommentWaitingFragment.class, top(main));
        // The waiting list holds a room row next to buyer rows, and each has its own comment
        // button.
        assertTrue(text(row(main, "中关村艺术空间")).contains("钢琴、声乐|"));
        click(row(main, "孙悦").findViewById(R.id.btn_comment));
        type(main, R.id.et_pingjia, "按时上课");
        click(byText(main, "提交"));
        pass(600);
        assertEquals(CommentWaitingFragment.class, top(main));
        // After a submit, the form pops back to the waiting list and that row is gone.
        assertFalse(screenText(main).contains("孙悦"));
        click(row(main, "中关村艺术空间").findViewById(R.id.btn_comment));
        type(main, R.id.et_pingjia, "隔音一般");
        click(byText(main, "提交"));
        pass(600);
        // Each saved comment goes to its own to_uid, so both waiting items got separate comments.
        assertEquals("301", OrderApi.str(OrderApi.commentOf("1", "14"), "to_uid"));
        assertEquals("206", OrderApi.str(OrderApi.commentOf("1", "6"), "to_uid"));
        main.onBackPressed();
        pass(600);
        // Back on the summary, the two new comments raise the total from 2 to 4, and nothing
        // waits.
        assertTrue(screenText(main).contains("共4条评价 | 待评价(0)"));

        // btn_edit reopens a saved comment with its text and scores filled in.
        click(row(main, "周子轩").findViewById(R.id.btn_edit));
        assertTrue(screenText(main).contains("孩子上课很认真，进步明显。"));
        assertTrue(screenText(main).contains("守时程度 | 4分"));
        type(main, R.id.et_pingjia, "进步很快");
        click(byText(main, "提交"));
        pass(600);
        assertEquals(CommentBaseFragment.class, top(main));
        assertTrue(text(row(main, "周子轩")).contains("进步很快|"));
        assertTrue(text(row(main, "周子轩")).endsWith("已修改|"));
        // After an edit, the comment is stored with is_com "1" and the row ends with the modified
        // status.
        assertEquals("1", OrderApi.str(OrderApi.commentOf("1", "7"), "is_com"));
    }

    @Test
    public void aFailedReloadStopsTheSpinnerAndTheNextReloadStillRuns() throws Exception {
        StartActivity main = openOrders();
        SwipyRefreshLayout swipe = (SwipyRefreshLayout) main.findViewById(R.id.swipyRefreshLayout);
        // The first reload gets an HTML body instead of JSON, and the second has its handler throw
        // Fail. Either way the spinner stops.
        server.route("getOrderSelectUrl", p -> new YXServer.Raw("text/html", "oops"));
        swipe.setRefreshing(true);
        pull(main, SwipyRefreshLayoutDirection.TOP);
        assertFalse(swipe.isRefreshing());
        server.route("getOrderSelectUrl", p -> { throw new YXServer.Fail(5, "错误"); });
        swipe.setRefreshing(true);
        pull(main, SwipyRefreshLayoutDirection.TOP);
        assertFalse(swipe.isRefreshing());
        // The row keeps the price from the first load after both failures.
        assertTrue(text(row(main, "李晓雨")).contains("1800|"));
    }

    @Test
    public void aRowWhoseRefundStateTurnsEmptyDropsTheRefundButton() throws Exception {
        StartActivity main = openOrders();
        tab(main, "未开课");
        assertTrue(text(row(main, "陈一鸣")).endsWith("处理买家退款请求|"));
        // An empty refund_state counts as no request. After the reload that row ends at its price
        // text, while the other row keeps its confirm button.
        OrderApi.find("3").addProperty("refund_state", "");
        pull(main, SwipyRefreshLayoutDirection.TOP);
        assertTrue(text(row(main, "陈一鸣")).endsWith("元/2课时|"));
        assertTrue(text(row(main, "王子涵")).endsWith("确认上课|"));
    }

    @Test
    public void aFailedPriceChangeShowsTheFailureAndDoesNotReloadTheList() throws Exception {
        StartActivity main = openOrders();
        AtomicInteger reloads = new AtomicInteger();
        // Counts calls to the list endpoint. It stays 0, so a failed price change never triggers a
        // reload.
        server.route("getOrderSelectUrl", p -> { reloads.incrementAndGet(); throw new YXServer.Fail(5, "错误"); });
        // The price change gets an HTML body, and the dialog still closes with a failure toast.
        server.route("getOrderMidifyPriceUrl", p -> new YXServer.Raw("text/html", "oops"));
        click(byText(main, "改价"));
        type(main, R.id.et_new_price, "1500");
        click(byText(main, "确定"));
        pass(600);
        assertEquals("修改失败", toast());
        assertFalse(screenText(main).contains("修改价格"));

        // Reset so the second toast check cannot pass on the first failure's toast.
        ShadowToast.reset();
        server.route("getOrderMidifyPriceUrl", p -> { throw new YXServer.Fail(5, "错误"); });
        click(byText(main, "改价"));
        type(main, R.id.et_new_price, "1500");
        click(byText(main, "确定"));
        pass(600);
        assertEquals("修改失败", toast());
        assertEquals(0, reloads.get());
        // The stored price is unchanged after both failures.
        assertEquals("1800", order("1", "total_pay"));
    }

    @Test
    public void leavingADialogWhileItsRequestRunsKeepsTheAppAlive() throws Exception {
        StartActivity main = openOrders();
        click(byText(main, "改价"));
        type(main, R.id.et_new_price, "1500");
        // performClick starts the request and the dialog is popped before pass runs. The result
        // must still arrive, toast and update the row without a crash.
        byText(main, "确定").performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        pass(800);
        assertEquals("修改成功", toast());
        assertTrue(text(row(main, "李晓雨")).contains("1500|"));

        tab(main, "未开课");
        click(row(main, "王子涵").findViewById(R.id.tv_action));
        type(main, R.id.et_input_keshi, "3");
        byText(main, "确定").performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        pass(800);
        assertEquals("确认成功", toast());
        assertEquals("3", order("2", "orders_type"));

        tab(main, "已完成");
        click(byText(main, "待评价"));
        type(main, R.id.et_pingjia, "练习认真");
        byText(main, "提交").performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        pass(800);
        assertEquals("保存成功", toast());
        assertEquals(MoreCourseOrderFragment.class, top(main));
    }

    @Test
    public void theOrderDialogsAreRebuiltAfterARotation() throws Exception {
        StartActivity main = openOrders();
        click(byText(main, "改价"));
        // recreate rebuilds the activity and returns the new one. The test only requires that
        // rebuilding with a dialog open does not throw.
        main = recreate(main);
        // Reopens the order list from the more tab, then a second rebuild is done with the confirm
        // dialog open.
        click(main.findViewById(R.id.tab_more));
        click(byText(main, "课程订单"));
        tab(main, "未开课");
        click(row(main, "王子涵").findViewById(R.id.tv_action));
        recreate(main);
    }

    @Test
    public void aFailedCloseOrConfirmIsShown() throws Exception {
        StartActivity main = openOrders();
        tab(main, "未开课");
        // The confirm call gets an HTML body. The toast reports a network error and btn_commit is
        // clickable again for another try.
        server.route("getOrderCourseConfirmUrl", p -> new YXServer.Raw("text/html", "oops"));
        click(row(main, "王子涵").findViewById(R.id.tv_action));
        type(main, R.id.et_input_keshi, "3");
        click(byText(main, "确定"));
        pass(600);
        assertEquals("网络异常", toast());
        assertTrue(main.findViewById(R.id.btn_commit).isClickable());
        main.onBackPressed();
        pass(600);

        // With the server stopped, closing an unpaid order fails. The longer pass allows for the
        // failed connection before the failure toast is checked.
        server.stop();
        tab(main, "未支付");
        click(byText(main, "关闭订单"));
        type(main, R.id.et_input, "学员时间冲突");
        click(byText(main, "确定"));
        pass(1500);
        assertEquals("修改失败", toast());
    }
}
