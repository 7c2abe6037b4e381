/*
 * Edits the two seeded courses, the one-to-one course and the class course, and checks both the
 * screen and the stored record after publishing. openEdit opens a course in my courses by its
 * title and is also used by CourseListTest. replacePhoto swaps the stored photo for the one
 * putPicture writes, and assertPhotoReplaced checks the upload afterwards. Three of the tests end
 * on 发布课程 and read the record back through fields. The rotation test only requires that recreating
 * the activity on each edit screen does not throw.
 */
package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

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
        // Every row whose title matches is clicked, with its position as id; a title that is not
        // in the loaded rows clicks nothing, and the next screen check then fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((CourseResponse) list.getAdapter().getItem(i)).title)) {
                list.performItemClick(null, i, i);
            }
        }
        pass(1000);
    }

    /** In the course photos: adds the picture from the picker, deletes the stored photo, confirms. */
    static void replacePhoto(StartActivity main) throws Exception {
        // 1张 is the photo-count label of a course with one stored photo; tapping it opens the
        // photo grid.
        tap(main, "1张");
        GridView grid = view(main, R.id.scrollgridview);
        // Tile 0, with id -1, starts the picker for a result, which pickPicture then answers.
        grid.performItemClick(null, 0, -1);
        pickPicture(main);
        // The grid count reaches 3 once the picked picture is added; deleting the picture at tile
        // 1 then brings it down to 2.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        pass(500);
        tap(main, "删除");
        click(view(main, R.id.action_back));
        assertEquals(2, grid.getAdapter().getCount());
        tap(main, "确定");
    }

    /** The stored photo is gone and the new one was uploaded. */
    static void assertPhotoReplaced(String name, String oldId) {
        // Exactly one picture must remain, with an id other than the old one and an uploaded path
        // under /files/ ending in .jpg, although a PNG was picked.
        JsonObject pic = course(name).getAsJsonArray("pics").get(0).getAsJsonObject();
        assertEquals(1, course(name).getAsJsonArray("pics").size());
        assertTrue(!oldId.equals(pic.get("id").getAsString()) && pic.get("path").getAsString().matches("http://.*/files/.*\\.jpg"));
    }

    @Test
    public void editsAOneToOneCourse() throws Exception {
        putPicture();
        StartActivity main = openCourses(1);
        openEdit(main, "钢琴启蒙一对一");
        assertEquals(CourseOne2OneEditFragment.class, top(main));
        shows(main, "9.0折 | 折后单价 | 180");
        shows(main, "有优惠（点击设置优惠信息） | 课程照片 | 1张 | 课程大纲 | 从认识键盘到弹奏简单乐曲");
        type(main, new int[]{R.id.course_name}, "钢琴进阶一对一");
        tap(main, "折扣");
        NumberPicker picker = view(main, R.id.np_zhekou);
        // The wheel starts at 10 for 9.0折, and each 10 steps lower the discount by one 折, so 20
        // means 8.0折.
        assertEquals(10, picker.getValue());
        picker.setValue(20);
        tap(main, "确定");
        // 200 at 8.0折 gives 160.
        assertEquals("8.0折|160", text(main, R.id.tv_add_course_zhekou, R.id.tv_add_course_zhekoujia));
        type(main, new int[]{R.id.totalprice}, "199.5");
        // The discounted price follows the typed total at once: 199.5 × 0.8 = 159.6.
        assertEquals("159.6", text(main, R.id.tv_add_course_zhekoujia));
        type(main, new int[]{R.id.totalprice}, "200");
        type(main, new int[]{R.id.course_length}, "");
        tap(main, "课程大纲");
        // The syllabus does not open while the lesson count is empty.
        assertEquals("请先填写课时数", toast());
        type(main, new int[]{R.id.course_length}, "10");
        replacePhoto(main);
        tap(main, "课程大纲");
        ((EditText) ((ViewGroup) view(main, R.id.list)).getChildAt(2).findViewById(R.id.et_course_dagang)).setText("简单乐曲");
        tap(main, "保存");
        tap(main, "发布课程");
        pass(1500);

        assertEquals("修改成功", toast());
        assertEquals(FragmentMainFragment.class, top(main));
        shows(main, "钢琴进阶一对一 | 一对一 | 老师上门 | 5-12岁 | 160 | 原价:200 | 已发布");
        // The rate is stored as 80 for 8.0折, save_type becomes 2 on publishing, and the 1700
        // package survives the edit.
        assertEquals("80|160|2", fields("钢琴进阶一对一", "discount_rate", "price", "save_type"));
        assertTrue(fields("钢琴进阶一对一", "discount").contains("1700"));
        assertTrue(fields("钢琴进阶一对一", "syllabus").matches("\\[\\{'period':'1','title':'认识键盘与坐姿'},"
                + "\\{'period':'2',[^}]*},\\{'period':'3','title':'简单乐曲'}.*\\{'period':'10'}]"));
        assertPhotoReplaced("钢琴进阶一对一", "1");
    }

    @Test
    public void editsAClassCourse() throws Exception {
        putPicture();
        StartActivity main = openCourses(1);
        openEdit(main, "少儿素描基础班");
        assertEquals(UpdateCourseOfClassFragment.class, top(main));
        shows(main, "开课时间 | 2016-07-02 09:00");
        type(main, new int[]{R.id.age_max}, "14");
        replacePhoto(main);
        tap(main, "课程大纲");
        // The class course's two dated lessons, one week apart, both run 09:00-10:30.
        shows(main, "1 | 2016-07-02 | 09:00 | 10:30 | 2 | 2016-07-09 | 09:00 | 10:30");
        tap(main, "保存");
        tap(main, "折扣");
        ((NumberPicker) view(main, R.id.np_zhekou)).setValue(10);
        tap(main, "确定");
        type(main, new int[]{R.id.hi_number, R.id.totalprice}, "12", "110");
        assertEquals("9.0折|99", text(main, R.id.tv_add_course_zhekou, R.id.tv_add_course_zhekoujia));
        tap(main, "发布课程");
        pass(1500);

        assertEquals("更新成功", toast());
        assertEquals(FragmentMainFragment.class, top(main));
        // student_min stays at 3 while student_max takes the typed 12; the syllabus is saved with
        // a period number added to each dated lesson.
        assertEquals("3|12|1|[{'courseDate':'2016-07-02','period':'1','courseBeginTime':'09:00','courseEndTime':'10:30'},"
                + "{'courseDate':'2016-07-09','period':'2','courseBeginTime':'09:00','courseEndTime':'10:30'}]",
                fields("少儿素描基础班", "student_min", "student_max", "discount", "syllabus"));
        assertEquals("90|99|110|14", fields("少儿素描基础班", "discount_rate", "price", "old_price", "age_max"));
        assertPhotoReplaced("少儿素描基础班", "2");
    }

    @Test
    public void editsTheOneToOnePackages() throws Exception {
        StartActivity main = openCourses(1);
        openEdit(main, "钢琴启蒙一对一");
        tap(main, "有优惠（点击设置优惠信息）");
        // The first pass toggles cb_isfov and backs out without saving, which returns to the edit
        // screen.
        click(view(main, R.id.cb_isfov));
        click(view(main, R.id.action_back));
        assertEquals(CourseOne2OneEditFragment.class, top(main));
        tap(main, "有优惠（点击设置优惠信息）");
        click(view(main, R.id.cb_isfov));
        ListView packages = view(main, R.id.id_listview);
        // The deletion is confirmed in its dialog and the screen is then left by the back button;
        // when reopened, the screen still lists a 10-lesson package at 1700.
        click(packages.getAdapter().getView(0, null, packages).findViewById(R.id.iv_delete));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(view(main, R.id.action_back));
        tap(main, "有优惠（点击设置优惠信息）");
        click(view(main, R.id.cb_isfov));
        shows(main, "已添加的套餐（课时数 总价） | 10 | 1700");
        tap(main, "保存");
        tap(main, "有优惠（点击设置优惠信息）");
        // After a save, toggling cb_isbotfov and saving again leaves the published record's
        // discount as an empty array.
        click(view(main, R.id.cb_isbotfov));
        tap(main, "保存");
        assertEquals(CourseOne2OneEditFragment.class, top(main));
        tap(main, "发布课程");
        pass(1500);

        assertEquals("修改成功", toast());
        assertEquals("[]", fields("钢琴启蒙一对一", "discount"));
    }

    @Test
    public void theEditScreensOutliveARotation() throws Exception {
        StartActivity main = openCourses(1);
        openEdit(main, "钢琴启蒙一对一");
        tap(main, "有优惠（点击设置优惠信息）");
        // No assertions follow: the test passes as long as no recreate throws, whether on the
        // package screen, the one-to-one edit screen or the open category picker. Each later step
        // reopens the tab on a fresh main.
        recreate(main);
        main = openCourses(1);
        openEdit(main, "钢琴启蒙一对一");
        recreate(main);
        main = openCourses(1);
        openEdit(main, "少儿素描基础班");
        tap(main, "课程类别");
        pass(800);
        recreate(main);
    }
}
