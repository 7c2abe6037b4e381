/*
 * Checks the message list, the settings screens and the points mall reached from tabs 3 and 4 of
 * the main fragment. Each test checks both what is shown and what the server fixtures recorded. A
 * test opens a tab row, taps through screens by their text, and compares web view URLs and the
 * HTML served at them with expected pages. Refresh listeners are called directly, through
 * HomeTest.swipe or by reflection on PullToRefreshBase. server.route swaps a handler so that a
 * call fails, to check how the screen recovers.
 */
package cn.lanvevia.yxtea.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.lanvevia.android.comm.refreash.PullToRefreshBase;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.LoginActivity;
import cn.lanvevia.yxtea.activity.MessageVisitedActivity;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.HelpWebViewFragment;
import cn.lanvevia.yxtea.fragment.LostPassWordFragment;
import cn.lanvevia.yxtea.fragment.SettingFragment;
import yxserver.HomeApi;

/** The 消息 and 更多 tabs: system messages, settings (account, feedback, help, about, logout), points mall. */
public class MoreTest extends AppTestBase {

    /**
     * Tab indexes follow FragmentMainFragment's order. Here 3 leads to the system messages and 4
     * to settings and the points mall. The pass lets the tab switch settle before the row is
     * looked up by text.
     */
    static StartActivity openTab(int tab, String row) throws Exception {
        StartActivity main = openMain();
        FragmentMainFragment.instance.setTabSelection(tab);
        pass(300);
        click(byText(main, row));
        return main;
    }

    /**
     * Reads the whole response as UTF-8. A connection or HTTP failure throws from openStream and
     * fails the test.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Only the URL last loaded into the id_web WebView is recorded, not the rendered page. Tests
     * use fetch to check the page body.
     */
    static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.id_web)).getLastLoadedUrl();
    }

    /**
     * Finds a message in the teacher record by string id and fails with that id if it is absent.
     * Tests read its visited field to see what the app sent.
     */
    static JsonObject message(String id) {
        for (com.google.gson.JsonElement m : HomeTest.teacher().getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void systemMessagesPageAndATapMarksOneReadAndOpensIt() throws Exception {
        StartActivity main = openTab(3, "系统消息");
        // The messages row starts a separate activity, fetched with next.
        Activity list = next(main);
        pass(800);
        ListView rows = (ListView) list.findViewById(R.id.message_listview);
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) list.findViewById(R.id.swipyRefreshLayout);
        assertTrue(screenText(list).startsWith("系统消息 | 课程订单提醒 | 2016-06-14 10:00 | "));
        // The first page holds 10 rows, and pulling is allowed both ways while more pages may
        // follow.
        assertEquals(10, rows.getAdapter().getCount());
        assertEquals(SwipyRefreshLayoutDirection.BOTH, swipy.getDirection());
        // A bottom pull loads the next page: 10 + 2 = 12 rows. Because the page came back short,
        // the layout is limited to TOP, so no further load-more is offered.
        HomeTest.swipe(swipy, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(12, rows.getAdapter().getCount());
        assertEquals(SwipyRefreshLayoutDirection.TOP, swipy.getDirection());

        // visited is "1" before the tap and "2" after, so opening a message makes the server mark
        // it read.
        assertEquals("1", message("12").get("visited").getAsString());
        HomeTest.clickRow(list, "课程订单提醒");
        pass(500);
        assertEquals("2", message("12").get("visited").getAsString());
        Activity detail = next(list);
        assertTrue(detail instanceof MessageVisitedActivity);
        assertTrue(screenText(detail).contains("课程订单提醒 | 2016-06-14 10:00 | 学员李晓雨预订了您的课程"));

        // A top pull reloads from page one, back to 10 rows.
        HomeTest.swipe(swipy, SwipyRefreshLayoutDirection.TOP);
        assertEquals(10, rows.getAdapter().getCount());
        TextView title = (TextView) byText(list, "课程订单提醒");
        // A read row's title is drawn in lightgray without fake bold, while an unread title stays
        // bold.
        assertEquals(list.getResources().getColor(R.color.lightgray), title.getCurrentTextColor());
        assertFalse(title.getPaint().isFakeBoldText());
        assertTrue(((TextView) byText(list, "认证审核结果")).getPaint().isFakeBoldText());

        // the server refuses a refresh: the spinner stops and the list stays
        server.route("getSystemMessage", p -> { throw new yxserver.YXServer.Fail(5, "错误"); });
        // The spinner is switched on first so the next assertion shows the failure handler turned
        // it off. The 10 rows from before stay.
        swipy.setRefreshing(true);
        HomeTest.swipe(swipy, SwipyRefreshLayoutDirection.TOP);
        assertFalse(swipy.isRefreshing());
        assertEquals(10, rows.getAdapter().getCount());
    }

    @Test
    public void settingsShowTheAccountSendFeedbackOpenHelpAndLogOut() throws Exception {
        StartActivity main = openTab(4, "设置");
        assertEquals(SettingFragment.class, top(main));
        click(byText(main, "账号管理"));
        // The account screen shows the mobile number from the account record, then the
        // change-password row.
        assertTrue(screenText(main).contains("手机号 | 13800000000 | 修改密码"));
        click(byText(main, "修改密码"));
        Activity login = next(main);
        pass(300);
        // Change password starts LoginActivity with LostPassWordFragment on top. Popping main's
        // stack takes account management off, so settings is on top again.
        assertEquals(LostPassWordFragment.class, top((LoginActivity) login));
        main.getSupportFragmentManager().popBackStackImmediate();

        click(byText(main, "意见反馈"));
        click(byText(main, "提交"));
        // HomeApi.feedback ends with exactly one entry, so this empty attempt sent nothing.
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_yijian)).setText("希望增加课程提醒");
        click(byText(main, "提交"));
        // A successful submit returns to SettingFragment. Waiting on top() covers the request
        // time, where a fixed pass might not.
        waitFor(() -> top(main) == SettingFragment.class, 5000);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HomeApi.feedback.size());
        JsonObject sent = HomeApi.feedback.get(0).getAsJsonObject();
        assertEquals("1", sent.get("uid").getAsString());
        assertEquals("希望增加课程提醒", sent.get("info").getAsString());

        click(byText(main, "使用帮助"));
        // Each pair is a help row label and the URL the app must load for it. The page served
        // there must carry the same label as its h2 heading.
        String[][] pages = {{"付款学课", CompressUrl.getDocPay()}, {"退款维权", CompressUrl.getDocRights()},
                {"评价规范", CompressUrl.getDocComment()}, {"艺术圈规范", CompressUrl.getDocNorm()}, {"常见问题", CompressUrl.getDocAq()}};
        for (String[] page : pages) {
            click(byText(main, page[0]));
            assertEquals(HelpWebViewFragment.class, top(main));
            assertEquals(page[0], ((TextView) main.findViewById(R.id.action_title)).getText().toString());
            assertEquals(page[1], loaded(main));
            assertTrue(fetch(loaded(main)).contains("<h2>" + page[0] + "</h2>"));
            // Pops the help page so the help list is on top for the next label.
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        click(byText(main, "拨打客服电话"));
        // The phone row starts an ACTION_CALL intent whose data string equals
        // CompressUrl.phoneNum.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(CompressUrl.phoneNum, call.getDataString());
        main.getSupportFragmentManager().popBackStackImmediate();

        click(byText(main, "关于"));
        assertTrue(fetch(loaded(main)).contains("<h2>关于我们</h2>"));
        main.getSupportFragmentManager().popBackStackImmediate();

        click(byText(main, "退出登录"));
        // The latest dialog shown is the logout confirmation, and its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认退出?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(500);
        // UID and MOBILE are read with a null default, so any stored value left after logout
        // fails.
        assertNull(SPUtils.get(main, "UID", null));
        assertNull(SPUtils.get(main, "MOBILE", null));
        assertTrue(next(main) instanceof LoginActivity);
        // LoginActivity is started and main is finishing, so back cannot return to the logged-in
        // screen.
        assertTrue(main.isFinishing());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pointsMallShowsPointsAndHistoryAndOpensTheSignedShop() throws Exception {
        StartActivity main = openTab(4, "积分商城");
        pass(800);
        // The header shows platform points, then school points, from the teacher's points record.
        assertTrue(screenText(main), screenText(main).contains("积分商城 | 350 | 平台积分 | 120 | 学校积分"));
        View list = main.findViewById(R.id.listview);
        // PullToRefreshListView wraps the real ListView, so row counts come from
        // getRefreshableView's adapter.
        ListView history = ((cn.lanvevia.android.comm.refreash.PullToRefreshListView) list).getRefreshableView();
        assertEquals(10, history.getAdapter().getCount());
        assertTrue(screenText(main).contains("兑换课程优惠券 | 2016-06-10 19:20 | -50"));

        // pull down: page one again, replacing the list
        JsonObject record = new JsonObject();
        record.addProperty("info", "发布课程奖励");
        record.addProperty("score", "+5");
        record.addProperty("ctime", "2016-06-15 08:00");
        // set(0, record) replaces the first entry, keeping ten. After the pull-down the new entry
        // is shown and the old first one is gone, so the list is replaced, not appended to.
        HomeTest.teacher().getAsJsonObject("points").getAsJsonArray("list").set(0, record);
        // onRefreshListener is private to PullToRefreshBase, so it is read by reflection and
        // called as OnRefreshListener2. These casts are the unchecked ones the method suppresses.
        Field f = PullToRefreshBase.class.getDeclaredField("onRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullDownToRefresh((PullToRefreshBase<ListView>) list);
        pass(800);
        assertEquals(10, history.getAdapter().getCount());
        assertTrue(screenText(main).contains("发布课程奖励 | 2016-06-15 08:00 | +5"));
        assertFalse(screenText(main).contains("兑换课程优惠券"));

        click(byText(main, "积分兑换"));
        assertEquals(HelpWebViewFragment.class, top(main));
        String shop = loaded(main);
        // The shop URL is the mall URL with a sign query parameter. The page served for it greets
        // the teacher and shows both point totals in bold.
        assertTrue(shop, shop.startsWith(CompressUrl.getMallUrl() + "?sign="));
        String page = fetch(shop);
        assertTrue(page, page.contains("张明，您好") && page.contains("<b>350</b>") && page.contains("<b>120</b>"));
        // Takes the sign after "sign=", Base64-decodes it, replaces its first character with x and
        // encodes it again. The server must answer the altered sign with its invalid-signature
        // page.
        String sign = shop.substring(shop.indexOf("sign=") + 5);
        String forged = new String(java.util.Base64.getDecoder().decode(sign), StandardCharsets.UTF_8).replaceFirst("^.", "x");
        assertTrue(fetch(CompressUrl.getMallUrl() + "?sign=" + java.util.Base64.getEncoder().encodeToString(forged.getBytes())).contains("签名无效"));

        click(byText(main, "兑换明细"));
        // Exchange detail loads the detail URL with id=4 and hides action_next.
        assertEquals(CompressUrl.getMallExchDet() + "?id=4", loaded(main));
        assertEquals(View.GONE, main.findViewById(R.id.action_next).getVisibility());
        assertTrue(screenText(main).contains("兑换明细"));
        assertTrue(fetch(loaded(main)).contains("<h2>兑换明细</h2>"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pointsMallShowsThePointsWithNoHistoryAndZeroWhenTheServerRefuses() throws Exception {
        // Empties the history in place before the screen opens, so the header must still show the
        // totals with an empty list.
        com.google.gson.JsonArray history = HomeTest.teacher().getAsJsonObject("points").getAsJsonArray("list");
        while (history.size() > 0) {
            history.remove(0);
        }
        StartActivity main = openTab(4, "积分商城");
        pass(800);
        assertTrue(screenText(main), screenText(main).contains("积分商城 | 350 | 平台积分 | 120 | 学校积分"));

        // With the score detail call failing, both totals read 0 after the pull-down, so the
        // failure resets the header rather than keeping 350 and 120.
        server.route("getMallScoreDetailUrl", p -> { throw new yxserver.YXServer.Fail(5, "错误"); });
        View list = main.findViewById(R.id.listview);
        Field f = PullToRefreshBase.class.getDeclaredField("onRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullDownToRefresh((PullToRefreshBase<ListView>) list);
        pass(800);
        assertTrue(screenText(main), screenText(main).contains("积分商城 | 0 | 平台积分 | 0 | 学校积分"));
    }
}
