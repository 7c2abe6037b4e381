package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.ShouKeTimeFragment;
import cn.lanvevia.yxtea.fragment.SubjectFragment;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;
import yxserver.AccountApi;

public class SubjectAndTimeTest extends CourseTests {

    static StartActivity openProfile() throws Exception {
        final StartActivity main = openMain();
        click(main.findViewById(R.id.tx_nike));
        waitFor(() -> top(main) == TeaInfoFragment.class && screenText(main).contains("13800000000"), 5000);
        return main;
    }

    static String teacher(String key) {
        return AccountApi.teachers.get("1").get(key).toString();
    }

    @Test
    public void editsTheTeachingSubjectsFromTheProfile() throws Exception {
        StartActivity main = openProfile();
        click(view(main, R.id.click_major));
        pass(1500);
        assertEquals(SubjectFragment.class, top(main));
        System.out.println("SUBJ " + screenText(main));
        click(byText(main, "小提琴"));
        click(byText(main, "钢琴"));
        click(byText(main, "其它"));
        EditText input = (EditText) dialog().findViewById(android.R.id.custom).findFocus();
        System.out.println("SUBJ2 " + screenText(main) + input);
        tap(main, "保存");
        pass(1500);
        assertEquals("保存成功", toast());
        System.out.println("SUBJ3 " + screenText(main) + teacher("majors"));
    }

    @Test
    public void theCourseCategoryOffersTheTeachersSubjectsAndLinksToThem() throws Exception {
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        tap(main, "课程类别");
        pass(800);
        assertTrue(screenText(main).contains("已选择： | 设置我的授课专业 | 音乐 | 钢琴 | 声乐 | 美术 | 不限 | "));
        assertFalse(screenText(main).contains("古筝"));
        tap(main, "设置我的授课专业");
        pass(1500);
        click(byText(main, "古筝"));
        tap(main, "保存");
        pass(1500);
        assertEquals("保存成功", toast());
        assertTrue(screenText(main).contains("音乐 | 钢琴 | 声乐 | 古筝 | 美术"));
        click(byText(main, "古筝"));
        tap(main, "保存");
        assertTrue(screenText(main).contains("课程类别 | 音乐-古筝"));
    }

    @Test
    public void setsTheWeeklyTeachingTimes() throws Exception {
        StartActivity main = openProfile();
        click(view(main, R.id.click_teach_time));
        pass(1500);
        assertEquals(ShouKeTimeFragment.class, top(main));
        android.widget.ExpandableListView lv = view(main, R.id.id_listview);
        System.out.println("TIME " + screenText(main) + " h=" + lv.getHeight() + " lp=" + lv.getLayoutParams().height + " n=" + lv.getAdapter().getCount() + " c=" + lv.getChildCount() + " groups=" + lv.getExpandableListAdapter().getGroupCount());
        assertTrue(((CheckBox) view(main, R.id.cb_saturday)).isChecked());
        click(view(main, R.id.cb_wednesday));
        click(view(main, R.id.cb_sunday));
        System.out.println("TIME2 " + screenText(main));
        tap(main, "保存");
        assertEquals("请补充完整时间信息", toast());
        click(byText(main, "--:--:--"));
        wheel(new int[]{R.id.hour, R.id.min}, 21, 0);
        click(byText(main, "--:--:--"));
        wheel(new int[]{R.id.hour, R.id.min}, 19, 30);
        tap(main, "保存");
        pass(1000);
        assertEquals("添加成功", toast());
        System.out.println("TIME3 " + screenText(main) + teacher("teach_times"));
    }
}
