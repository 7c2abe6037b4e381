/*
 * Unit checks for helpers used across the app: version comparison, the stored user id, regrouping
 * subjects, strict date checks with the date picker's text, and that every layout inflates. Each
 * test runs under Robolectric with an Activity or the application as context.
 */
package cn.lanvevia.yxtea.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Subject;
import cn.lanvevia.yxtea.util.SubjectUtils;
import cn.lanvevia.yxtea.util.VersionUtil;
import cn.lanvevia.yxtea.widget.time.JudgeDate;
import cn.lanvevia.yxtea.widget.time.WheelMain;

/** The rules the core, the utilities and the resources hold for every job. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void versionComparesOnlyTheSharedLeadingPartsAsNumbers() {
        // Parts compare as numbers, so 9 < 10 makes 1.10 newer. Only the parts both strings have
        // are compared, so 1.2.1 is not newer than 1.2. A non-numeric part or a null current
        // version gives false.
        assertTrue(VersionUtil.hasNewVersion("1.9", "1.10"));
        assertTrue(VersionUtil.hasNewVersion("1.4.0", "2.0"));
        assertFalse(VersionUtil.hasNewVersion("1.4.0", "1.4.0"));
        assertFalse(VersionUtil.hasNewVersion("1.2", "1.2.1"));
        assertFalse(VersionUtil.hasNewVersion("1.4.0", "1.3.9"));
        assertFalse(VersionUtil.hasNewVersion("1.4.0", "v1.5"));
        assertFalse(VersionUtil.hasNewVersion(null, "1.5"));
    }

    @Test
    public void theUidIsReadWhetherLoginStoredTextOrRegistrationAnInt() {
        Activity context = Robolectric.setupActivity(Activity.class);
        // A missing id reads as an empty string, and an int stored at registration reads back as
        // its text.
        assertEquals("", SPUtils.getUid(context));
        SPUtils.put(context, "UID", "7");
        assertEquals("7", SPUtils.getUid(context));
        SPUtils.put(context, "UID", 8);
        assertEquals("8", SPUtils.getUid(context));
        SPUtils.remove(context, "UID");
        assertFalse(SPUtils.contains(context, "UID"));
    }

    @Test
    public void subjectsFlattenAndRegroupUnderTheirParents() {
        Subject music = subject("1", "音乐", subject("11", "钢琴"), subject("12", "声乐"));
        Subject art = subject("2", "美术", subject("21", "素描"));
        // The null group is skipped. flat holds the three children, each pointing to its parent,
        // while the children inside music are left with a null parent.
        List<Subject> flat = SubjectUtils.level2List(Arrays.asList(music, null, art));
        assertEquals(3, flat.size());
        assertEquals("音乐", flat.get(1).parent.name);
        assertNull(music.data.get(0).parent);

        List<Subject> again = new ArrayList<>(flat);
        again.add(flat.get(0));
        // A repeated child is counted once: music gets two children back, not three, and the
        // second group holds 素描.
        List<Subject> grouped = SubjectUtils.list2Level(again);
        assertEquals(2, grouped.size());
        assertEquals(2, grouped.get(0).data.size());
        assertEquals("素描", grouped.get(1).data.get(0).name);
    }

    @Test
    public void datesAreCheckedStrictlyAndTheWheelGivesTheCallersFormats() {
        assertTrue(JudgeDate.isDate("2016-02-29", "yyyy-MM-dd"));
        // Strict parsing accepts 29 February only in a leap year, and rejects placeholder text.
        assertFalse(JudgeDate.isDate("2015-02-29", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("选择日期", "yyyy-MM-dd"));

        Activity activity = Robolectric.setupActivity(Activity.class);
        View picker = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);
        WheelMain date = new WheelMain(picker);
        // Month 4 is 0-based, so the text shows 05.
        date.initDateTimePicker(2016, 4, 9);
        assertEquals("2016-05-09", date.getTime());
        WheelMain dateTime = new WheelMain(LayoutInflater.from(activity).inflate(R.layout.timepicker, null), true);
        // Month 11 is December, which has 31 days, so day 31 survives updateDays. The day time is
        // checked only up to the minutes.
        dateTime.initDateTimePicker(2016, 11, 31, 8, 5);
        assertEquals("2016-12-31 08:05", dateTime.getTime());
        assertEquals("08:05", dateTime.getDayTime().substring(0, 5));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (Field field : R.layout.class.getFields()) {
            FrameLayout parent = new FrameLayout(activity);
            // Each layout id in R.layout is inflated into a fresh parent and must add at least one
            // view; the field name labels any failure.
            LayoutInflater.from(activity).inflate(field.getInt(null), parent, true);
            assertTrue(field.getName(), parent.getChildCount() > 0);
        }
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.server_url).startsWith("http://127.0.0.1:"));
    }

    private static Subject subject(String id, String name, Subject... children) {
        Subject s = new Subject();
        s.id = id;
        s.name = name;
        // No children gives a null data list, not an empty one.
        s.data = children.length == 0 ? null : new ArrayList<>(Arrays.asList(children));
        return s;
    }
}
