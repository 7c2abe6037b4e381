/*
 * Robolectric tests that drive the rent tab of StartActivity against the test server's RentalApi
 * rooms. They cover picking a category and a date, searching, sorting, filtering, choosing a
 * search address, paging with the refresh layout, and coping with bad, failing or absent replies.
 * Each test opens the tab with openRent, clicks views found by their label, and calls pass after
 * each step so replies and UI updates land before assertions read rows through the list's adapter.
 * Some tests add rooms to RentalApi.rooms or reroute server endpoints, and the change shows only
 * in the next search. The filter helper holds the fixed order of the filter sheet: open it,
 * optionally pick a category and an area row, then confirm.
 */
package cn.lanvevia.yxtea.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.fragment.ClassRoomSearchListFragment;
import cn.lanvevia.yxtea.fragment.ClassroomCategoryFragment;
import yxserver.RentalApi;
import yxserver.YXServer;

public class RentalSearchTest extends RentalTestBase {

    /**
     * Room-name view id read from each result row; expected names are compared in list order, so
     * the sort order is part of every check.
     */
    static final int NAME = R.id.txt_room_name;

    @Test
    public void theRentFormTakesACategoryAndADateAndFindsTheRoomsNearby() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "选择教室功能"));
        // The category screen loads its entries from the server, so time must pass before "钢琴" can
        // be found by its text.
        pass(1000);
        click(byText(main, "钢琴"));
        // One day ahead of today, so the date wheels in the dialog all hold valid values.
        pickDate(main, 1);
        assertEquals("钢琴", ((TextView) main.findViewById(R.id.btn_forsubject)).getText().toString());
        // "%tF" formats the Calendar as year-month-day joined by dashes, the form the date button
        // is expected to show.
        String date = String.format("%tF", day(1));
        assertEquals(date, ((TextView) main.findViewById(R.id.btn_fortime)).getText().toString());

        click(byText(main, "开始搜索"));
        pass(1500);
        assertEquals(ClassRoomSearchListFragment.class, top(main));
        assertTrue(screenText(main).contains("周边教室 | 北京市海淀区中关村大街"));
        ListView lv = list(main, R.id.clsroom_content_list);
        // rows builds each row through the adapter rather than reading the visible children, so
        // rows scrolled off screen count too; names, distances and fees below are matched by
        // index.
        assertEquals(Arrays.asList("中关村艺术空间", "张明钢琴室"), rows(lv, NAME));
        assertEquals(Arrays.asList("距离当前位置440m", "距离当前位置596m"), rows(lv, R.id.loc_desc));
        assertEquals(Arrays.asList("80元", "60元"), rows(lv, R.id.fee_desc));
    }

    @Test
    public void roomsAreSortedFilteredAndMeasuredFromAChosenAddress() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        ListView lv = list(main, R.id.clsroom_content_list);
        click(byText(main, "价格"));
        pass(1000);
        // The price and sales orders come from the server's room data; each click is followed by a
        // wait because the order is asserted only after the reply.
        assertEquals(Arrays.asList("望京书画教室", "张明钢琴室", "中关村艺术空间", "五道口舞蹈中心"), rows(lv, NAME));
        click(byText(main, "销量"));
        pass(1000);
        assertEquals(Arrays.asList("五道口舞蹈中心", "望京书画教室", "中关村艺术空间", "张明钢琴室"), rows(lv, NAME));

        // No category and area row 2; the single remaining room shows the area narrows the
        // results.
        filter(main, null, 2);
        assertEquals(Arrays.asList("中关村艺术空间"), rows(lv, NAME));
        filter(main, "素描", -1);
        assertEquals(Arrays.asList("望京书画教室"), rows(lv, NAME));

        // Confirms the sheet with no new choice so the address change below searches without a
        // category or area picked here.
        filter(main, null, -1);
        click(main.findViewById(R.id.rl_edit_addr));
        EditText key = (EditText) main.findViewById(R.id.searchkey);
        key.setText("北京");
        pass(500);
        ListView places = list(main, R.id.list_view);
        // Typing "北京" yields 12 place suggestions before the key is narrowed.
        assertEquals(12, places.getCount());
        key.setText("五道口");
        // the list moves before the new places come, as when the line above it grows
        places.layout(places.getLeft(), places.getTop() + 1, places.getRight(), places.getBottom() + 1);
        pass(500);
        // Child 0 is the first suggestion shown after "五道口" was typed and the list was moved.
        click(places.getChildAt(0));
        pass(1000);
        assertEquals(ClassRoomSearchListFragment.class, top(main));
        // The header now names the chosen place instead of the located street.
        assertTrue(screenText(main).contains("周边教室 | 五道口 |"));
        assertEquals("五道口舞蹈中心", rows(lv, NAME).get(0));
        assertEquals("距离当前位置931m", rows(lv, R.id.loc_desc).get(0));
        // Switching to price and back to distance must keep measuring from the chosen place, so
        // the first room and its 931m stay the same.
        click(byText(main, "价格"));
        click(byText(main, "距离"));
        pass(1000);
        assertEquals("五道口舞蹈中心", rows(lv, NAME).get(0));
        assertEquals("距离当前位置931m", rows(lv, R.id.loc_desc).get(0));
    }

    @Test
    public void anEmptyResultShowsTheEmptyViewUntilRoomsComeBackAndPagesEndWithANote() throws Exception {
        JsonObject room = RentalApi.rooms.get(2);
        // Adds 11 copies of room 2 with ids "100" to "110"; with the 4 seeded rooms that makes 15,
        // more than one page of 10.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = room.deepCopy();
            copy.addProperty("id", String.valueOf(100 + i));
            RentalApi.rooms.add(copy);
        }
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        ListView lv = list(main, R.id.clsroom_content_list);
        assertEquals(10, lv.getAdapter().getCount());
        View refresh = main.findViewById(R.id.sr_refresh);
        // A bottom pull loads the second page: 10 + 5 = 15.
        swipe(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(15, lv.getAdapter().getCount());
        // No rooms are left, so a further bottom pull only toasts and the count stays 15.
        swipe(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("没有更多数据了", toast());
        assertEquals(15, lv.getAdapter().getCount());

        // Category "芭蕾" with area row 0 matches nothing, so the empty view replaces the list.
        filter(main, "芭蕾", 0);
        assertTrue(screenText(main).contains("附近没有可租的教室"));
        assertEquals(View.GONE, lv.getVisibility());
        filter(main, null, -1);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        // A new search starts again from page one, hence 10 rather than the 15 shown before.
        assertEquals(10, lv.getAdapter().getCount());
    }

    /** 筛选: a category by name (or none) and an area row (-1: none), then 确定. */
    static void filter(StartActivity main, String category, int area) throws Exception {
        // Opens the filter sheet; every call ends with confirm, so each call runs a new search.
        click(byText(main, "筛选"));
        if (category != null) {
            click(main.findViewById(R.id.rl_classroom_major));
            // The category list is filled from the server before its names can be matched.
            pass(1000);
            click(byText(main, category));
        }
        if (area >= 0) {
            click(main.findViewById(R.id.rl_classroom_area));
            // The area list sits in a PopupWindow outside the activity's view tree, so it is taken
            // from the latest popup Robolectric recorded.
            PopupWindow w = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView areas = (ListView) w.getContentView().findViewById(R.id.lv_areas);
            // getView builds a fresh row for index area and clicks its text view; area must be
            // below the adapter's count.
            click(areas.getAdapter().getView(area, null, areas).findViewById(R.id.tv_text_area));
        }
        click(byText(main, "确定"));
        // Lets the search started by confirm reply before callers read the list.
        pass(1000);
    }

    @Test
    public void aPullFromTheTopReloadsPageOneAndAFailedSearchLeavesNoStaleRows() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        ListView lv = list(main, R.id.clsroom_content_list);
        // The seeded data gives 4 rooms for the default search.
        assertEquals(4, lv.getCount());
        JsonObject copy = RentalApi.rooms.get(2).deepCopy();
        copy.addProperty("id", "100");
        RentalApi.rooms.add(copy);
        // A top pull reloads page one and picks up the room added above: 4 + 1 = 5.
        swipe(main.findViewById(R.id.sr_refresh), SwipyRefreshLayoutDirection.TOP);
        assertEquals(5, lv.getCount());

        // With the server down the next search fails, and the list must be emptied rather than
        // keep the 5 old rows.
        server.stop();
        filter(main, null, -1);
        assertEquals(0, lv.getCount());
    }

    @Test
    public void badRepliesLeaveTheCategoryPickerAndTheSearchWorking() throws Exception {
        StartActivity main = openRent();
        // A non-JSON reply must not stop the category screen from opening.
        server.route("getUserMajorCategory", p -> new YXServer.Raw("text/html", "oops"));
        click(byText(main, "选择教室功能"));
        pass(1000);
        assertEquals(ClassroomCategoryFragment.class, top(main));
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        // Fail(5, ...) makes the endpoint reply with an error, the second bad case the picker must
        // survive.
        server.route("getUserMajorCategory", p -> { throw new YXServer.Fail(5, "错误"); });
        click(byText(main, "选择教室功能"));
        pass(1000);
        assertEquals(ClassroomCategoryFragment.class, top(main));
        main.getSupportFragmentManager().popBackStack();
        pass(500);

        // Keeps the real search endpoint so it can be put back after the bad replies.
        YXServer.Endpoint search = server.endpoint("getRentClassRoom");
        server.route("getRentClassRoom", p -> new YXServer.Raw("text/html", "oops"));
        click(byText(main, "开始搜索"));
        pass(1500);
        server.route("getRentClassRoom", p -> { throw new YXServer.Fail(5, "错误"); });
        filter(main, null, -1);
        server.route("getRentClassRoom", search);
        filter(main, null, -1);
        // After a non-JSON reply and an error reply, the restored endpoint still yields all 4
        // rooms.
        assertEquals(4, list(main, R.id.clsroom_content_list).getCount());
    }

    @Test
    public void aSearchScreenThatWasLeftOrCoveredRunsNoSearchWhenTheClientLocatesAgain() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        // Leaves the search screen so it is no longer the one on screen.
        click(main.findViewById(R.id.action_back));
        AtomicInteger searches = new AtomicInteger();
        YXServer.Endpoint search = server.endpoint("getRentClassRoom");
        // Counts each search request and passes it on to the real endpoint, so results stay as
        // seeded.
        server.route("getRentClassRoom", p -> {
            searches.incrementAndGet();
            return search.handle(p);
        });
        click(byText(main, "开始搜索"));
        pass(1500);
        // Only the search from the newly opened screen ran; the left screen started none.
        assertEquals(1, searches.get());
        assertEquals(4, list(main, R.id.clsroom_content_list).getCount());
        // Opening a room covers the search screen with another screen.
        tapRow(list(main, R.id.clsroom_content_list), 0);
        YXApplication.mLocationClient.start();
        pass(1500);
        // Restarting the location client must not make the left or covered search screen search
        // again.
        assertEquals(1, searches.get());
    }
}
