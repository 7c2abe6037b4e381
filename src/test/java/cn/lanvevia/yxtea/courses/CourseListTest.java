package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

    static void pull(StartActivity main, SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayout layout = view(main, R.id.sr_refresh);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh(direction);
        pass(1000);
    }

    @Test
    public void theCourseTabSwitchesBetweenTimetableAndMyCourses() throws Exception {
        StartActivity main = openCourses(0);
        assertTrue(screenText(main).startsWith("课程管理 | 课程表 | 发布课程 | " + day(inDays(0))));
        assertFalse(screenText(main).contains("＋ 添加课程"));
        tap(main, "发布课程");
        assertTrue(screenText(main).contains("课程管理 | 课程表 | 发布课程 | ＋ 添加课程"));
        assertFalse(screenText(main).contains("上午"));
        AccountApi.arr(AccountApi.teachers.get("1"), "teach_times").add(JsonParser.parseString(
                "{'weekday':'" + (inDays(0).get(Calendar.DAY_OF_WEEK) - 1) + "','stime':'08:00:00','etime':'12:00:00'}"));
        addLesson("晨读班", "2", inDays(0), "09:00", "10:00");
        tap(main, "课程表");
        assertTrue(screenText(main).contains("上午 | 08:00-12:00  晨读班 | 下午"));
        assertFalse(screenText(main).contains("＋ 添加课程"));
    }

    static void addLesson(String name, String saveType, Calendar d, String from, String to) {
        String lesson = "{'courseDate':'" + day(d) + "','period':'1','courseBeginTime':'" + from + "','courseEndTime':'" + to + "'}";
        CourseApi.courses.add(JsonParser.parseString("{'course_id':'" + (60 + CourseApi.courses.size()) + "','uid':'1','course_type':'1','course_name':'"
                + name + "','save_type':'" + saveType + "','pics':[],'syllabus':[" + lesson + "]}").getAsJsonObject());
    }

    @Test
    public void theTimetableShowsThisWeeksLessonsInTheTeachingTimes() throws Exception {
        Calendar d = inDays(1);
        while (d.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && d.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            d.add(Calendar.DATE, 1);
        }
        String lesson = "{'courseDate':'" + day(d) + "','period':'1','courseBeginTime':'09:30','courseEndTime':'10:30'}";
        for (String[] c : new String[][]{{"60", "周末书法班", "2"}, {"61", "草稿班", "1"}}) {
            CourseApi.courses.add(JsonParser.parseString("{'course_id':'" + c[0] + "','uid':'1','course_type':'1','course_name':'"
                    + c[1] + "','save_type':'" + c[2] + "','pics':[],'syllabus':[" + lesson + "]}").getAsJsonObject());
        }
        StartActivity main = openCourses(0);
        ListView table = view(main, R.id.lv_course_table);
        assertEquals(7, table.getAdapter().getCount());
        int row = (int) ((d.getTimeInMillis() - inDays(0).getTimeInMillis() + 3600000) / 86400000L);
        View item = table.getAdapter().getView(row, null, table);
        String weekday = d.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? "周六" : "周日";
        assertEquals(day(d) + "  " + weekday, ((TextView) item.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("09:00-11:00  周末书法班", ((TextView) item.findViewById(R.id.tv_am)).getText().toString());
        assertEquals("无安排", ((TextView) table.getAdapter().getView(row == 1 ? 2 : 1, null, table).findViewById(R.id.tv_am)).getText().toString());
    }

    @Test
    public void myCoursesArePagedWithTheIdentityNoticeAndCanBeDeleted() throws Exception {
        ProfileApi.audit("1", "21", "1");
        for (int i = 10; i < 20; i++) {
            CourseApi.courses.add(JsonParser.parseString("{'course_id':'" + i + "','uid':'1','course_type':'2','course_name':'课程"
                    + i + "','save_type':'1','price':'50','old_price':'50','pics':[]}").getAsJsonObject());
        }
        StartActivity main = openCourses(1);
        ListView list = view(main, R.id.lv_course_list);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(screenText(main).contains(NOT_VERIFIED + " | ＋ 添加课程 | 可发布一对一课程和班课，点击课程可修改 | 课程19 | 一对一"));
        assertEquals(false, SPUtils.get(main, "FUZERENZHENG", true));
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(13, list.getAdapter().getCount());
        pass(1500);
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("没有更多数据了", toast());
        assertEquals(13, list.getAdapter().getCount());

        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete));
        assertTrue(screenText(main).contains("确认删除 | 确认要删除么?"));
        tap(main, "确定");
        pass(800);
        assertEquals(12, list.getAdapter().getCount());
        assertNull(course("课程19"));
        assertTrue(screenText(main).contains("课程18"));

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
