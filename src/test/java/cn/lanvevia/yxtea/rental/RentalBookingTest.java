/*
 * Tests booking a rented classroom. The nearest room's order screen is opened from the search
 * list, hourly slots are picked on a time screen, and the order is submitted, verified and paid
 * through a stub whose paid flag decides the outcome. After each step the slot state strings from
 * states("1", day) and the last stored order are read back from the servers. The cases cover a
 * two-day pick with a failed payment, a repeated submit followed by a paid order, and a pick that
 * must survive an adapter rebind and a failed day change.
 */
package cn.lanvevia.yxtea.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.PaySuccessActivity;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.MoreClassRoomOrderFragment;
import paystub.PayStub;
import yxserver.OrderApi;
import yxserver.RentalApi;
import yxserver.YXServer;

public class RentalBookingTest extends RentalTestBase {

    /** The order-now screen of the nearest room (中关村艺术空间, 80元 an hour). */
    static Activity openBuy() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        tapRow(list(main, R.id.clsroom_content_list), 0);
        click(main.findViewById(R.id.btn_buy));
        return next(main);
    }

    @Test
    public void slotsPickedOnTwoDaysAreOrderedAtTheirTotalAndAFailedPayLeadsToTheOrders() throws Exception {
        Activity buy = openBuy();
        assertTrue(screenText(buy).contains("钢琴 声乐  | 教室面积(㎡) | 60 | 出租方式 | 小时 | 价格 | 80元/小时"));
        click(buy.findViewById(R.id.bt_order));
        // Ordering before any time is chosen is refused with a toast.
        assertEquals("请选择租用时间", toast());

        Activity time = openTimes(buy);
        tapDay(time, 1);
        click(slot(time, 0));
        click(slot(time, 1));
        tapDay(time, 3);
        click(slot(time, 2));
        // Returning to day 1 shows its two picks again, while slot 2 picked on day 3 is unchecked
        // here, so picks are kept per day.
        tapDay(time, 1);
        assertTrue(((CheckBox) slot(time, 0)).isChecked() && ((CheckBox) slot(time, 1)).isChecked());
        assertFalse(((CheckBox) slot(time, 2)).isChecked());
        // These strings are checked again after the submit, where the marked positions change from
        // 2 to 1.
        assertEquals("0020000000000", states("1", 3));
        saveTimes(buy, time);
        assertTrue(time.isFinishing());
        assertEquals("2200000000000", states("1", 1));
        // Two slots on day 1 plus one on day 3 give 3 hours.
        assertTrue(screenText(buy).contains("租用时间 | 3小时"));

        ((EditText) buy.findViewById(R.id.et_use_for)).setText("钢琴课");
        click(buy.findViewById(R.id.bt_order));
        Activity verify = next(buy);
        pass(500);
        String text = screenText(verify);
        // 3 hours at 80元 an hour gives a total of 240元.
        assertTrue(text.contains("租用时长 | 3小时 | 总价 | 240元"));
        assertTrue(text.contains("08:00-09:00 | 09:00-10:00 | ") && text.contains("10:00-11:00 | 提交订单"));

        click(verify.findViewById(R.id.bt_settlement));
        pass(1500);
        JsonObject o = lastOrder();
        // The stored order is checked in one joined string: type 1, goods 1, 3 units, 240 paid,
        // the typed use, and buyer 1.
        assertEquals("1|1|3|240|钢琴课|1", o.get("orders_type").getAsString() + "|" + o.get("goods_id").getAsString() + "|"
                + o.get("goods_num").getAsString() + "|" + o.get("total_pay").getAsString() + "|"
                + o.get("use_for").getAsString() + "|" + o.get("buyer_uid").getAsString());
        assertEquals("1100000000000", states("1", 1));
        assertEquals("0010000000000", states("1", 3));

        Activity pay = next(verify);
        assertTrue(screenText(pay).contains("240元"));
        click(pay.findViewById(R.id.bt_pay));
        // PayStub.paid is false here, so paying fails and the screen offers the order list.
        assertTrue(screenText(pay).contains("支付失败"));
        click(byText(pay, "查看订单"));
        StartActivity orders = (StartActivity) next(pay);
        pass(1500);
        assertEquals(MoreClassRoomOrderFragment.class, top(orders));
        // The new order must be the first row of the order list.
        assertEquals(o.get("orders_sn").getAsString(), rows(list(orders, R.id.listview), R.id.tv_order_sn).get(0));
        assertEquals("1", o.get("orders_type").getAsString());
    }

    @Test
    public void aSecondSubmitIsRefusedAndAPaidOrderClosesTheBookingScreens() throws Exception {
        Activity buy = openBuy();
        Activity time = openTimes(buy);
        tapDay(time, 1);
        click(slot(time, 5));
        saveTimes(buy, time);
        click(buy.findViewById(R.id.bt_order));
        Activity verify = next(buy);
        pass(500);
        // The order count is taken before submitting, to prove the second submit adds nothing.
        int before = OrderApi.orders.size();
        click(verify.findViewById(R.id.bt_settlement));
        pass(1500);
        click(verify.findViewById(R.id.bt_settlement));
        pass(1500);
        // The second submit asks for the slot the first one already took, so it is refused and
        // only one order is stored, at 80元 for one hour.
        assertEquals("所选时间已被预订，请重新选择", toast());
        assertEquals(before + 1, OrderApi.orders.size());
        assertEquals("80", lastOrder().get("total_pay").getAsString());

        Activity pay = next(verify);
        PayStub.paid = true;
        // The flag is reset in finally so a failing click cannot leave later tests paying
        // successfully.
        try {
            click(pay.findViewById(R.id.bt_pay));
        } finally {
            PayStub.paid = false;
        }
        Activity done = next(pay);
        pass(500);
        assertTrue(done instanceof PaySuccessActivity);
        assertTrue(screenText(done).contains("支付成功"));
        // A successful payment finishes the pay, verify and buy screens together.
        assertTrue(pay.isFinishing() && verify.isFinishing() && buy.isFinishing());
    }

    @Test
    public void aPickSurvivesARebindAndAFailedDayChangeStaysOnItsDay() throws Exception {
        Activity buy = openBuy();
        Activity time = openTimes(buy);
        tapDay(time, 1);
        click(slot(time, 0));
        ((BaseAdapter) ((GridView) time.findViewById(R.id.gv_times)).getAdapter()).notifyDataSetChanged();
        pass(300);
        assertTrue(((CheckBox) slot(time, 0)).isChecked());

        // Every day fetch now fails, so tapping day 3 must leave day 1 selected.
        server.route("getRentTimesOfDay", p -> {
            throw new YXServer.Fail(5, "错误");
        });
        tapDay(time, 3);
        ViewGroup days = (ViewGroup) time.findViewById(R.id.rg_classroom_rent_date);
        assertTrue(((CheckBox) days.getChildAt(1)).isChecked());
        assertFalse(((CheckBox) days.getChildAt(3)).isChecked());
        // Registering the rental routes again restores the working handlers before the save.
        RentalApi.register(server);
        saveTimes(buy, time);
        assertTrue(time.isFinishing());
        // Only slot 0 of day 1 is saved; day 3 stays empty.
        assertEquals("2000000000000", states("1", 1));
        assertEquals("0000000000000", states("1", 3));
    }
}
