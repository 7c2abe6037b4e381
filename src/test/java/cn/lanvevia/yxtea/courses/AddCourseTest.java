/*
 * Runs the add-course wizard through the app's screens against the test server, and checks what
 * the screens show, the toasts, and the fields the server stored. Step one takes a name, a kind
 * and a subject. Step two takes counts, price, rate and offer packages for a one-to-one course, or
 * student limits and a start time for a class. Step three takes the outline, details and pictures,
 * then publishes or saves a draft. The helpers here pick rates and lesson dates, click without
 * letting the app run on, and change the server's answers for a single test.
 */
package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.Calendar;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.bean.CourseResponse;
import cn.lanvevia.yxtea.fragment.AddCourseDetailFragment;
import cn.lanvevia.yxtea.fragment.AddCourseFovFragment;
import cn.lanvevia.yxtea.fragment.AddCourseOneFragment;
import cn.lanvevia.yxtea.fragment.AddCourseThreeFragment;
import cn.lanvevia.yxtea.fragment.AddCourseTwoMoreFragment;
import cn.lanvevia.yxtea.fragment.AddCourseTwoOneFragment;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;

public class AddCourseTest extends CourseTests {
    /**
     * Step-two fields in the order the tests type them: lesson count, lesson length, unit price,
     * lowest age and highest age. Typing 10, 60, 200, 6, 12 shows as 6-12岁 with 原价:200.
     */
    static final int[] ONE = {R.id.course_length, R.id.per_length, R.id.totalprice, R.id.age_min, R.id.age_max};
    /**
     * The class form puts the lowest and highest student numbers first; they are stored as
     * student_min and student_max.
     */
    static final int[] CLASS = {R.id.low_number, R.id.hi_number, R.id.course_length, R.id.per_length, R.id.totalprice, R.id.age_min, R.id.age_max};
    /**
     * One offer package: lesson count and package price, stored as period_num and price.
     */
    static final int[] PACKAGE = {R.id.et_keshi, R.id.et_price};
    /**
     * Read together as the rate label and the discounted price, such as 8.5折|170.
     */
    static final int[] RATE = {R.id.tv_add_course_zhekou, R.id.tv_add_course_zhekoujia};

    /** Opens the rate picker, checks where it starts, and picks a value (value v is the rate 100 - v). */
    static void rate(StartActivity main, int starts, int value) throws Exception {
        tap(main, "折扣");
        NumberPicker picker = view(main, R.id.np_zhekou);
        assertEquals(starts, picker.getValue());
        // Value 15 means rate 85, so a unit price of 200 then shows 8.5折 and 170.
        picker.setValue(value);
        tap(main, "确定");
    }

    static void lesson(StartActivity main, int i, Calendar date, int from, int to) throws Exception {
        // Row i of the outline list; the date, start hour and end hour are set in that order
        // through the picker each click opens.
        ViewGroup row = (ViewGroup) ((ViewGroup) view(main, R.id.list)).getChildAt(i);
        click(row.findViewById(R.id.tx_date));
        wheel(DATE, date(date));
        click(row.findViewById(R.id.tx_start_time));
        wheel(HOUR, from);
        click(row.findViewById(R.id.tx_end_time));
        wheel(HOUR, to);
    }

    /** Clicks the view showing the text (or its clickable parent) without letting the app run on. */
    static void press(StartActivity main, String text) {
        View v = byText(main, text);
        // The text view itself may not take clicks, so the nearest clickable ancestor is clicked
        // instead.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        // No pass follows, so a request the click starts is still unanswered when the test acts
        // next.
        v.performClick();
    }

    /** Opens the course's edit screen from the course list, the server's answer having no outline. */
    static void openEditWithoutOutline(StartActivity main, String title) throws Exception {
        // The outline is taken out of the stored course before the edit screen loads it and is put
        // back afterwards, so only that load sees a course without one.
        JsonElement outline = course(title).remove("syllabus");
        ListView list = view(main, R.id.lv_course_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((CourseResponse) list.getAdapter().getItem(i)).title)) {
                // Uses the list's own item-click path with no view, and with position and id both
                // set to i.
                list.performItemClick(null, i, i);
            }
        }
        pass(1000);
        course(title).add("syllabus", outline);
    }

    /** The server answers the next step-3 add with an error code, and later ones as before. */
    void failStepThreeOnce() throws Exception {
        // Other requests, and later step-3 requests, keep going to the saved handler.
        final yxserver.YXServer.Endpoint real = server.endpoint("getAddCourse");
        // A one-element array, so the lambda can flip the flag.
        final boolean[] failed = {false};
        server.route("getAddCourse", p -> {
            if ("3".equals(p.get("step")) && !failed[0]) {
                failed[0] = true;
                throw new yxserver.YXServer.Fail(5, "错误");
            }
            return real.handle(p);
        });
    }

    static String lessonJson(Calendar d, int period, String from, String to) {
        // Single quotes, the form the assertions compare against.
        return "{'courseDate':'" + day(d) + "','period':'" + period + "','courseBeginTime':'" + from + "','courseEndTime':'" + to + "'}";
    }

    @Test
    public void addsAOneToOneCourseInThreeSteps() throws Exception {
        putPicture();
        StartActivity main = openMain();
        click(main.findViewById(R.id.postmessage));
        stepOne(main, "吉他一对一", 1, "钢琴");
        assertEquals(AddCourseTwoOneFragment.class, top(main));
        type(main, ONE, "10", "60", "200", "6", "12");
        // The rate picker starts at 0, which is no discount.
        rate(main, 0, 15);
        tap(main, "无优惠(点击设置优惠信息)");
        click(byText(main, "有优惠"));
        type(main, PACKAGE, "5", "800");
        tap(main, "添加");
        tap(main, "保存");
        tap(main, "下一步");
        pass(1000);
        assertEquals(AddCourseThreeFragment.class, top(main));

        tap(main, "课程大纲");
        ViewGroup rows = view(main, R.id.list);
        // One outline row per lesson, from the count of 10 typed in step two.
        assertEquals(10, rows.getChildCount());
        for (int i = 0; i < 10; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_course_dagang)).setText("第" + (i + 1) + "课");
        }
        type(main, new int[]{R.id.et_detail}, "从和弦到弹唱");
        tap(main, "保存");
        tap(main, "详细介绍");
        type(main, new int[]{R.id.et_detail}, "适合零基础");
        tap(main, "保存");
        shows(main, "课程大纲 | 从和弦到弹唱 | 详细介绍 | 适合零基础");
        tap(main, "0张");
        pickPicture(main);
        tap(main, "发布课程");
        pass(1500);

        assertEquals(FragmentMainFragment.class, top(main));
        shows(main, "课程管理 | 课程表 | 发布课程 | ＋ 添加课程 | 可发布一对一课程和班课，点击课程可修改 | 吉他一对一 | 一对一 | 老师上门 | 6-12岁 | 170 | 原价:200 | 已发布");
        // Published courses store save_type 2 and drafts store 1. Rate 85 turns the unit price of
        // 200 into the stored 170, and the package keeps count 5 and price 800.
        assertEquals("101|4|85|170|2|[{'period_num':'5','price':'800','id':'1'}]",
                fields("吉他一对一", "cate_ids", "teach_way", "discount_rate", "price", "save_type", "discount"));
        assertEquals("{'period':'10','title':'第10课'}", course("吉他一对一").getAsJsonArray("syllabus").get(9).toString().replace('"', '\''));
        assertEquals(1, course("吉他一对一").getAsJsonArray("pics").size());
    }

    @Test
    public void addsAClassCourseWithADateAndTimesPerLesson() throws Exception {
        putPicture();
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "少儿书法班", 0, "不限");
        assertEquals(AddCourseTwoMoreFragment.class, top(main));
        // The class start time defaults to tomorrow at 08:00.
        assertEquals(day(inDays(1)) + " 08:00", text(main, R.id.tx_start_time));
        type(main, CLASS, "2", "8", "2", "60", "150", "7", "12");
        rate(main, 0, 25);
        // Rate 75 on 150 gives 112.5; the next unit price, 150.5, gives 112.875, shown as 112.87.
        assertEquals("7.5折|112.5", text(main, RATE));
        type(main, new int[]{R.id.totalprice}, "150.5");
        assertEquals("7.5折|112.87", text(main, RATE));
        type(main, new int[]{R.id.totalprice}, "150");
        // Reopening the picker starts at the rate picked before.
        rate(main, 25, 25);
        tap(main, "开课时间");
        int[] d = date(inDays(2));
        wheel(new int[]{R.id.year, R.id.month, R.id.day, R.id.hour}, d[0], d[1], d[2], 9);
        tap(main, "下一步");
        pass(1000);

        tap(main, "0张");
        pickPicture(main);
        tap(main, "发布课程");
        // Publishing is refused while the outline rows are empty.
        assertEquals("大纲填写不完整,不能发布", toast());
        tap(main, "课程大纲");
        lesson(main, 0, inDays(2), 9, 10);
        lesson(main, 1, inDays(3), 9, 11);
        type(main, new int[]{R.id.et_detail}, "笔画与结构");
        tap(main, "保存");
        tap(main, "发布课程");
        pass(1500);

        shows(main, "少儿书法班 | 班课 | 老师指定地点 | 7-12岁 | " + day(inDays(2)) + " 09:00 | 112.5 | 原价:150 | 已发布");
        // Lessons are numbered in the order of their rows, 1 and 2.
        assertEquals("2|2|8|1|75|笔画与结构|[" + lessonJson(inDays(2), 1, "09:00", "10:00") + "," + lessonJson(inDays(3), 2, "09:00", "11:00") + "]",
                fields("少儿书法班", "cate_ids", "student_min", "student_max", "discount", "discount_rate", "intro", "syllabus"));
    }

    @Test
    public void theWizardChecksEachStep() throws Exception {
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "吉", 1, "声乐");
        // A one-character name is refused at step one.
        assertEquals("课程名称不能少于2个字", toast());
        type(main, new int[]{R.id.course_name}, "");
        tap(main, "下一步");
        assertEquals("请先完善信息后再进行下一步", toast());
        type(main, new int[]{R.id.course_name}, "吉他课");
        tap(main, "下一步");
        pass(1000);

        tap(main, "下一步");
        assertEquals("请先完善信息后再进行下一步", toast());
        tap(main, "无优惠(点击设置优惠信息)");
        assertEquals("请先填写课时数及单价", toast());
        type(main, ONE, "10", "45", "200", "8", "15");
        tap(main, "无优惠(点击设置优惠信息)");
        click(byText(main, "有优惠"));
        tap(main, "保存");
        assertEquals("请填写优惠信息", toast());
        // Each try holds a count, a price and the toast expected, or null for none. A count of 11
        // exceeds the 10 lessons; 1000 is not below 5 × 200; 900 is accepted; a second package
        // with count 5 is a duplicate.
        String[][] tries = {{"11", "100", "优惠数量不能大于课程总节数（10)"}, {"5", "1000", "价格应小于单价与数量之积"},
                {"5", "900", null}, {"5", "950", "该套餐已存在！"}};
        for (String[] t : tries) {
            type(main, PACKAGE, t[0], t[1]);
            tap(main, "添加");
            assertEquals(t[2], toast());
        }
        shows(main, "5 | 900 | 保存");
        // Going back without saving leaves the course with no offer.
        click(main.findViewById(R.id.action_back));
        shows(main, "无优惠(点击设置优惠信息)");
        tap(main, "下一步");
        pass(1000);

        tap(main, "发布课程");
        assertEquals("请先添加照片,至少一张", toast());
        tap(main, "保存草稿");
        pass(1500);
        shows(main, "吉他课 | 一对一 | 老师上门 | 8-15岁 | 200 | 原价:200 | 未发布");
        // A draft keeps no packages and rate 100.
        assertEquals("1|[]|100", fields("吉他课", "save_type", "discount", "discount_rate"));
    }

    @Test
    public void theOutlineKeepsLessonDatesAndTimesInOrder() throws Exception {
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "围棋班", 0, "不限");
        type(main, CLASS, "2", "6", "2", "60", "100", "6", "10");
        tap(main, "下一步");
        pass(1000);
        tap(main, "课程大纲");
        tap(main, "保存");
        assertEquals("请先补充完整信息(第1节)", toast());
        // Each try holds a row, a date, a start and end hour, and the toast expected. The first
        // lesson must fall after today, and the second not before the first. On the same day the
        // second must start strictly after the first ends, so 10 after a 10 o'clock end fails.
        // Every lesson must end after it starts.
        Object[][] tries = {
                {0, inDays(0), 9, 10, "第1节的日期需要大于今天(" + day(inDays(0)) + ")"},
                {0, inDays(2), 9, 10, null},
                {1, inDays(1), 9, 10, "第2节的日期不能小于第1节"},
                {1, inDays(2), 10, 11, "第2节的开始时间需要大于第1节的结束时间"},
                {1, inDays(2), 11, 11, "结束时间需要大于开始时间(第2节)"},
                {1, inDays(2), 11, 12, null}};
        for (Object[] t : tries) {
            lesson(main, (Integer) t[0], (Calendar) t[1], (Integer) t[2], (Integer) t[3]);
            // The test saves when an error is expected, and on every row-1 try; the valid row 0 is
            // checked only by the save after row 1 is filled.
            if (t[4] != null || (Integer) t[0] == 1) {
                tap(main, "保存");
                assertEquals(t[4], toast());
            }
        }
        assertEquals(AddCourseThreeFragment.class, top(main));
        tap(main, "保存草稿");
        pass(1500);
        // Both lessons fall on the same day, with periods 1 and 2.
        assertEquals("[" + lessonJson(inDays(2), 1, "09:00", "10:00") + "," + lessonJson(inDays(2), 2, "11:00", "12:00") + "]",
                fields("围棋班", "syllabus"));
    }

    @Test
    public void theDiscountedPriceFollowsRateAndUnitPrice() throws Exception {
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "大提琴课", 1, "钢琴");
        type(main, new int[]{R.id.totalprice}, "199");
        // Value 0 shows no discount and leaves the unit price unchanged.
        assertEquals("无折扣|199", text(main, RATE));
        rate(main, 0, 15);
        // 199 × 0.85 = 169.15; 199.5 gives 169.58 and 200 gives 170.
        assertEquals("8.5折|169.15", text(main, RATE));
        type(main, new int[]{R.id.totalprice}, "199.5");
        assertEquals("8.5折|169.58", text(main, RATE));
        type(main, new int[]{R.id.totalprice}, "200");
        assertEquals("8.5折|170", text(main, RATE));
        rate(main, 15, 95);
        // Value 95 is rate 5, shown as 0.5折, so 200 becomes 10.
        assertEquals("0.5折|10", text(main, RATE));
        rate(main, 95, 0);
        assertEquals("无折扣|200", text(main, RATE));
    }

    @Test
    public void aFailedPublishCanBeSentAgain() throws Exception {
        putPicture();
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "尤克里里课", 1, "钢琴");
        type(main, ONE, "10", "45", "200", "8", "15");
        tap(main, "下一步");
        pass(1000);
        tap(main, "0张");
        pickPicture(main);
        // Only the first step-3 request fails, so the second publish goes through.
        failStepThreeOnce();
        tap(main, "发布课程");
        pass(1500);
        assertEquals("添加失败,请重试", toast());
        tap(main, "发布课程");
        pass(1500);

        assertEquals(FragmentMainFragment.class, top(main));
        // The retry leaves the course published with a single picture.
        assertEquals("2", fields("尤克里里课", "save_type"));
        assertEquals(1, course("尤克里里课").getAsJsonArray("pics").size());
    }

    @Test
    public void leavingStepTwoBeforeItsAnswerIsSafe() throws Exception {
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "少儿书法班", 0, "不限");
        type(main, CLASS, "2", "8", "2", "60", "150", "7", "12");
        // Back before step 2 is answered: the answer reaches a screen that is gone.
        press(main, "下一步");
        // click lets 600 ms pass after back, and the pass below a further 1000, which gives the
        // late answer time to arrive.
        click(view(main, R.id.action_back));
        pass(1000);
        // The late answer does not move the wizard on: step one stays on top.
        assertEquals(AddCourseOneFragment.class, top(main));

        tap(main, "下一步");
        pass(1000);
        type(main, CLASS, "2", "8", "2", "60", "150", "7", "12");
        // Home before step 2 is answered: the answer comes after the state was saved.
        press(main, "下一步");
        // Calls onSaveInstanceState directly on the activity, with no real Home press, before the
        // pass lets the answer in.
        new Instrumentation().callActivityOnSaveInstanceState(main, new Bundle());
        pass(1000);
        assertEquals(AddCourseThreeFragment.class, top(main));
    }

    @Test
    public void theOfferAndDetailScreensSurviveRecreation() throws Exception {
        StartActivity main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "大提琴课", 1, "钢琴");
        type(main, ONE, "10", "60", "200", "6", "12");
        tap(main, "无优惠(点击设置优惠信息)");
        assertEquals(AddCourseFovFragment.class, top(main));
        recreate(main); // StartActivity finishes a restored instance; the screens must still be rebuilt

        main = openCourses(1);
        tap(main, "＋ 添加课程");
        stepOne(main, "大提琴课", 1, "钢琴");
        type(main, ONE, "10", "60", "200", "6", "12");
        tap(main, "下一步");
        pass(1000);
        tap(main, "详细介绍");
        assertEquals(AddCourseDetailFragment.class, top(main));
        // Recreating the detail screen must not throw; no state is checked afterwards.
        recreate(main);
    }

    @Test
    public void theOutlineOpensForACourseStoredWithoutOne() throws Exception {
        StartActivity main = openCourses(1);
        openEditWithoutOutline(main, "钢琴启蒙一对一");
        tap(main, "课程大纲");
        ViewGroup rows = view(main, R.id.list);
        assertEquals(10, rows.getChildCount());
        // The one-to-one course gets its 10 rows, all empty.
        assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.et_course_dagang)).getText().toString());

        main = openCourses(1);
        openEditWithoutOutline(main, "少儿素描基础班");
        tap(main, "课程大纲");
        lesson(main, 0, inDays(2), 9, 10);
        lesson(main, 1, inDays(3), 9, 11);
        tap(main, "保存");
        tap(main, "发布课程");
        pass(1500);
        // The class outline, filled in from nothing, is stored after publishing.
        assertEquals("[" + lessonJson(inDays(2), 1, "09:00", "10:00") + "," + lessonJson(inDays(3), 2, "09:00", "11:00") + "]",
                fields("少儿素描基础班", "syllabus"));
    }
}
