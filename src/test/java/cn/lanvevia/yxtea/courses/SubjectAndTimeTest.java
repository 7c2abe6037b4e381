/*
 * Covers the teacher's subjects and weekly teaching times, reached from the profile screen or from
 * the course category picker, and what each save writes into teacher "1" in AccountApi.teachers.
 * openProfile opens the profile and waits for it to load, and teacher reads a stored field back in
 * the quoted form the assertions use. fillTheEmptySlotAndSave fills a time slot through the wheel
 * dialogs. The last two tests reroute server endpoints to delay or fail them, then check the
 * toasts and that the stored values are unchanged.
 */
package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.ShouKeTimeFragment;
import cn.lanvevia.yxtea.fragment.SubjectFragment;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;
import yxserver.AccountApi;
import yxserver.YXServer;

public class SubjectAndTimeTest extends CourseTests {

    static StartActivity openProfile() throws Exception {
        final StartActivity main = openMain();
        click(main.findViewById(R.id.tx_nike));
        // Waits up to 5000 ms both for the profile fragment to be on top and for the phone number
        // to be on screen, so the profile data has loaded before any click.
        waitFor(() -> top(main) == TeaInfoFragment.class && screenText(main).contains("13800000000"), 5000);
        return main;
    }

    static String teacher(String key) {
        // Quotes are swapped to ' so the result can be compared directly with the single-quoted
        // expectations.
        return AccountApi.teachers.get("1").get(key).toString().replace('"', '\'');
    }

    @Test
    public void editsTheTeachingSubjectsFromTheProfile() throws Exception {
        StartActivity main = openProfile();
        click(view(main, R.id.click_major));
        pass(1500);
        assertEquals(SubjectFragment.class, top(main));
        shows(main, "已选择： | 钢琴 | 声乐 | 美术 | 音乐 | 小提琴 | 古筝 | 其它 | 美术 | 素描 | ");
        // 小提琴 is added and 钢琴 removed, and 其它 opens a dialog whose custom view holds a text field
        // for a subject of the teacher's own.
        click(byText(main, "小提琴"));
        click(byText(main, "钢琴"));
        click(byText(main, "其它"));
        ((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("商务英语");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
        shows(main, "已选择： | 声乐 | 美术 | 小提琴 | 商务英语 | 音乐 | 钢琴 | 古筝 | 其它");
        tap(main, "保存");
        pass(1500);
        assertEquals("保存成功", toast());
        assertEquals(TeaInfoFragment.class, top(main));
        // The stored list keeps 美术 as 不限, puts the typed subject under 英语, and no longer holds 钢琴.
        assertEquals("[{'parent_name':'音乐','son_name':'声乐'},{'parent_name':'音乐','son_name':'小提琴'},"
                + "{'parent_name':'美术','son_name':'不限'},{'parent_name':'英语','son_name':'商务英语'}]", teacher("majors"));
    }

    @Test
    public void theCourseCategoryOffersTheTeachersSubjectsAndLinksToThem() throws Exception {
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        tap(main, "课程类别");
        pass(800);
        // The category picker lists only the teacher's own subjects, so 古筝 appears only after it
        // is added through the link and saved.
        shows(main, "已选择： | 设置我的授课专业 | 音乐 | 钢琴 | 声乐 | 美术 | 不限 | ");
        assertFalse(screenText(main).contains("古筝"));
        tap(main, "设置我的授课专业");
        pass(1500);
        click(byText(main, "古筝"));
        tap(main, "保存");
        pass(1500);
        assertEquals("保存成功", toast());
        shows(main, "音乐 | 钢琴 | 声乐 | 古筝 | 美术");
        click(byText(main, "古筝"));
        tap(main, "保存");
        // The chosen category is shown as parent-child: 音乐-古筝.
        shows(main, "课程类别 | 音乐-古筝");
    }

    /** Sets the one empty slot to 19:30 till 21:00 and saves. */
    static void fillTheEmptySlotAndSave(StartActivity main) throws Exception {
        // Both taps go to the --:--:-- label that byText finds. After the first wheel fills that
        // label, the second tap reaches the other empty field. The stored result shows that the
        // first wheel sets the end time, 21:00, and the second the start time, 19:30.
        click(byText(main, "--:--:--"));
        wheel(new int[]{R.id.hour, R.id.min}, 21, 0);
        click(byText(main, "--:--:--"));
        wheel(new int[]{R.id.hour, R.id.min}, 19, 30);
        tap(main, "保存");
        pass(1000);
    }

    @Test
    public void setsTheWeeklyTeachingTimes() throws Exception {
        StartActivity main = openProfile();
        click(view(main, R.id.click_teach_time));
        pass(1500);
        assertEquals(ShouKeTimeFragment.class, top(main));
        // At the start Saturday holds two slots and Sunday one; unchecking Sunday drops its slot,
        // and checking Wednesday adds one empty pair.
        shows(main, "周六 | 09:00:00 | 至 | 11:00:00 | 14:00:00 | 至 | 16:00:00 | 周日 | 09:00:00 | 至 | 11:00:00");
        assertEquals(true, ((CheckBox) view(main, R.id.cb_saturday)).isChecked());
        click(view(main, R.id.cb_wednesday));
        click(view(main, R.id.cb_sunday));
        shows(main, "16:00:00 | 周三 | --:--:-- | 至 | --:--:-- | ");
        tap(main, "保存");
        // A save with an empty time only toasts, and the screen stays open for the slot to be
        // filled.
        assertEquals("请补充完整时间信息", toast());
        fillTheEmptySlotAndSave(main);
        assertEquals("添加成功", toast());
        assertEquals(TeaInfoFragment.class, top(main));
        // Sunday is gone, and Wednesday is stored as 19:30 to 21:00.
        assertEquals("[{'etime':'11:00:00','weekday':'saturday','stime':'09:00:00'},{'etime':'16:00:00','weekday':'saturday','stime':'14:00:00'},"
                + "{'etime':'21:00:00','weekday':'wednesday','stime':'19:30:00'}]", teacher("teach_times"));
        YXServer.Endpoint save = server.endpoint("getShouKeTime");
        // The existing handler is kept and wrapped with a 1.5 s delay, so the save's reply arrives
        // after the back press below. The test checks that the late reply still shows the success
        // toast and leaves the profile on top.
        server.route("getShouKeTime", p -> { Thread.sleep(1500); return save.handle(p); });
        click(view(main, R.id.click_teach_time));
        pass(1500);
        tap(main, "保存");
        click(view(main, R.id.action_back));
        pass(2500);
        assertEquals("添加成功", toast());
        assertEquals(TeaInfoFragment.class, top(main));
    }

    @Test
    public void failedLoadsOfSubjectsAndTimesAreShownAndASaveKeepsTheStoredOnes() throws Exception {
        // A reply that is not JSON, for the selected teaching times, is shown as a network error.
        server.route("getSelectedShouKeTime", p -> new YXServer.Raw("text/html", "oops"));
        StartActivity main = openProfile();
        String times = teacher("teach_times"), majors = teacher("majors");
        click(view(main, R.id.click_teach_time));
        pass(1500);
        assertEquals("网络异常，请检查网络", toast());
        click(view(main, R.id.cb_wednesday));
        fillTheEmptySlotAndSave(main);
        // The save is refused because the stored times never loaded, and the stored times stay as
        // they were read before.
        assertEquals("授课时间未加载，请返回后重试", toast());
        assertEquals(times, teacher("teach_times"));
        click(view(main, R.id.action_back));
        server.route("getSelectedShouKeTime", p -> { throw new YXServer.Fail(5, "错误"); });
        click(view(main, R.id.click_teach_time));
        pass(1500);
        // A server failure shows its own message as the toast.
        assertEquals("错误", toast());
        click(view(main, R.id.action_back));
        server.route("getUserMajorCategory", p -> { throw new YXServer.Fail(5, "错误"); });
        click(view(main, R.id.click_major));
        pass(1500);
        click(byText(main, "钢琴"));
        // With the category load failing, the already-selected subjects still load, and a tap on
        // 钢琴 removes it from them.
        shows(main, "已选择： | 声乐 | 美术 | ");
        click(view(main, R.id.action_back));
        server.route("getUserMajorCategorySelected", p -> { throw new YXServer.Fail(5, "错误"); });
        click(view(main, R.id.click_major));
        pass(1500);
        assertEquals("错误", toast());
        tap(main, "保存");
        pass(1500);
        // When the selected subjects fail to load, the save is refused and the stored majors stay
        // as they were.
        assertEquals("已选科目未加载，请返回后重试", toast());
        assertEquals(majors, teacher("majors"));
    }
}
