/*
 * Helpers shared by the profile tests. They read the seeded teacher record held by the test
 * server, open the profile from the home page, and poll until a view text or toast shows up. They
 * also write coloured PNGs into the Pictures folder, drive the image picker the app starts, answer
 * the latest alert dialogs, and fetch served files so their bytes can be compared. The picker,
 * dialog and date helpers act on whatever was started or shown last, so each must be called right
 * after the click that opens it.
 */
package cn.lanvevia.yxtea.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.muzhi.camerasdk.CamerSDKActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;
import yxserver.AccountApi;

/** Shared by the profile tests: the seeded teacher's record, the way in, the picker, dialogs. */
public abstract class ProfileTests extends AppTestBase {
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

    /**
     * Reads the live server-side record of teacher "1", so a test sees what the app's requests
     * stored rather than what the screen shows.
     */
    static JsonObject teacher() {
        return AccountApi.teachers.get("1");
    }

    static String field(String key) {
        return AccountApi.str(teacher(), key);
    }

    /** The home page's name link opens the profile loaded from the server. */
    static StartActivity openProfile() throws Exception {
        final StartActivity main = openMain();
        click(main.findViewById(R.id.tx_nike));
        // Polls for up to 5000 ms until the profile fragment is on top and the seeded phone row is
        // on screen, so callers start from a loaded profile and not just an open fragment.
        waitFor(() -> top(main) == TeaInfoFragment.class && screenText(main).contains("手机号 | 13800000000"), 5000);
        return main;
    }

    static void shows(Activity activity, int id, String text) throws Exception {
        // The view is checked for null before the cast because it may not be in the layout yet;
        // the text must match exactly, polled for up to 8000 ms.
        waitFor(() -> activity.findViewById(id) != null && text.equals(((TextView) activity.findViewById(id)).getText().toString()), 8000);
    }

    static void toast(String text) throws Exception {
        // Only the latest toast is compared, so an earlier matching toast still counts as long as
        // none has followed it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }

    /** Small images of the given colours in the device's Pictures folder: p0.png, p1.png... */
    static void putPictures(int... colors) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the folder on a fresh emulated device; on a folder that already exists it
        // returns false, which is ignored.
        dir.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            // Each image is 40x30 and filled with one colour: the first argument becomes p0.png,
            // the second p1.png, and so on, so tests can tell the picks apart.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    /** Goes through the picker the host just started, choosing its first n images, and hands the answer back. */
    static void pick(Activity host, int n) throws Exception {
        // Takes the next activity the host started for a result and fails at once if it is not the
        // camera SDK picker.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CamerSDKActivity.class.getName(), started.intent.getComponent().getClassName());
        // The start is only recorded, so the picker is launched by hand with that same intent.
        Activity picker = launch(CamerSDKActivity.class, started.intent);
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < n; i++) {
            // Checks rows 0 to n-1 of the first ListView found in the picker's window.
            list.setItemChecked(i, true);
        }
        click(byText(picker, "确定"));
        // Hands the picker's result code and intent back to the host by hand, completing the round
        // trip that onActivityResult would get.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pass(300);
    }

    /** Picks item i of the latest single-choice dialog, after checking its title and pre-checked item. */
    static void choose(String title, int checked, int i) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // A value of -1 means no item is pre-checked, which is what ListView reports when nothing
        // is chosen.
        assertEquals(checked, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(i);
        pass(800);
    }

    static void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(600);
    }

    /** Opens the date dialog of a field and confirms the given date. */
    static void pickDate(Activity activity, int field, int year, int month, int day) throws Exception {
        click(activity.findViewById(field));
        // The date dialog is taken as the latest dialog of any kind, since its year, month and day
        // pickers come from its own layout.
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.month)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.day)).setValue(day);
        // confirm presses the positive button of the latest AlertDialog, so the date dialog must
        // be that dialog.
        confirm();
    }

    /**
     * Depth-first search that returns the first view of the type, the root included. Children are
     * tried in index order, and null comes back when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bytes the server serves at an absolute URL. */
    static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }

    static boolean isJpeg(byte[] data) {
        // Checks the JPEG start-of-image marker 0xFF 0xD8; the & 0xff turns the signed bytes into
        // 0..255 so they compare with the int literals.
        return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }
}
