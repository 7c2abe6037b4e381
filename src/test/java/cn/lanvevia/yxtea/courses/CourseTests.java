package cn.lanvevia.yxtea.courses;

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
import yxserver.CourseApi;

/** What the course tests share: the way to the course tab, form input, dialogs, wheels and the picker. */
public abstract class CourseTests extends AppTestBase {
    static final String NOT_VERIFIED = "您还未通过身份认证，点击去认证";

    /** The main screen's course tab, on sub-tab 0 (timetable) or 1 (my courses). */
    static StartActivity openCourses(int sub) throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_course));
        pass(500);
        if (sub == 1) {
            tap(main, "发布课程");
            pass(500);
        }
        return main;
    }

    /** Clicks the nearest clickable view around the text. */
    static void tap(Activity a, String text) throws Exception {
        View v = byText(a, text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** The last visible view with the id: the one of the top screen. */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        return (T) find(a.getWindow().getDecorView(), id);
    }

    private static View find(View v, int id) {
        View found = null;
        if (v.getVisibility() == View.VISIBLE) {
            if (v.getId() == id) {
                found = v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), id);
                    found = f != null ? f : found;
                }
            }
        }
        return found;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) view(a, id)).getText().toString();
    }

    static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return t;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(int item) throws Exception {
        shadowOf(dialog()).clickOnItem(item);
        pass(300);
    }

    /** Turns the wheels of the latest picker dialog (ids year, month, day, hour...) and confirms. */
    static void wheel(int[] ids, int... values) throws Exception {
        AlertDialog d = dialog();
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) d.findViewById(ids[i])).setValue(values[i]);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
    }

    static final int[] DATE = {R.id.year, R.id.month, R.id.day};
    static final int[] HOUR = {R.id.hour};

    static int[] date(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    static Calendar inDays(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        return c;
    }

    /** Puts one small image into the device's Pictures folder. */
    static void putPicture() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(new File(dir, "lesson.png"));
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Chooses the first image in the picker the host just started and hands the answer back. */
    static void pickPicture(Activity host) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity picker = launch(com.muzhi.camerasdk.CamerSDKActivity.class, started.intent);
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.setItemChecked(0, true);
        click(byText(picker, "确定"));
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pass(300);
    }

    /** Step 1 of the add wizard from my courses: name, type (0 班课, 1 一对一), one category; then Next. */
    static void stepOne(StartActivity main, String name, int type, String category) throws Exception {
        tap(main, "＋ 添加课程");
        type(main, R.id.course_name, name);
        tap(main, "课程类型");
        choose(type);
        tap(main, "课程类别");
        pass(800);
        click(byText(main, category));
        tap(main, "保存");
        tap(main, "下一步");
        pass(1000);
    }

    static JsonObject course(String name) {
        for (JsonObject c : CourseApi.courses) {
            if (name.equals(yxserver.AccountApi.str(c, "course_name"))) {
                return c;
            }
        }
        return null;
    }
}
