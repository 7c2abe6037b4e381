/*
 * Shared helpers for the course tests, built on AppTestBase's openMain, click, byText, screenText
 * and pass. Views are looked up through view, which walks the visible window tree, and tap clicks
 * the nearest clickable ancestor of a text. Dialogs, toasts and number wheels are reached through
 * Robolectric's shadows. The date helpers derive the strings the screens show from today's
 * calendar. course and fields read back what was stored in CourseApi.courses, so assertions can
 * compare the screen with the saved record.
 */
package cn.lanvevia.yxtea.courses;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import yxserver.AccountApi;
import yxserver.CourseApi;

/** What the course tests share: the course tab, form input, dialogs, wheels, the picker, server records. */
public abstract class CourseTests extends AppTestBase {
    /**
     * Wheel ids in the order in which date(Calendar) returns its values, so the two can be passed
     * to wheel together.
     */
    static final int[] DATE = {R.id.year, R.id.month, R.id.day};
    static final int[] HOUR = {R.id.hour};

    /** The main screen's course tab on sub-tab 0 (timetable) or 1 (my courses). */
    static StartActivity openCourses(int sub) throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_course));
        pass(500);
        // Any value other than 1 stays on the timetable sub-tab.
        if (sub == 1) {
            tap(main, "发布课程");
            pass(500);
        }
        return main;
    }

    static void shows(Activity a, String text) {
        // The screen text is the failure message, so a failed check prints what was shown. The
        // expected text must appear as one contiguous run, with its pieces in the given order.
        assertTrue(screenText(a), screenText(a).contains(text));
    }

    static void tap(Activity a, String text) throws Exception {
        View v = byText(a, text);
        // Labels are often plain text views inside a clickable row, so the loop climbs to the
        // first clickable ancestor. If there is none, the climb reaches the window root, whose
        // parent is not a View, and the cast throws.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** The last visible view with the id: the top screen's. */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        return (T) find(a.getWindow().getDecorView(), id);
    }

    private static View find(View v, int id) {
        View found = null;
        // A view that is not VISIBLE hides its whole subtree, so views of screens hidden behind
        // the top one are skipped.
        if (v.getVisibility() == View.VISIBLE) {
            found = v.getId() == id ? v : null;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                // A later match in depth-first order replaces an earlier one, which is how the
                // last visible view wins; with no match the result is null.
                found = f != null ? f : found;
            }
        }
        return found;
    }

    static void type(Activity a, int[] ids, String... texts) {
        // ids and texts are paired by index, so texts needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) view(a, ids[i])).setText(texts[i]);
        }
    }

    static String text(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Values are joined with a bare "|", for example "8.0折|160" for a discount label
            // followed by a price.
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view(a, id)).getText());
        }
        return sb.toString();
    }

    static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        // The reset means the next call sees only toasts raised after this one.
        ShadowToast.reset();
        return t;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void wheel(int[] ids, int... values) throws Exception {
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) dialog().findViewById(ids[i])).setValue(values[i]);
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
    }

    static int[] date(Calendar c) {
        // Calendar.MONTH counts from 0, so one is added: 2 July 2016 gives {2016, 7, 2}.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    static String day(Calendar c) {
        // The fixed pattern and locale give strings such as 2016-07-02, the form of the dates in
        // the course records.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    static Calendar inDays(int n) {
        Calendar c = Calendar.getInstance();
        // Adds n days to now, keeping the time of day and rolling over month and year ends.
        c.add(Calendar.DATE, n);
        return c;
    }

    static void putPicture() throws Exception {
        // Writes a small solid-colour PNG into the shared pictures folder so that the image picker
        // has a picture to list; mkdirs does nothing when the folder already exists.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(new File(dir, "lesson.png"));
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Chooses the first image in the picker the host started and hands the answer back. */
    static void pickPicture(Activity host) throws Exception {
        // The host must already have started the picker for a result; the recorded intent both
        // launches the picker and routes its result back.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity picker = launch(com.muzhi.camerasdk.CamerSDKActivity.class, started.intent);
        // The picker's image list is the second child of its content root, and row 0 is picked.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(1)).setItemChecked(0, true);
        click(byText(picker, "确定"));
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pass(300);
    }

    /** Step 1 of the add wizard: name, type (0 班课, 1 一对一), one category; Next. */
    static void stepOne(StartActivity main, String name, int type, String category) throws Exception {
        type(main, new int[]{R.id.course_name}, name);
        tap(main, "课程类型");
        // Dialog items are indexed as the javadoc gives them: 0 for 班课, 1 for 一对一.
        shadowOf(dialog()).clickOnItem(type);
        tap(main, "课程类别");
        pass(800);
        click(byText(main, category));
        tap(main, "保存");
        tap(main, "下一步");
        pass(1000);
    }

    static JsonObject course(String name) {
        // A linear scan of the stored records: the first record with the name wins, and null means
        // there is none.
        for (JsonObject c : CourseApi.courses) {
            if (name.equals(AccountApi.str(c, "course_name"))) {
                return c;
            }
        }
        return null;
    }

    /** The course's stored values joined by "|"; arrays as JSON with ' for ". */
    static String fields(String name, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            com.google.gson.JsonElement e = course(name).get(k);
            // A missing course or key throws. String values come out bare, so a stored price reads
            // 160, while arrays keep their JSON form with quotes swapped, as in
            // [{'period':'1',...}].
            sb.append(sb.length() > 0 ? "|" : "").append(e.isJsonPrimitive() ? e.getAsString() : e.toString().replace('"', '\''));
        }
        return sb.toString();
    }
}
