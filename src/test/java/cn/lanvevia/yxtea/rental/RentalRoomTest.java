/*
 * Tests the classroom detail opened from the rental search: its pictures, device grid, comments,
 * chat with the owner and the owner's home page, and when booking is refused. Each test searches,
 * waits 1500 ms for the list, then taps a row. Before the tap, the server's room records or routes
 * may be changed to make a room unpublished, or its detail reply broken, failed or late. The last
 * case reads the slide show's scheduler by reflection and checks that it is replaced on reload and
 * shut down when the detail is left.
 */
package cn.lanvevia.yxtea.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import cn.lanvevia.android.comm.art.ArtUserHomeFragment;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.ClassRoomSearchListFragment;
import cn.lanvevia.yxtea.fragment.RentClassRoomDetailFragment;
import cn.lanvevia.yxtea.widget.SlideShowImage;
import yxserver.RentalApi;
import yxserver.YXServer;

public class RentalRoomTest extends RentalTestBase {

    @Test
    public void aRoomShowsPicturesDevicesCommentsTheOwnersChatAndHomePage() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        ListView lv = list(main, R.id.clsroom_content_list);
        // Row 2 of the search results is the dance centre.
        assertEquals("五道口舞蹈中心", rows(lv, R.id.txt_room_name).get(2));
        tapRow(lv, 2);
        assertEquals(RentClassRoomDetailFragment.class, top(main));
        String text = screenText(main);
        assertTrue(text.contains("芭蕾 民族舞 街舞 | 出租方式 | 小时 | 教室面积 | 120"));
        assertTrue(text.contains("150 | 元/小时 | 地址 | 海淀区成府路28号3层"));
        assertTrue(text.contains("大面积把杆和镜墙，适合舞蹈集体课。"));
        // This room has one picture, so the pager holds one page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        GridView devices = (GridView) main.findViewById(R.id.device_grid);
        StringBuilder has = new StringBuilder();
        // Each device cell is built from the adapter and its selected mark is read, giving one
        // digit per device: 1 when the mark is visible, 0 otherwise.
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View cell = devices.getAdapter().getView(i, null, devices);
            has.append(cell.findViewById(R.id.device_sel).getVisibility() == View.VISIBLE ? "1" : "0");
        }
        assertEquals("10010110101", has.toString());

        click(byText(main, "教室评价"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_pingjia).getVisibility());
        ListView marks = list(main, R.id.mark_content_list);
        assertEquals("[张明]", rows(marks, R.id.tv_name).toString());
        assertEquals("[教室宽敞，镜子和地板都很好。]", rows(marks, R.id.tv_info).toString());

        click(main.findViewById(R.id.btn_inquire));
        Activity chat = next(main);
        // The chat screen receives the owner's id as its userId extra.
        assertEquals("139000003023", chat.getIntent().getStringExtra("userId"));
        assertTrue(screenText(chat).contains("与 139000003023 聊天"));

        click(byText(main, "机构主页"));
        pass(1000);
        assertEquals(ArtUserHomeFragment.class, top(main));
        assertTrue(screenText(main).contains("五道口舞蹈中心"));
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        // After the home page is popped, the detail still allows booking.
        assertTrue(main.findViewById(R.id.btn_buy).isClickable());
    }

    @Test
    public void aRoomThatIsNoLongerRentedCannotBeBooked() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        // The first room is marked unpublished on the server after the list has loaded, so only
        // the detail reply carries the change.
        RentalApi.rooms.get(0).addProperty("publish_state", "1");
        tapRow(list(main, R.id.clsroom_content_list), 0);
        assertFalse(main.findViewById(R.id.btn_buy).isClickable());
    }

    @Test
    public void aRoomThatFailsToLoadCannotBeBooked() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        ListView lv = list(main, R.id.clsroom_content_list);
        // Three failures in turn (an HTML body, a server error and a stopped server) must each
        // leave the buy button disabled.
        server.route("getRentClassRoomDetail", p -> new YXServer.Raw("text/html", "oops"));
        tapRow(lv, 0);
        assertFalse(main.findViewById(R.id.btn_buy).isEnabled());
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        server.route("getRentClassRoomDetail", p -> { throw new YXServer.Fail(5, "错误"); });
        tapRow(lv, 0);
        assertFalse(main.findViewById(R.id.btn_buy).isEnabled());
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        server.stop();
        tapRow(lv, 0);
        assertFalse(main.findViewById(R.id.btn_buy).isEnabled());
    }

    @Test
    public void aRoomAnswerThatComesAfterTheScreenWasLeftIsDropped() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        RentalApi.rooms.get(0).addProperty("publish_state", "1");
        // The original handler is kept and wrapped with a 1000 ms delay, so the detail answer
        // arrives after the screen has been popped.
        YXServer.Endpoint detail = server.endpoint("getRentClassRoomDetail");
        server.route("getRentClassRoomDetail", p -> {
            Thread.sleep(1000);
            return detail.handle(p);
        });
        ListView lv = list(main, R.id.clsroom_content_list);
        // performItemClick opens the detail at once, and the check 200 ms later comes before the
        // delayed reply.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        pass(200);
        assertEquals(RentClassRoomDetailFragment.class, top(main));
        main.getSupportFragmentManager().popBackStack();
        pass(2000);
        // The 2000 ms wait outlasts the delay, and the search list must still be on top once the
        // late answer has come in.
        assertEquals(ClassRoomSearchListFragment.class, top(main));
    }

    @Test
    public void theSlideShowStopsItsOldSchedulerAndTheLastOneWithTheScreen() throws Exception {
        StartActivity main = openRent();
        click(byText(main, "开始搜索"));
        pass(1500);
        ListView lv = list(main, R.id.clsroom_content_list);
        tapRow(lv, rows(lv, R.id.txt_room_name).indexOf("中关村艺术空间"));
        SlideShowImage slide = (SlideShowImage) main.findViewById(R.id.slideshowView);
        // This room has two pictures.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The private scheduler is read by reflection before and after a new image list is loaded:
        // the old one must be shut down, and the new one must run until the detail is popped.
        ExecutorService first = ReflectionHelpers.getField(slide, "scheduledExecutorService");
        slide.loadImage(Arrays.asList(server.url("/files/album1.png"), server.url("/files/album3.png")));
        pass(300);
        ExecutorService second = ReflectionHelpers.getField(slide, "scheduledExecutorService");
        assertTrue(first.isShutdown());
        assertFalse(second.isShutdown());
        main.getSupportFragmentManager().popBackStack();
        pass(500);
        assertTrue(second.isShutdown());
    }
}
