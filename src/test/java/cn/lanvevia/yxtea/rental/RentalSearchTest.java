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

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.ClassRoomSearchListFragment;
import yxserver.RentalApi;

public class RentalSearchTest extends RentalTestBase {

    static final int NAME = R.id.txt_room_name;

    @Test
    public void theRentFormTakesACategoryAndADateAndFindsTheRoomsNearby() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "选择教室功能"));
        pass(1000);
        click(byText(main, "钢琴"));
        pickDate(main, 1);
        assertEquals("钢琴", ((TextView) main.findViewById(R.id.btn_forsubject)).getText().toString());
        String date = String.format("%tF", day(1));
        assertEquals(date, ((TextView) main.findViewById(R.id.btn_fortime)).getText().toString());

        click(byText(main, "开始搜索"));
        pass(1500);
        assertEquals(ClassRoomSearchListFragment.class, top(main));
        assertTrue(screenText(main).contains("周边教室 | 北京市海淀区中关村大街"));
        ListView lv = list(main, R.id.clsroom_content_list);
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
        assertEquals(Arrays.asList("望京书画教室", "张明钢琴室", "中关村艺术空间", "五道口舞蹈中心"), rows(lv, NAME));
        click(byText(main, "销量"));
        pass(1000);
        assertEquals(Arrays.asList("五道口舞蹈中心", "望京书画教室", "中关村艺术空间", "张明钢琴室"), rows(lv, NAME));

        filter(main, null, 2);
        assertEquals(Arrays.asList("中关村艺术空间"), rows(lv, NAME));
        filter(main, "素描", -1);
        assertEquals(Arrays.asList("望京书画教室"), rows(lv, NAME));

        filter(main, null, -1);
        click(main.findViewById(R.id.rl_edit_addr));
        ((EditText) main.findViewById(R.id.searchkey)).setText("五道口");
        pass(500);
        click(list(main, R.id.list_view).getChildAt(0));
        assertEquals(ClassRoomSearchListFragment.class, top(main));
        click(byText(main, "价格"));
        click(byText(main, "距离"));
        pass(1000);
        assertEquals("五道口舞蹈中心", rows(lv, NAME).get(0));
        assertEquals("距离当前位置931m", rows(lv, R.id.loc_desc).get(0));
    }

    @Test
    public void anEmptyResultShowsTheEmptyViewUntilRoomsComeBackAndPagesEndWithANote() throws Exception {
        JsonObject room = RentalApi.rooms.get(2);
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
        swipe(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(15, lv.getAdapter().getCount());
        swipe(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("没有更多数据了", toast());
        assertEquals(15, lv.getAdapter().getCount());

        filter(main, "芭蕾", 0);
        assertTrue(screenText(main).contains("附近没有可租的教室"));
        assertEquals(View.GONE, lv.getVisibility());
        filter(main, null, -1);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(10, lv.getAdapter().getCount());
    }

    /** 筛选: a category by name (or none) and an area row (-1: none), then 确定. */
    static void filter(StartActivity main, String category, int area) throws Exception {
        click(byText(main, "筛选"));
        if (category != null) {
            click(main.findViewById(R.id.rl_classroom_major));
            pass(1000);
            click(byText(main, category));
        }
        if (area >= 0) {
            click(main.findViewById(R.id.rl_classroom_area));
            PopupWindow w = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView areas = (ListView) w.getContentView().findViewById(R.id.lv_areas);
            click(areas.getAdapter().getView(area, null, areas).findViewById(R.id.tv_text_area));
        }
        click(byText(main, "确定"));
        pass(1000);
    }
}
