package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.bean.CourseResponse;
import cn.lanvevia.yxtea.fragment.CourseOne2OneEditFragment;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.UpdateCourseOfClassFragment;

public class EditCourseTest extends CourseTests {

    static void openEdit(StartActivity main, String title) throws Exception {
        ListView list = view(main, R.id.lv_course_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((CourseResponse) list.getAdapter().getItem(i)).title)) {
                list.performItemClick(null, i, i);
            }
        }
        pass(1000);
    }

    /** In the course photos: adds the picture from the picker, deletes the seeded photo, confirms. */
    static void replacePhoto(StartActivity main, String label) throws Exception {
        tap(main, label);
        GridView grid = view(main, R.id.scrollgridview);
        grid.performItemClick(null, 0, -1);
        pickPicture(main);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        pass(500);
        tap(main, "删除");
        click(view(main, R.id.action_back));
        assertEquals(2, grid.getAdapter().getCount());
        tap(main, "确定");
    }

    static void assertPhotoReplaced(JsonObject c, String oldId) {
        JsonArray pics = c.getAsJsonArray("pics");
        assertEquals(1, pics.size());
        assertTrue(!oldId.equals(pics.get(0).getAsJsonObject().get("id").getAsString())
                && pics.get(0).getAsJsonObject().get("path").getAsString().matches("http://.*/files/.*\\.jpg"));
    }

    @Test
    public void editsAOneToOneCourse() throws Exception {
        putPicture();
        StartActivity main = openCourses(1);
        openEdit(main, "钢琴启蒙一对一");
        assertEquals(CourseOne2OneEditFragment.class, top(main));
        assertTrue(screenText(main).contains("9.0折 | 折后单价 | 180"));
        assertTrue(screenText(main).contains("有优惠（点击设置优惠信息） | 课程照片 | 1张 | 课程大纲 | 从认识键盘到弹奏简单乐曲"));
        type(main, R.id.course_name, "钢琴进阶一对一");
        tap(main, "折扣");
        NumberPicker picker = view(main, R.id.np_zhekou);
        assertEquals(10, picker.getValue());
        picker.setValue(20);
        tap(main, "确定");
        assertEquals("8.0折|160", text(main, R.id.tv_add_course_zhekou) + "|" + text(main, R.id.tv_add_course_zhekoujia));
        replacePhoto(main, "1张");
        tap(main, "课程大纲");
        ((EditText) ((android.view.ViewGroup) view(main, R.id.list)).getChildAt(2).findViewById(R.id.et_course_dagang)).setText("简单乐曲");
        tap(main, "保存");
        assertTrue(screenText(main).contains("1张"));
        tap(main, "发布课程");
        pass(1500);

        assertEquals("修改成功", toast());
        assertEquals(FragmentMainFragment.class, top(main));
        assertTrue(screenText(main).contains("钢琴进阶一对一 | 一对一 | 老师上门 | 5-12岁 | 160 | 原价:200 | 已发布"));
        JsonObject c = course("钢琴进阶一对一");
        assertEquals("80|160|2", c.get("discount_rate").getAsString() + "|" + c.get("price").getAsString() + "|" + c.get("save_type").getAsString());
        JsonArray syllabus = c.getAsJsonArray("syllabus");
        assertEquals(10, syllabus.size());
        assertEquals("{\"period\":\"1\",\"title\":\"认识键盘与坐姿\"}{\"period\":\"3\",\"title\":\"简单乐曲\"}",
                syllabus.get(0).toString() + syllabus.get(2));
        assertPhotoReplaced(c, "1");
    }

    @Test
    public void editsAClassCourse() throws Exception {
        putPicture();
        StartActivity main = openCourses(1);
        openEdit(main, "少儿素描基础班");
        assertEquals(UpdateCourseOfClassFragment.class, top(main));
        assertTrue(screenText(main).contains("开课时间 | 2016-07-02 09:00"));
        replacePhoto(main, "1张");
        tap(main, "课程大纲");
        assertTrue(screenText(main).contains("1 | 2016-07-02 | 09:00 | 10:30 | 2 | 2016-07-09 | 09:00 | 10:30"));
        tap(main, "保存");
        type(main, R.id.hi_number, "12");
        tap(main, "发布课程");
        pass(1500);

        assertEquals("更新成功", toast());
        assertEquals(FragmentMainFragment.class, top(main));
        JsonObject c = course("少儿素描基础班");
        assertEquals("3|12|1", c.get("student_min").getAsString() + "|" + c.get("student_max").getAsString() + "|" + c.get("discount").getAsString());
        assertEquals("[{\"courseDate\":\"2016-07-02\",\"period\":\"1\",\"courseBeginTime\":\"09:00\",\"courseEndTime\":\"10:30\"},"
                + "{\"courseDate\":\"2016-07-09\",\"period\":\"2\",\"courseBeginTime\":\"09:00\",\"courseEndTime\":\"10:30\"}]",
                c.get("syllabus").toString());
        assertPhotoReplaced(c, "2");
    }
}
