/*
 * Drives the course tab's timetable and my-courses list against the server-side records. Each test
 * first seeds records through AccountApi, CourseApi or ProfileApi, then opens the tab with
 * openCourses. It then checks what the screen, the list adapter and the stored records show. pull
 * fires the refresh listener in a chosen direction by hand, and addCourse builds a course record
 * from quoted fragments; other course tests also use both.
 */
package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.google.gson.JsonParser;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.IdentityFragment;
import yxserver.AccountApi;
import yxserver.CourseApi;
import yxserver.ProfileApi;

public class CourseListTest extends CourseTests {
    /**
     * Notice shown above my courses while the identity audit is not passed; tapping it opens
     * IdentityFragment.
     */
    static final String NOT_VERIFIED = "您还未通过身份认证，点击去认证";

    static void pull(StartActivity main, SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayout layout = view(main, R.id.sr_refresh);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh(direction);
        pass(1000);
    }

    static void addCourse(String id, String name, String type, String saveType, String more) {
        // Gson's parser reads leniently here, so single quotes work in place of JSON double
        // quotes. more is spliced in after pics and must hold one or more further members, for
        // example "'price':'50'".
        CourseApi.courses.add(JsonParser.parseString("{'course_id':'" + id + "','uid':'1','course_type':'" + type + "','course_name':'"
                + name + "','save_type':'" + saveType + "','pics':[]," + more + "}").getAsJsonObject());
    }

    @Test
    public void theCourseTabSwitchesBetweenTimetableAndMyCourses() throws Exception {
        StartActivity main = openCourses(0);
        shows(main, "课程管理 | 课程表 | 发布课程 | " + day(inDays(0)));
        assertFalse(screenText(main).contains("＋ 添加课程"));
        tap(main, "发布课程");
        shows(main, "课程管理 | 课程表 | 发布课程 | ＋ 添加课程");
        assertFalse(screenText(main).contains("上午"));
        tap(main, "课程表");
        shows(main, "上午");
        assertFalse(screenText(main).contains("＋ 添加课程"));
    }

    @Test
    public void theTimetableShowsTodaysLessonsInTheTeachingTimes() throws Exception {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives a 0-6 weekday
        // string; a Wednesday yields '3'.
        String today = "'" + (inDays(0).get(Calendar.DAY_OF_WEEK) - 1) + "'";
        // Each slot string closes the stime value and appends the etime member, giving today a
        // morning slot 08:00-12:00 and an evening slot 18:00-20:00.
        for (String slot : new String[]{"'08:00:00','etime':'12:00:00'", "'18:00:00','etime':'20:00:00'"}) {
            AccountApi.arr(AccountApi.teachers.get("1"), "teach_times").add(JsonParser.parseString("{'weekday':" + today + ",'stime':" + slot + "}"));
        }
        String lesson = "'syllabus':[{'courseDate':'" + day(inDays(0)) + "','courseBeginTime':'%s','courseEndTime':'%s'}]";
        addCourse("60", "晨读班", "1", "2", String.format(lesson, "09:00", "10:00"));
        addCourse("61", "草稿班", "1", "1", String.format(lesson, "18:30", "19:30"));
        StartActivity main = openCourses(0);
        // Only the save_type "2" course is placed. The evening slot reads 空闲 even though the
        // save_type "1" course falls in it, and the afternoon, which has no teaching time, reads
        // 无安排.
        shows(main, "上午 | 08:00-12:00  晨读班 | 下午 | 无安排 | 晚上 | 18:00-20:00  空闲");
    }

    @Test
    public void myCoursesArePagedWithTheIdentityNoticeAndCanBeDeleted() throws Exception {
        ProfileApi.audit("1", "21", "1");
        for (int i = 10; i < 20; i++) {
            addCourse("" + i, "课程" + i, "2", "1", "'price':'50'");
        }
        StartActivity main = openCourses(1);
        ListView list = view(main, R.id.lv_course_list);
        // Ten courses are seeded on top of the existing records, yet the first page holds 10
        // items; the second bottom pull later brings the count to 13.
        assertEquals(10, list.getAdapter().getCount());
        shows(main, NOT_VERIFIED + " | ＋ 添加课程 | 可发布一对一课程和班课，点击课程可修改 | 课程19 | 一对一");
        // The default passed is true, so reading false proves the screen wrote the flag.
        assertEquals(false, SPUtils.get(main, "FUZERENZHENG", true));
        SwipyRefreshLayout layout = view(main, R.id.sr_refresh);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh(SwipyRefreshLayoutDirection.TOP);
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(10, list.getAdapter().getCount());
        pass(1500);
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(13, list.getAdapter().getCount());
        EditCourseTest.openEdit(main, "钢琴启蒙一对一");
        // After 取消发布 the list holds only the first page again (10 items), and the next bottom pull
        // restores 13.
        tap(main, "取消发布");
        pass(1500);
        assertEquals(10, list.getAdapter().getCount());
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(13, list.getAdapter().getCount());
        pass(1500);
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        // With all 13 records loaded, another bottom pull adds nothing and only toasts that there
        // is no more data.
        assertEquals("没有更多数据了", toast());
        assertEquals(13, list.getAdapter().getCount());

        // Row 0 is 课程19, the first course shown; its delete icon is clicked on a row view built
        // fresh from the adapter.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete));
        shows(main, "确认删除 | 确认要删除么?");
        tap(main, "确定");
        pass(800);
        assertEquals(12, list.getAdapter().getCount());
        // The record is gone from the stored courses too, not only from the adapter.
        assertNull(course("课程19"));
        shows(main, "可修改 | 课程18");

        // With audit state "3" the notice disappears and FUZERENZHENG is stored as true; with "2"
        // the notice is back and can be tapped.
        ProfileApi.audit("1", "21", "3");
        pull(main, SwipyRefreshLayoutDirection.TOP);
        assertFalse(screenText(main).contains(NOT_VERIFIED));
        assertEquals(true, SPUtils.get(main, "FUZERENZHENG", false));
        ProfileApi.audit("1", "21", "2");
        pull(main, SwipyRefreshLayoutDirection.TOP);
        tap(main, NOT_VERIFIED);
        assertEquals(IdentityFragment.class, top(main));
    }
}
