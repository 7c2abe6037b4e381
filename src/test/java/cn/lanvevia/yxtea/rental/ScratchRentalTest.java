package cn.lanvevia.yxtea.rental;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;

public class ScratchRentalTest extends AppTestBase {
    @Test
    public void explore() throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_rent));
        click(byText(main, "选择租赁时间"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        ((NumberPicker) d.findViewById(R.id.year)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) d.findViewById(R.id.month)).setValue(c.get(Calendar.MONTH) + 1);
        ((NumberPicker) d.findViewById(R.id.day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
        System.out.println("S4 " + screenText(main));
        click(byText(main, "开始搜索"));
        pass(1500);
        System.out.println("S6 " + top(main) + " " + screenText(main));
        saveScreen(main, "r6");
        click(byText(main, "价格"));
        pass(1000);
        System.out.println("S7 " + screenText(main));
        click(byText(main, "销量"));
        pass(1000);
        System.out.println("S8 " + screenText(main));
        click(byText(main, "筛选"));
        pass(500);
        System.out.println("S9 " + top(main) + " " + screenText(main));
        saveScreen(main, "r9");
        click(main.findViewById(R.id.rl_classroom_area));
        pass(500);
        System.out.println("S10 " + ShadowPopup() );
        pickArea(0);
        System.out.println("S11 " + screenText(main));
        click(byText(main, "确定"));
        pass(1000);
        System.out.println("S12 " + top(main) + " " + screenText(main));
        click(byText(main, "筛选"));
        click(main.findViewById(R.id.rl_classroom_major));
        pass(1000);
        click(byText(main, "芭蕾"));
        click(main.findViewById(R.id.rl_classroom_area));
        pickArea(0);
        click(byText(main, "确定"));
        pass(1000);
        System.out.println("S13 " + top(main) + " " + screenText(main));
        click(byText(main, "筛选"));
        click(main.findViewById(R.id.rl_classroom_area));
        pickArea(4);
        click(byText(main, "确定"));
        pass(1000);
        System.out.println("S14 " + top(main) + " " + screenText(main));
        click(main.findViewById(R.id.rl_edit_addr));
        System.out.println("S15 " + top(main) + " " + screenText(main));
        ((android.widget.EditText) main.findViewById(R.id.searchkey)).setText("五道口");
        pass(500);
        System.out.println("S16 " + top(main) + " " + screenText(main));
        click(((ListView) main.findViewById(R.id.list_view)).getChildAt(0));
        System.out.println("S17 " + top(main) + " " + screenText(main));
        click(byText(main, "价格"));
        click(byText(main, "距离"));
        pass(500);
        System.out.println("S18 " + top(main) + " " + screenText(main));
        ListView lv = (ListView) main.findViewById(R.id.clsroom_content_list);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        pass(1500);
        System.out.println("S19 " + top(main) + " " + screenText(main));
        saveScreen(main, "r19");
        click(byText(main, "教室评价"));
        System.out.println("S20 " + top(main) + " " + screenText(main));
        click(byText(main, "机构主页"));
        pass(1000);
        System.out.println("S21 " + top(main) + " " + screenText(main));
        saveScreen(main, "r21");
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        System.out.println("S22 " + top(main) + " " + screenText(main));
        click(main.findViewById(R.id.btn_inquire));
        android.app.Activity chat = next(main);
        pass(300);
        System.out.println("S23 " + chat + " " + screenText(chat));
        click(main.findViewById(R.id.btn_buy));
        android.app.Activity buy = next(main);
        pass(300);
        System.out.println("S24 " + buy + " " + screenText(buy));
        saveScreen(buy, "r24");
        click(buy.findViewById(R.id.rl_rent_time));
        android.content.Intent ti = org.robolectric.Shadows.shadowOf(buy).peekNextStartedActivityForResult().intent;
        android.app.Activity time = next(buy);
        pass(1500);
        System.out.println("S25 " + time + " " + screenText(time));
        saveScreen(time, "r25");
        android.widget.GridView gv = (android.widget.GridView) time.findViewById(R.id.gv_times);
        System.out.println("S25b " + gv.getChildCount() + " " + gv.getAdapter().getCount());
        click(gv.getChildAt(3));
        click(gv.getChildAt(4));
        android.widget.LinearLayout days = (android.widget.LinearLayout) time.findViewById(R.id.rg_classroom_rent_date);
        click(days.getChildAt(2));
        pass(1000);
        click(gv.getChildAt(5));
        click(days.getChildAt(0));
        pass(1000);
        System.out.println("S26 " + screenText(time));
        System.out.println("S26b " + yxserver.RentalApi.class);
        click(time.findViewById(R.id.action_next));
        pass(1000);
        System.out.println("S27 " + time.isFinishing() + " " + org.robolectric.Shadows.shadowOf(time).getResultCode());
        org.robolectric.Shadows.shadowOf(buy).receiveResult(ti, android.app.Activity.RESULT_OK, null);
        pass(1500);
        System.out.println("S28 " + screenText(buy));
        ((android.widget.EditText) buy.findViewById(R.id.et_use_for)).setText("钢琴课");
        click(buy.findViewById(R.id.bt_order));
        android.app.Activity verify = next(buy);
        pass(500);
        System.out.println("S29 " + screenText(verify));
        saveScreen(verify, "r29");
        click(verify.findViewById(R.id.bt_settlement));
        pass(1500);
        System.out.println("S30 " + yxserver.OrderApi.orders.get(yxserver.OrderApi.orders.size() - 1));
        android.app.Activity pay = next(verify);
        pass(500);
        System.out.println("S31 " + screenText(pay));
        click(pay.findViewById(R.id.bt_pay));
        pass(500);
        System.out.println("S32 " + screenText(pay));
        saveScreen(pay, "r32");
        click(byText(pay, "查看订单"));
        StartActivity orders = (StartActivity) next(pay);
        pass(1500);
        System.out.println("S33 " + top(orders) + " " + screenText(orders));
        saveScreen(orders, "r33");
    }
    @Test
    public void orders() throws Exception {
        com.google.gson.JsonObject o13 = yxserver.OrderApi.find("13");
        o13.addProperty("is_refuse_confirm", "1");
        o13.addProperty("confirm_refuse_cause", "时间不对");
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_more));
        click(byText(main, "课室订单"));
        pass(1000);
        System.out.println("O1 " + top(main) + " " + screenText(main));
        click(byText(main, "取消订单"));
        System.out.println("O2 " + top(main) + " " + screenText(main));
        saveScreen(main, "o2");
        click(main.findViewById(R.id.btn_commit));
        System.out.println("O3 " + top(main) + " " + screenText(main) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) main.findViewById(R.id.et_input)).setText("不用了");
        click(main.findViewById(R.id.btn_commit));
        pass(1000);
        System.out.println("O4 " + top(main) + " " + screenText(main) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("O4b " + yxserver.OrderApi.find("11"));
        for (String tab : new String[]{"未使用", "使用中", "已完成", "已取消"}) {
            click(byText(main, tab));
            pass(1000);
            System.out.println("O5 " + tab + " " + screenText(main));
        }
        click(byText(main, "使用中"));
        click(byText(main, "查看拒绝理由"));
        System.out.println("O6 " + top(main) + " " + screenText(main));
        click(main.findViewById(R.id.btn_commit));
        ListView lv = (ListView) main.findViewById(R.id.listview);
        click(lv.getChildAt(0));
        System.out.println("O7 " + top(main) + " " + screenText(main));
        saveScreen(main, "o7");
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        click(byText(main, "已完成"));
        click(byText(main, "待评价"));
        pass(1000);
        System.out.println("O8 " + top(main) + " " + screenText(main));
        saveScreen(main, "o8");
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        click(byText(main, "已取消"));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        pass(500);
        System.out.println("O9 " + top(main) + " " + screenText(main));
    }

    @Test
    public void mine() throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_more));
        click(byText(main, "我的课室"));
        pass(1000);
        System.out.println("M1 " + top(main) + " " + screenText(main));
        saveScreen(main, "m1");
        click(main.findViewById(R.id.iv_delete));
        pass(1000);
        System.out.println("M2 " + top(main) + " " + screenText(main) + yxserver.RentalApi.rooms.size());
    }

    static void pickArea(int i) throws Exception {
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) w.getContentView().findViewById(R.id.lv_areas);
        android.view.View row = lv.getAdapter().getView(i, null, lv);
        click(row.findViewById(R.id.tv_text_area));
        System.out.println("POP " + w.isShowing());
    }
    static String ShadowPopup() {
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w == null ? "null" : "" + w.isShowing() + " " + w.getContentView();
    }
}
