/*
 * Drives the teacher certification screens against the test server: identity (auth type 21) and
 * the education, major and teacher certificates (22, 23, 24). Each test sets a starting state with
 * ProfileApi.audit and works the forms through clicks and picked pictures. It then checks the
 * profile row's text and colour on TeaInfoFragment and also the record stored under the teacher's
 * "auth" object. The static helpers act on the StartActivity passed in, and row expects the
 * profile to be the top fragment when it is called. Two tests click while holding the server's
 * monitor, so a submit or a rotation overlaps a request that has not been answered yet.
 */
package cn.lanvevia.yxtea.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.activity.TeachInfoActivity;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;
import yxserver.AccountApi;
import yxserver.ProfileApi;

public class CertificationTest extends ProfileTests {
    /**
     * The colours follow the states the assertions pair them with: GRAY for 未认证, YELLOW for 审核中
     * (pending), RED for 未通过 and GREEN for 已认证.
     */
    static final int GRAY = Color.GRAY, YELLOW = Color.rgb(229, 187, 22), RED = Color.rgb(221, 38, 38), GREEN = Color.rgb(83, 172, 34);

    /**
     * Reads teacher().auth.<type>, the live server record for one certification; callers read its
     * "state", "user_name", "cardid" and "images" members.
     */
    static JsonObject auth(String type) {
        return teacher().getAsJsonObject("auth").getAsJsonObject(type);
    }

    /** The profile row of a certification shows its state in its colour. */
    static void row(StartActivity main, int id, String text, int color) throws Exception {
        shows(main, id, text);
        // The top-fragment check after the text proves the row was read on the profile itself and
        // not on a certification form still left open.
        assertEquals(TeaInfoFragment.class, top(main));
        assertEquals(color, ((TextView) main.findViewById(id)).getCurrentTextColor());
    }

    /**
     * Opening the name editor and backing out shows the profile again. After ProfileApi.audit,
     * this is how the rows pick up a state changed on the server.
     */
    static void reload(StartActivity main) throws Exception {
        click(main.findViewById(R.id.click_name));
        click(main.findViewById(R.id.action_back));
    }

    /**
     * Returns the resource id that the home page's certification badge drawable was created from,
     * read through Robolectric's shadow.
     */
    static int badge(StartActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.fuzerenzheng)).getDrawable()).getCreatedFromResId();
    }

    /** The course list's "not certified" notice. */
    static void notice(int visibility) throws Exception {
        StartActivity main = openMain();
        click(main.findViewById(R.id.tab_course));
        click(byText(main, "发布课程"));
        View notice = main.findViewById(R.id.vg_auth);
        // The notice's visibility changes only after a server reply, so the test polls for up to
        // five seconds instead of asserting at once.
        waitFor(() -> notice.getVisibility() == visibility, 5000);
        click(main.findViewById(R.id.tab_index));
        // The home badge must agree with the notice: a GONE notice pairs with
        // R.drawable.attestation, and a VISIBLE one pairs with R.drawable.unautherized.
        assertEquals(visibility == View.GONE ? R.drawable.attestation : R.drawable.unautherized, badge(main));
    }

    @Test
    public void identityIsSubmittedWithThreePicturesReviewedAndShownEverywhere() throws Exception {
        // Audit state "0" starts identity as uncertified; the three colours match the three photo
        // slots filled below.
        ProfileApi.audit("1", "21", "0");
        putPictures(RED, BLUE, GREEN);
        notice(View.VISIBLE);
        StartActivity main = openProfile();
        row(main, R.id.tv_tea_shenfenrenzheng, "未认证", GRAY);
        click(main.findViewById(R.id.click_fuze_renzheng));
        shows(main, R.id.tv_state, "未认证");
        // Validation runs in a fixed order: empty real name, then ID length, then missing photos.
        // Each failure blocks the submit with its own toast.
        click(main.findViewById(R.id.bt_submit));
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.id_realname)).setText("张明");
        ((EditText) main.findViewById(R.id.id_personid)).setText("1101081984");
        click(main.findViewById(R.id.bt_submit));
        // The ten-digit number fails because, per the toast, only 15 or 18 characters are
        // accepted; the next value has 18.
        assertEquals("身份证的长度为15或18位", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.id_personid)).setText("110108198401011234");
        click(main.findViewById(R.id.bt_submit));
        assertEquals("照片不完整", ShadowToast.getTextOfLatestToast());
        // Each photo slot opens the picker and takes one picture. The submit goes through only
        // once all three are filled.
        for (int id : new int[]{R.id.ivz_photo, R.id.ivf_photo, R.id.ivsz_photo}) {
            click(main.findViewById(id));
            pick(main, 1);
        }
        click(main.findViewById(R.id.bt_submit));
        toast("上传成功");
        row(main, R.id.tv_tea_shenfenrenzheng, "审核中", YELLOW);
        // State "1" is the value paired with the yellow 审核中 row; the name and card number are
        // stored exactly as entered.
        assertEquals("1|张明|110108198401011234", AccountApi.str(auth("21"), "state") + "|"
                + AccountApi.str(auth("21"), "user_name") + "|" + AccountApi.str(auth("21"), "cardid"));
        JsonArray images = auth("21").getAsJsonArray("images");
        assertEquals(3, images.size());
        // The third stored image is fetched back from the server and must hold JPEG data.
        assertTrue(isJpeg(fetch(images.get(2).getAsString())));

        // under review the form is locked and shows what was sent
        click(main.findViewById(R.id.click_fuze_renzheng));
        shows(main, R.id.id_realname, "张明");
        // While pending, the form reopens filled with the sent name and locked against edits, and
        // a second submit is refused with a toast.
        assertFalse(main.findViewById(R.id.id_realname).isEnabled());
        click(main.findViewById(R.id.bt_submit));
        assertEquals("正在审核中，无需再次上传", ShadowToast.getTextOfLatestToast());
        click(main.findViewById(R.id.action_back));

        // Audit state "3" is shown as 已认证; after reload the row turns green, and the course notice
        // and badge switch to the certified forms.
        ProfileApi.audit("1", "21", "3");
        reload(main);
        row(main, R.id.tv_tea_shenfenrenzheng, "已认证", GREEN);
        notice(View.GONE);
    }

    @Test
    public void educationMajorAndTeacherCertificatesAreSubmittedWithAPicture() throws Exception {
        // Type 24 is not reset here, so its uncertified start comes from the server's initial
        // data.
        ProfileApi.audit("1", "22", "0");
        ProfileApi.audit("1", "23", "0");
        putPictures(BLUE);
        StartActivity main = openProfile();
        // Each row holds the form to open, the add-picture button on that form, the profile row's
        // state text, and the auth type key. The major and teacher forms share the iv_add_changdi
        // id.
        int[][] rows = {{R.id.click_xueli_renzheng, R.id.iv_add_yyzz, R.id.tv_tea_xuelirenzheng, 22},
                {R.id.click_zhuanye_renzheng, R.id.iv_add_changdi, R.id.tv_tea_zhuanyerenzheng, 23},
                {R.id.click_teacher_renzheng, R.id.iv_add_changdi, R.id.tv_tea_teacherrenzheng, 24}};
        for (int[] r : rows) {
            row(main, r[2], "未认证", GRAY);
            click(main.findViewById(r[0]));
            shows(main, R.id.tv_state_str, "未认证");
            click(main.findViewById(R.id.bt_submit));
            assertEquals("您还没有添加照片！", ShadowToast.getTextOfLatestToast());
            click(main.findViewById(r[1]));
            pick(main, 1);
            click(main.findViewById(R.id.bt_submit));
            toast("上传成功！");
            row(main, r[2], "审核中", YELLOW);
            JsonObject a = auth(String.valueOf(r[3]));
            assertEquals("1", AccountApi.str(a, "state"));
            assertTrue(isJpeg(fetch(a.getAsJsonArray("images").get(0).getAsString())));
        }

        ProfileApi.audit("1", "22", "3");
        // Audit state "2" shows as 未通过 in red; type 23 stays pending and is not checked after
        // reload.
        ProfileApi.audit("1", "24", "2");
        reload(main);
        row(main, R.id.tv_tea_xuelirenzheng, "已认证", GREEN);
        row(main, R.id.tv_tea_teacherrenzheng, "未通过", RED);
    }

    @Test
    public void aSubmitBeforeTheStatusArrivesSendsNothingAndTheFormsComeBackFromTheBackStack() throws Exception {
        StartActivity main = openProfile();
        // Each row holds the form to open, its status TextView and the auth type key; identity
        // uses tv_state and the other forms use tv_state_str.
        int[][] rows = {{R.id.click_fuze_renzheng, R.id.tv_state, 21}, {R.id.click_xueli_renzheng, R.id.tv_state_str, 22},
                {R.id.click_zhuanye_renzheng, R.id.tv_state_str, 23}, {R.id.click_teacher_renzheng, R.id.tv_state_str, 24}};
        for (int[] r : rows) {
            // The stored state is captured first, so the test can prove that the early submit left
            // the record unchanged.
            String state = AccountApi.str(auth(String.valueOf(r[2])), "state");
            // Both clicks run while the test holds server's monitor, so server work that
            // synchronizes on that object waits and the submit lands before the status reply.
            synchronized (server) {
                click(main.findViewById(r[0]));
                click(main.findViewById(R.id.bt_submit));
            }
            // The status text stays empty until the reply arrives, so non-empty text marks that
            // point.
            waitFor(() -> ((TextView) main.findViewById(r[1])).getText().length() > 0, 5000);
            String shown = ((TextView) main.findViewById(r[1])).getText().toString();
            assertEquals(state, AccountApi.str(auth(String.valueOf(r[2])), "state"));
            // covered by another screen and shown again from the back stack
            main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            pass(300);
            main.getSupportFragmentManager().popBackStack();
            pass(300);
            assertEquals(shown, ((TextView) main.findViewById(r[1])).getText().toString());
            click(main.findViewById(R.id.action_back));
            assertEquals(TeaInfoFragment.class, top(main));
        }
    }

    @Test
    public void anUploadThatEndsAfterARotationIsKept() throws Exception {
        // All four types are reset so that every form starts uncertified.
        for (String type : new String[]{"21", "22", "23", "24"}) {
            ProfileApi.audit("1", type, "0");
        }
        putPictures(RED, BLUE, GREEN);
        openMain();
        // With whatfragment set to 1, StartActivity's next started activity is TeachInfoActivity,
        // which next(start) returns. The phone number appearing shows the profile has loaded.
        StartActivity start = launch(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("whatfragment", 1));
        TeachInfoActivity info = (TeachInfoActivity) next(start);
        shows(info, R.id.tv_tea_phone, "13800000000");
        // A 0 in the second column marks the identity form, which needs a name, an ID and three
        // photos instead of one add button.
        int[][] rows = {{R.id.click_fuze_renzheng, 0, 21}, {R.id.click_xueli_renzheng, R.id.iv_add_yyzz, 22},
                {R.id.click_zhuanye_renzheng, R.id.iv_add_changdi, 23}, {R.id.click_teacher_renzheng, R.id.iv_add_changdi, 24}};
        for (int[] r : rows) {
            click(info.findViewById(r[0]));
            if (r[1] == 0) {
                shows(info, R.id.tv_state, "未认证");
                ((EditText) info.findViewById(R.id.id_realname)).setText("张明");
                ((EditText) info.findViewById(R.id.id_personid)).setText("110108198401011234");
                for (int id : new int[]{R.id.ivz_photo, R.id.ivf_photo, R.id.ivsz_photo}) {
                    click(info.findViewById(id));
                    pick(info, 1);
                }
            } else {
                shows(info, R.id.tv_state_str, "未认证");
                click(info.findViewById(r[1]));
                pick(info, 1);
            }
            // The submit and the recreation happen under the server lock, so the upload is still
            // unanswered when the activity is rebuilt.
            synchronized (server) {
                click(info.findViewById(R.id.bt_submit));
                // info now refers to the recreated activity, and every later lookup must go
                // through it.
                info = recreate(info);
            }
            JsonObject a = auth(String.valueOf(r[2]));
            // The record reaching state "1" proves that the upload started before the rotation was
            // kept; the eight-second limit leaves room for the picture upload.
            waitFor(() -> "1".equals(AccountApi.str(a, "state")), 8000);
            pass(600);
            click(info.findViewById(R.id.action_back));
            assertEquals(TeaInfoFragment.class, top(info));
        }
    }
}
