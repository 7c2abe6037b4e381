/*
 * Tests the classroom orders reached through the 更多 tab. It covers the state tabs, paying or
 * cancelling an unpaid order, commenting a finished one, the teacher's own rooms, refund requests,
 * surviving a recreate, and broken or failed server replies. Several tests first edit seeded
 * orders found by id on the order server to reach the state they need. They then open a row of 更多,
 * switch tabs with a pause for each list to load, and read the screen text or the records the
 * server stored. Routes replaced to fail are restored by calling register again before the step
 * that needs them.
 */
package cn.lanvevia.yxtea.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.PaySuccessActivity;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.ClassRoomOrderMoreShenqingTuikuanFloatFragment;
import cn.lanvevia.yxtea.fragment.ClassRoomOrderMoreShowReasonFloatFragment;
import cn.lanvevia.yxtea.fragment.ClassroomOrderFragment;
import cn.lanvevia.yxtea.fragment.CommentEditFragment;
import cn.lanvevia.yxtea.fragment.MoreClassRoomOrderFragment;
import paystub.PayStub;
import yxserver.OrderApi;
import yxserver.RentalApi;
import yxserver.YXServer;

public class RentalOrdersTest extends RentalTestBase {

    /** 更多 → one of its rows. */
    static StartActivity openMore(String row) throws Exception {
        // Opens the home screen, switches to the 更多 tab, taps the row with the given text, and
        // waits 1000 ms for it to load.
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_more));
        click(byText(main, row));
        pass(1000);
        return main;
    }

    @Test
    public void eachTabShowsTheActionsOfItsStateAndRowsOpenTheDetail() throws Exception {
        // Order 13 is given a refusal and its cause, so its in-use row offers a link to the
        // refusal reason.
        JsonObject started = OrderApi.find("13");
        started.addProperty("is_refuse_confirm", "1");
        started.addProperty("confirm_refuse_cause", "时间不对");
        StartActivity main = openMore("课室订单");
        assertEquals(MoreClassRoomOrderFragment.class, top(main));
        assertTrue(screenText(main).contains("订单数：1个"));
        assertTrue(screenText(main).contains("下单时间:"));
        // The default tab lists one unpaid order with time left and both the cancel and pay
        // actions.
        assertTrue(screenText(main).contains("剩余23小时") && screenText(main).contains("取消订单 | 付款"));

        click(byText(main, "未使用"));
        pass(1000);
        String text = screenText(main);
        assertTrue(text.contains("付款时间:") && text.contains("元/3小时"));
        // Unused orders show their pay time but none of the cancel, comment or reason actions.
        assertFalse(text.contains("取消订单") || text.contains("评价") || text.contains("理由"));

        click(byText(main, "使用中"));
        pass(1000);
        click(byText(main, "查看拒绝理由"));
        assertTrue(screenText(main).contains("拒绝理由 | 关闭 | 买家拒绝详细理由 | 时间不对"));
        click(byText(main, "确定"));
        // Clicking a row opens the order detail; popping the back stack returns to the list before
        // the next tab is tried.
        click(list(main, R.id.listview).getChildAt(0));
        assertEquals(ClassroomOrderFragment.class, top(main));
        text = screenText(main);
        assertTrue(text.contains("订单状态 | 进行中") && text.contains("共 2 小时") && text.contains("开课时间 | 2016-06-14 10:00"));
        main.getSupportFragmentManager().popBackStack();
        pass(500);

        click(byText(main, "已完成"));
        pass(1000);
        // The finished tab holds both a commented and an uncommented order.
        assertTrue(screenText(main).contains("已评价") && screenText(main).contains("待评价"));

        click(byText(main, "已取消"));
        pass(1000);
        assertTrue(screenText(main).contains("取消时间:2016-06-07 11:00:00 | 300 | 元/2小时 | 已取消"));
        tapRow(list(main, R.id.listview), 0);
        text = screenText(main);
        // A cancelled order's detail shows its cancel reason and has no pay time.
        assertTrue(text.contains("订单状态 | 已取消") && text.contains("取消原因 | 课程调整，暂不需要教室"));
        assertFalse(text.contains("付款时间"));
    }

    @Test
    public void anUnpaidOrderIsPaidOrCancelledWithAReasonWhichFreesItsSlots() throws Exception {
        // Day 2's state string has two marked positions before the cancel and none after it, which
        // is how the freed slots are seen.
        assertEquals("0011000000000", states("1", 2));
        StartActivity main = openMore("课室订单");
        click(byText(main, "付款"));
        Activity pay = next(main);
        // The unpaid order costs 160元.
        assertTrue(screenText(pay).contains("160元"));
        PayStub.paid = true;
        try {
            // PayStub.paid is cleared in finally, whatever the click does, so no later test pays
            // by accident.
            click(pay.findViewById(R.id.bt_pay));
        } finally {
            PayStub.paid = false;
        }
        assertTrue(next(pay) instanceof PaySuccessActivity);

        click(byText(main, "取消订单"));
        click(main.findViewById(R.id.btn_commit));
        // The cancel dialog refuses an empty reason before sending anything.
        assertEquals("请输入取消理由", toast());
        ((EditText) main.findViewById(R.id.et_input)).setText("不用了");
        click(main.findViewById(R.id.btn_commit));
        pass(1000);
        assertEquals("取消成功", toast());
        JsonObject o = OrderApi.find("11");
        // The cancelled order must end with orders_type and orders_state both 5 and the typed
        // reason stored.
        assertEquals("5|5|不用了", o.get("orders_type").getAsString() + "|" + o.get("orders_state").getAsString() + "|"
                + o.get("over_reason").getAsString());
        assertTrue(screenText(main).contains("订单数：0个"));
        assertEquals("0000000000000", states("1", 2));
    }

    @Test
    public void aFinishedRentalIsCommented() throws Exception {
        StartActivity main = openMore("课室订单");
        click(byText(main, "已完成"));
        pass(1000);
        click(byText(main, "待评价"));
        pass(1000);
        assertEquals(CommentEditFragment.class, top(main));
        ((EditText) main.findViewById(R.id.et_pingjia)).setText("琴房安静");
        click(main.findViewById(R.id.bt_save));
        pass(1000);
        // The comment is read back from the order server with "1" and "14" and must carry pid 1,
        // to_uid 301 and the typed text.
        JsonObject c = OrderApi.commentOf("1", "14");
        assertNotNull(c);
        assertEquals("1|301|琴房安静", c.get("pid").getAsString() + "|" + c.get("to_uid").getAsString() + "|"
                + c.get("info").getAsString());
    }

    @Test
    public void myClassroomsListTheTeachersOwnRoomsAndDeleteOne() throws Exception {
        StartActivity main = openMore("我的课室");
        ListView lv = list(main, R.id.lv_classroom);
        assertEquals("[钢琴]", rows(lv, R.id.tv_type).toString());
        assertTrue(screenText(main).contains("18 | ㎡ | 60 | 已发布"));
        // The delete route fails first, so the row must stay and an error toast must show;
        // registering the routes again lets the second delete go through.
        server.route("getClassRoomDeleteUrl", p -> {
            throw new YXServer.Fail(5, "错误");
        });
        click(main.findViewById(R.id.iv_delete));
        pass(500);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("删除失败！", toast());
        RentalApi.register(server);
        click(main.findViewById(R.id.iv_delete));
        pass(500);
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(screenText(main).contains("还没有教室"));
        // Room id 4 must be gone from the server's room list, not only from the screen.
        for (JsonObject r : RentalApi.rooms) {
            assertFalse("4".equals(r.get("id").getAsString()));
        }
    }

    @Test
    public void aRefundRequestIsHandledFromTheUnusedAndTheUsingTab() throws Exception {
        // Orders 12 and 13 get an open refund request, and order 12 a request time, so both the
        // unused and in-use tabs offer to handle it.
        OrderApi.find("12").addProperty("refund_state", "1");
        OrderApi.find("12").addProperty("refund_apply_time", "2016-06-13 09:00:00");
        OrderApi.find("13").addProperty("refund_state", "1");
        StartActivity main = openMore("课室订单");
        click(byText(main, "未使用"));
        pass(1000);
        assertTrue(screenText(main).contains("申请退款时间:2016-06-13 09:00:00"));
        click(byText(main, "处理买家退款请求"));
        assertEquals(ClassRoomOrderMoreShenqingTuikuanFloatFragment.class, top(main));
        main.getSupportFragmentManager().popBackStack();
        pass(500);

        click(byText(main, "使用中"));
        pass(1000);
        click(byText(main, "处理买家退款请求"));
        assertEquals(ClassRoomOrderMoreShenqingTuikuanFloatFragment.class, top(main));
    }

    @Test
    public void anOrderDetailAndARefusalReasonOutliveARecreate() throws Exception {
        JsonObject started = OrderApi.find("13");
        started.addProperty("is_refuse_confirm", "1");
        started.addProperty("confirm_refuse_cause", "时间不对");
        StartActivity main = openMore("课室订单");
        click(byText(main, "使用中"));
        pass(1000);
        click(byText(main, "查看拒绝理由"));
        assertEquals(ClassRoomOrderMoreShowReasonFloatFragment.class, top(main));
        // Recreating while the reason dialog is on top must not fail; the list is then opened
        // again through openMore.
        recreate(main);

        main = openMore("课室订单");
        click(byText(main, "使用中"));
        pass(1000);
        click(list(main, R.id.listview).getChildAt(0));
        assertEquals(ClassroomOrderFragment.class, top(main));
        // The saved state is written to a parcel, as the system keeps it.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        // Parcel.writeBundle flattens every saved value, so a value that cannot be parcelled would
        // throw here, before the recreate.
        Parcel.obtain().writeBundle(state);
        recreate(main);
    }

    @Test
    public void aBrokenListReplyAndAFailedCancelAreNoDeadEnds() throws Exception {
        // The buyer order list answers with an HTML page, which must end in an empty list of 0
        // orders; after the routes are restored, a pull from the top reloads the 1 order.
        server.route("getOrderBuyerUrl", p -> new YXServer.Raw("text/html", "oops"));
        StartActivity main = openMore("课室订单");
        assertTrue(screenText(main).contains("订单数：0个"));
        OrderApi.register(server);
        swipe(main.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP);
        assertTrue(screenText(main).contains("订单数：1个"));

        click(byText(main, "取消订单"));
        ((EditText) main.findViewById(R.id.et_input)).setText("不用了");
        // Stopping the server makes the cancel request fail on the network, which must show the
        // network-failure toast.
        server.stop();
        click(main.findViewById(R.id.btn_commit));
        pass(1000);
        assertEquals("取消失败，请检查网络", toast());
    }
}
