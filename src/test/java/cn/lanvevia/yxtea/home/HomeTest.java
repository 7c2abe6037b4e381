/*
 * Drives the home tab of the main screen under Robolectric. Tests edit the teacher record returned
 * by teacher() and then pull to refresh, so each check reads what the app made of that edit. The
 * helpers reach into widgets directly. swipe calls a SwipyRefreshLayout's private listener by
 * reflection, and clickRow climbs from a text to its AdapterView row and clicks it. badge reads
 * which drawable resource an ImageView was built from, while timerThreads and tab inspect live
 * threads and the main fragment's child fragments. Several tests change shared fixtures such as
 * AccountApi.teachers and HomeApi.notices in place, so later steps of a test assume the earlier
 * edits.
 */
package cn.lanvevia.yxtea.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.lanvevia.android.comm.event.RefreshEvent;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.MessageVisitedActivity;
import cn.lanvevia.yxtea.activity.NoticeListActivity;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.AddCourseOneFragment;
import cn.lanvevia.yxtea.fragment.CourseFragment;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.FragmentMoreStudentHome;
import cn.lanvevia.yxtea.fragment.IndexFragment;
import cn.lanvevia.yxtea.fragment.MyClassRoomFragment;
import cn.lanvevia.yxtea.fragment.RentRoomFragment;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;
import de.greenrobot.event.EventBus;
import yxserver.AccountApi;
import yxserver.HomeApi;

/** The home page (tab 0): summary, location, refresh, visitors, notices and shortcuts. */
public class HomeTest extends AppTestBase {

    /**
     * Tests change the object returned for key "1" and then refresh, expecting the screen to show
     * those changes.
     */
    static JsonObject teacher() {
        return AccountApi.teachers.get("1");
    }

    /**
     * Asks Robolectric's shadow which resource id the ImageView's drawable was created from, so a
     * test can tell the attestation badge from the unautherized one. The cast throws
     * ClassCastException if the id is not an ImageView.
     */
    static int badge(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What a pull on a SwipyRefreshLayout does: its listener gets the direction. */
    static void swipe(View layout, SwipyRefreshLayoutDirection direction) throws Exception {
        // mListener is private to SwipyRefreshLayout, so it is read by reflection and called with
        // the direction; no drag gesture is simulated. A renamed field makes getDeclaredField
        // throw NoSuchFieldException.
        Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh(direction);
        // Callers assert right after swipe returns, so they depend on the refresh the listener
        // started having reached the screen within this pass.
        pass(800);
    }

    /** A tap on the row of a list or grid that shows this text. */
    static void clickRow(Activity a, String text) throws Exception {
        View row = byText(a, text);
        // Stops at the view whose parent is the AdapterView, which is the row itself. A text
        // outside any AdapterView walks to the top of the hierarchy and ends in an exception.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        // performItemClick needs the adapter position. The id argument gets the position as well,
        // so an item listener that reads id sees the position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        pass(600);
    }

    @Test
    public void homeShowsTheServersSummaryAndRefreshes() throws Exception {
        StartActivity main = openMain();
        String text = screenText(main);
        // screenText joins the visible texts with " | ". This expects the name and the teaching
        // address from the teacher record on one line.
        assertTrue(text, text.contains("张明 | 海淀区中关村大街27号"));
        // At the start, the first two certifications show the passed image and the last two the
        // unautherized one.
        assertEquals(R.drawable.attestation, badge(main, R.id.fuzerenzheng));
        assertEquals(R.drawable.attestation, badge(main, R.id.jigourenzheng));
        assertEquals(R.drawable.unautherized, badge(main, R.id.zhuanyerenzheng));
        assertEquals(R.drawable.unautherized, badge(main, R.id.changdirenzheng));
        // The default passed here is false, so only a stored true passes. Reading the stored value
        // as well as the badge shows the app saved the passed state.
        assertEquals(true, SPUtils.get(main, "FUZERENZHENG", false));
        // Polls until the photo is a bitmap not created from the logo resource, meaning a loaded
        // image replaced the placeholder.
        waitFor(() -> ((ImageView) main.findViewById(R.id.img_photo)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(((ImageView) main.findViewById(R.id.img_photo)).getDrawable()).getCreatedFromResId() != R.drawable.logo, 5000);

        // no name, no address, identity revoked, teacher certified: pull to refresh
        teacher().addProperty("org_name", "");
        teacher().addProperty("teach_addr", "");
        // After the refresh, auth entry 21 at state 1 turns the fuzerenzheng badge unautherized,
        // and entry 24 at state 3 turns changdirenzheng to attestation. This ties those keys to
        // those badges.
        teacher().getAsJsonObject("auth").getAsJsonObject("21").addProperty("state", "1");
        teacher().getAsJsonObject("auth").getAsJsonObject("24").addProperty("state", "3");
        swipe(main.findViewById(R.id.sr_refresh), SwipyRefreshLayoutDirection.TOP);
        text = screenText(main);
        // With org_name and teach_addr both empty, the line shows a prompt to complete the profile
        // in place of the name, plus a fallback address text.
        assertTrue(text, text.contains("请完善教师信息 | 北京市海淀区中关村大街"));
        assertEquals(R.drawable.unautherized, badge(main, R.id.fuzerenzheng));
        assertEquals(R.drawable.attestation, badge(main, R.id.changdirenzheng));
        // The default is true this time, so only a stored false passes.
        assertEquals(false, SPUtils.get(main, "FUZERENZHENG", true));

        // the profile screen changes the name and posts a RefreshEvent; home reloads on return
        click(byText(main, "请完善教师信息"));
        // Tapping the prompt pushes TeaInfoFragment above the main fragment.
        assertEquals(TeaInfoFragment.class, top(main));
        teacher().addProperty("org_name", "王老师");
        // The test posts the event itself, addressed to IndexFragment.class, after editing the
        // server record. Popping back then shows whether home reloaded.
        EventBus.getDefault().post(RefreshEvent.newInstance(IndexFragment.class));
        main.getSupportFragmentManager().popBackStackImmediate();
        pass(1000);
        assertTrue(screenText(main).contains("王老师"));

        // no server: the spinner stops and the failure is told
        server.stop();
        SwipyRefreshLayout refresh = (SwipyRefreshLayout) main.findViewById(R.id.sr_refresh);
        // swipe calls the listener without the gesture that would turn the spinner on, so it is
        // switched on by hand. The wait then shows that the failure path turns it off.
        refresh.setRefreshing(true);
        swipe(refresh, SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> !refresh.isRefreshing(), 5000);
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorsShowUpToNineAndMoreAndOpenTheVisitorsHome() throws Exception {
        StartActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.gv_jinqi);
        // With visitors present, the empty view is hidden and the grid has one cell per visitor,
        // five here.
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(screenText(main).contains("李晓雨 | 王子涵 | 陈一鸣 | 刘思琪 | 赵天宇"));

        // The tap opens that visitor's home with the visitor's name as the action bar title.
        clickRow(main, "王子涵");
        assertEquals(FragmentMoreStudentHome.class, top(main));
        assertEquals("王子涵", ((TextView) main.findViewById(R.id.action_title)).getText().toString());
        waitFor(() -> ((ImageView) main.findViewById(R.id.more_person_home_bg)).getDrawable() != null, 5000);
        click(byText(main, "发消息"));
        // Sending a message starts another activity, whose text says the chat service is not
        // available.
        Activity chat = next(main);
        assertTrue(screenText(chat).contains("聊天服务暂不可用"));
        main.getSupportFragmentManager().popBackStackImmediate();
        pass(300);

        // ten visitors: nine of them and "更多" in the tenth cell, which opens nothing
        JsonArray visitors = teacher().getAsJsonArray("visitors");
        // Adds visitors with ids "106" to "1010" ("10" + i) and empty headimg, for ten in all.
        for (int i = 6; i <= 10; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", "10" + i);
            v.addProperty("name", "访客" + i);
            v.addProperty("headimg", "");
            visitors.add(v);
        }
        swipe(main.findViewById(R.id.sr_refresh), SwipyRefreshLayoutDirection.TOP);
        grid = (GridView) main.findViewById(R.id.gv_jinqi);
        // The adapter reports ten cells: nine visitors and the more cell. The tenth visitor's name
        // is therefore never shown.
        assertEquals(10, grid.getAdapter().getCount());
        String text = screenText(main);
        assertTrue(text, text.contains("赵天宇 | 访客6 | 访客7 | 访客8 | 访客9 | 更多 | "));
        assertFalse(text.contains("访客10"));
        // The tenth on-screen child, at position 9, is the more cell, whose head image uses the
        // vismore drawable.
        View more = grid.getChildAt(9);
        assertEquals(R.drawable.vismore, shadowOf(((ImageView) more.findViewById(R.id.cv_headimg)).getDrawable()).getCreatedFromResId());
        grid.performItemClick(more, 9, 9);
        pass(600);
        // FragmentMainFragment is still on top after the tap, so nothing was pushed.
        assertEquals(FragmentMainFragment.class, top(main));

        // none: the empty line instead of the grid
        while (visitors.size() > 0) {
            visitors.remove(0);
        }
        swipe(main.findViewById(R.id.sr_refresh), SwipyRefreshLayoutDirection.TOP);
        // The grid must be gone and the no-visitors text shown, not just one of the two.
        assertEquals(View.GONE, main.findViewById(R.id.gv_jinqi).getVisibility());
        assertTrue(screenText(main).contains("暂无访客"));
    }

    @Test
    public void noticesRollOpenTheListAndADetailOrHideWhenNone() throws Exception {
        StartActivity main = openMain();
        // The notice strip is a ViewPager, so the test reads its current page and taps that
        // notice's title instead of assuming the first.
        int shown = ((android.support.v4.view.ViewPager) main.findViewById(R.id.lv_notice)).getCurrentItem();
        click(byText(main, HomeApi.notices.get(shown).getAsJsonObject().get("title").getAsString()));
        Activity list = next(main);
        assertTrue(list instanceof NoticeListActivity);
        pass(300);
        String text = screenText(list);
        // The list begins with its heading, then the first notice's title and time.
        assertTrue(text, text.contains("公告 | 暑期招生季活动开启 | 2016-06-12 09:00 | "));
        assertTrue(text.contains("身份认证流程优化") && text.contains("教室租用上线"));
        clickRow(list, "教室租用上线");
        // Tapping a notice row opens it in MessageVisitedActivity, which shows title, time and
        // body.
        Activity detail = next(list);
        assertTrue(detail instanceof MessageVisitedActivity);
        assertTrue(screenText(detail).contains("教室租用上线 | 2016-05-20 10:00 | 老师现在可以在应用内搜索并租用附近的教室。"));

        // With HomeApi.notices emptied, a freshly opened main screen must hide the whole notice
        // strip.
        while (HomeApi.notices.size() > 0) {
            HomeApi.notices.remove(0);
        }
        StartActivity again = openMain();
        assertEquals(View.GONE, again.findViewById(R.id.ll_notice).getVisibility());

        // the server refuses the notices: the strip is hidden too
        server.route("getNoticeUrl", p -> { throw new yxserver.YXServer.Fail(5, "错误"); });
        StartActivity refused = openMain();
        assertEquals(View.GONE, refused.findViewById(R.id.ll_notice).getVisibility());
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        StartActivity main = openMain();
        // java.util.Timer names its threads "Timer-" followed by a number by default. The count
        // taken here includes the timer home runs while shown.
        int timers = timerThreads();
        click(byText(main, "发布课程"));
        assertEquals(AddCourseOneFragment.class, top(main));
        // the notice timer stops while home's view is gone, and one runs again on return
        waitFor(() -> timerThreads() == timers - 1, 5000);
        main.getSupportFragmentManager().popBackStackImmediate();
        pass(800);
        // Back on home, the count equals the starting number, so exactly one timer was started
        // again.
        assertEquals(timers, timerThreads());
        click(byText(main, "我的课室"));
        assertEquals(MyClassRoomFragment.class, top(main));
        main.getSupportFragmentManager().popBackStackImmediate();
        pass(300);
        // This shortcut switches the main fragment's tab instead of pushing a fragment, so it is
        // checked through tab().
        click(byText(main, "租教室"));
        assertTrue(tab(RentRoomFragment.class).isVisible());
        // Returns to tab 0 (home) before the next shortcut is tapped.
        FragmentMainFragment.instance.setTabSelection(0);
        pass(300);
        click(main.findViewById(R.id.coursescheduling));
        assertTrue(tab(CourseFragment.class).isVisible());
        // The course tab must show its second child fragment, at index 1. screenText is the
        // failure message.
        assertTrue(screenText(main), tab(CourseFragment.class).getChildFragmentManager().getFragments().get(1).isVisible());
    }

    /**
     * Counts live threads whose name starts with "Timer-", across every thread the JVM reports.
     * Timers outside home count too.
     */
    static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first child fragment of FragmentMainFragment.instance that is of this type.
     * Throws AssertionError when none is attached, so tests can call isVisible on the result
     * without a null check.
     */
    static android.support.v4.app.Fragment tab(Class<?> type) {
        for (android.support.v4.app.Fragment f : FragmentMainFragment.instance.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + type);
    }
}
