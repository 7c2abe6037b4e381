package cn.lanvevia.yxtea.rental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXHelper;
import yxserver.OrderApi;

/** Steps of the rental screens shared by the rental tests. */
public abstract class RentalTestBase extends AppTestBase {

    /** The main screen on its 租教室 tab. */
    static StartActivity openRent() throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_rent));
        return main;
    }

    /** Today plus days at local midnight. */
    static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Turns the wheels of the rent form's date dialog to today plus days and confirms. */
    static void pickDate(Activity a, int days) throws Exception {
        click(byText(a, "选择租赁时间"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = day(days);
        ((NumberPicker) d.findViewById(R.id.year)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) d.findViewById(R.id.month)).setValue(c.get(Calendar.MONTH) + 1);
        ((NumberPicker) d.findViewById(R.id.day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The text of view textId in every row of the list's adapter. */
    static List<String> rows(ListView lv, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return out;
    }

    static void tapRow(ListView lv, int i) throws Exception {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        pass(1500);
    }

    /** A pull on the refresh layout, as the finger would give it. */
    static void swipe(View layout, SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(layout, "mListener");
        l.onRefresh(direction);
        pass(1500);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the time screen from the order-now screen. */
    static Activity openTimes(Activity buy) throws Exception {
        click(buy.findViewById(R.id.rl_rent_time));
        Activity time = next(buy);
        pass(1500);
        return time;
    }

    /** "保存" on the time screen, and its result delivered to the order-now screen. */
    static void saveTimes(Activity buy, Activity time) throws Exception {
        click(time.findViewById(R.id.action_next));
        pass(500);
        Shadows.shadowOf(buy).receiveResult(new Intent(buy, time.getClass()), Shadows.shadowOf(time).getResultCode(), null);
        pass(2000);
    }

    /** Taps a date of the time screen's row. */
    static void tapDay(Activity time, int i) throws Exception {
        click(((android.view.ViewGroup) time.findViewById(R.id.rg_classroom_rent_date)).getChildAt(i));
        pass(1000);
    }

    static View slot(Activity time, int i) {
        return ((android.view.ViewGroup) time.findViewById(R.id.gv_times)).getChildAt(i);
    }

    /** The slot states ("0" free, "1" taken, "2" picked by the teacher) the server gives for a room's day. */
    static String states(String room, int days) throws Exception {
        String body = YXHelper.OK_HTTP_CLIENT.newCall(new Request.Builder().url(CompressUrl.getRentTimesOfDay())
                .post(new FormEncodingBuilder().add("token", CompressUrl.getToken()).add("uid", "1").add("id", room)
                        .add("selected", "{\"day_time\":\"\",\"time\":[\"false\"]}")
                        .add("time", String.valueOf(day(days).getTimeInMillis() / 1000)).build())
                .build()).execute().body().string();
        StringBuilder s = new StringBuilder();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data")) {
            s.append(e.getAsJsonObject().get("state").getAsString());
        }
        return s.toString();
    }

    static JsonObject lastOrder() {
        return OrderApi.orders.get(OrderApi.orders.size() - 1);
    }
}
