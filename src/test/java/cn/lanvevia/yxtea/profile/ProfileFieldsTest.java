/*
 * Tests editing the teacher profile: the text fields through OrgInfoUpDateFragment, the choice
 * dialogs, the head image, the teaching-area search and the founding date. It also covers a
 * profile whose data never loads, and replies that arrive after the profile was left. Each edit is
 * checked on screen and against the value the server stored, read with field(name). Tests open the
 * profile either inside StartActivity or, as after registration, in TeachInfoActivity.
 */
package cn.lanvevia.yxtea.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.activity.TeachInfoActivity;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.GuowangjingliFragment;
import cn.lanvevia.yxtea.fragment.OrgInfoUpDateFragment;
import cn.lanvevia.yxtea.fragment.OrgInfoUpDate_ADDR_Fragment;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;
import yxserver.YXServer;

public class ProfileFieldsTest extends ProfileTests {

    @Test
    public void eachFieldIsEditedAndSavedOnTheServer() throws Exception {
        StartActivity main = openProfile();
        // rows, shown and edits are parallel arrays: index i pairs a profile row, the TextView
        // showing its value, and {editor title, input, server field, shown text}.
        int[] rows = {R.id.click_name, R.id.click_age, R.id.click_school, R.id.click_zhuanye, R.id.click_teach_age};
        int[] shown = {R.id.tv_tea_name, R.id.tv_tea_age, R.id.tv_tea_school, R.id.tv_tea_zhuanye, R.id.tv_tea_teachage};
        String[][] edits = {{"姓名", "李华", "org_name", "李华"}, {"年龄", "40", "tea_age", "40岁"},
                {"毕业院校", "北京师范大学", "school", "北京师范大学"}, {"专业", "音乐教育", "specialization", "音乐教育"},
                {"教龄", "12", "teach_age", "12年"}};
        for (int i = 0; i < rows.length; i++) {
            click(main.findViewById(rows[i]));
            assertEquals(OrgInfoUpDateFragment.class, top(main));
            assertTrue(screenText(main).contains("修改" + edits[i][0]));
            ((EditText) main.findViewById(R.id.et_orginfo)).setText("  " + edits[i][1] + " ");
            click(main.findViewById(R.id.save_info));
            // Age and teaching years gain units on screen (40 shows as 40岁, 12 as 12年), while the
            // server keeps the bare number.
            shows(main, shown[i], edits[i][3]);
            assertEquals(TeaInfoFragment.class, top(main));
            assertEquals(edits[i][1], field(edits[i][2]));
        }

        click(main.findViewById(R.id.click_sex));
        choose("选择性别", 0, 1);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The stored sex "0" is what the reopened profile later shows as 女.
        assertEquals("0", field("tea_sex"));
        click(main.findViewById(R.id.click_xueli));
        choose("选择学历", 2, 3);
        assertEquals("本科以上", field("education"));
        // Education is chosen twice, and the second choice must replace the first; 高中 is what the
        // profile shows at the end.
        click(main.findViewById(R.id.click_xueli));
        choose("选择学历", 3, 0);
        assertEquals("高中", field("education"));
        click(main.findViewById(R.id.click_is_teach));
        choose("是否机构老师", 1, 0);
        // The stored isTeaOrg "1" is shown as 是.
        assertEquals("1", field("isTeaOrg"));

        // The profile is left and reopened through tx_nike, so the final checks read the values as
        // a freshly opened profile shows them.
        click(main.findViewById(R.id.action_back));
        assertEquals(FragmentMainFragment.class, top(main));
        click(main.findViewById(R.id.tx_nike));
        shows(main, R.id.tv_tea_age, "40岁");
        String text = screenText(main);
        assertTrue(text, text.contains("性别 | 女 |") && text.contains("学历 | 高中 |") && text.contains("是否机构老师 | 是 |"));
    }

    @Test
    public void afterRegistrationTheProfileOpensOverTheMainScreenAndBackClosesIt() throws Exception {
        openMain();
        StartActivity start = launch(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("whatfragment", 1));
        pass(300);
        // StartActivity shows its main fragment, and the profile opens above it as a separate
        // TeachInfoActivity.
        assertEquals(FragmentMainFragment.class, top(start));
        Activity info = next(start);
        assertTrue(info instanceof TeachInfoActivity);
        shows(info, R.id.tv_tea_phone, "13800000000");
        click(info.findViewById(R.id.click_name));
        assertEquals(OrgInfoUpDateFragment.class, top((TeachInfoActivity) info));
        click(info.findViewById(R.id.action_back));
        assertEquals(TeaInfoFragment.class, top((TeachInfoActivity) info));
        assertFalse(info.isFinishing());
        // The first back press closes the name editor; only the second finishes TeachInfoActivity.
        click(info.findViewById(R.id.action_back));
        assertTrue(info.isFinishing());
    }

    @Test
    public void theHeadImageIsPickedUploadedShownAndTheHomePageRefreshed() throws Exception {
        // With an empty headimg, the home page shows the name in darkgray; once a head image is
        // set, it turns white.
        teacher().addProperty("headimg", "");
        putPictures(RED);
        StartActivity main = openMain();
        TextView name = (TextView) main.findViewById(R.id.tx_nike);
        assertEquals(main.getResources().getColor(R.color.darkgray), name.getCurrentTextColor());
        click(name);
        shows(main, R.id.tv_tea_phone, "13800000000");
        click(main.findViewById(R.id.click_logo));
        pick(main, 1);
        toast("头像设置成功！");
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) main.findViewById(R.id.tea_logo)).getDrawable();
        // The picked picture is shown as a bitmap 40 pixels wide, and the stored headimg must
        // fetch back as JPEG.
        assertEquals(40, shown.getBitmap().getWidth());
        assertTrue(isJpeg(fetch(field("headimg"))));
        // the picker's copy is deleted
        assertEquals(0, new File(main.getCacheDir(), "camerasdk").list().length);

        click(main.findViewById(R.id.action_back));
        int white = main.getResources().getColor(R.color.white);
        // The name colour changes only after the home page refreshes, so the test polls for white.
        waitFor(() -> ((TextView) main.findViewById(R.id.tx_nike)).getCurrentTextColor() == white, 5000);
    }

    @Test
    public void theTeachingAreaIsChosenFromSuggestionsAndSaved() throws Exception {
        StartActivity main = openProfile();
        click(main.findViewById(R.id.click_teach_area));
        assertEquals(OrgInfoUpDate_ADDR_Fragment.class, top(main));
        EditText key = (EditText) main.findViewById(R.id.searchkey);
        // The search box starts with the stored address.
        assertEquals("海淀区中关村大街27号", key.getText().toString());
        // the first search is for the place chosen last time
        assertTrue(screenText(main).contains("中关村大街 | 北京市海淀区"));
        key.setText("北京大学");
        pass(300);
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // Typing 北京大学 gives a single suggestion, and picking it copies its name into the box.
        assertEquals(1, list.getCount());
        click(list.getChildAt(0));
        assertEquals("北京大学", key.getText().toString());
        click(main.findViewById(R.id.save_info));
        shows(main, R.id.tv_tea_area, "北京大学");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Saving stores the chosen suggestion's name, county and both coordinates together: 39.999
        // goes to x and 116.316 to y.
        assertEquals("北京大学|海淀区|39.999|116.316", field("teachLocateAddr") + "|" + field("county") + "|" + field("x") + "|" + field("y"));
    }

    @Test
    public void theFoundingDateIsPickedAndSaved() throws Exception {
        StartActivity main = openProfile();
        click(main.findViewById(R.id.click_found_time));
        assertTrue(screenText(main).contains("修改办学日期"));
        click(main.findViewById(R.id.save_info));
        // Saving without a picked date is refused with this toast.
        assertEquals("请先选择时间再保存", ShadowToast.getTextOfLatestToast());
        pickDate(main, R.id.et_found_time, 2010, 9, 1);
        click(main.findViewById(R.id.save_info));
        waitFor(() -> top(main) == TeaInfoFragment.class, 5000);
        assertEquals("2010-09-01", field("found_time"));
    }

    @Test
    public void withoutAProfileItsRowsDoNothing() throws Exception {
        // Every orgEditUrl request fails with code 5, so the profile never receives its data.
        server.route("orgEditUrl", p -> {
            throw new YXServer.Fail(5, "错误");
        });
        StartActivity main = openMain();
        click(main.findViewById(R.id.tx_nike));
        // pass(1000) lets the failed reply arrive before the rows are tapped. Each tap must then
        // leave TeaInfoFragment on top.
        pass(1000);
        for (int row : new int[]{R.id.click_name, R.id.click_sex, R.id.click_age, R.id.click_teach_area,
                R.id.click_school, R.id.click_zhuanye, R.id.click_teach_age}) {
            click(main.findViewById(row));
            assertEquals(TeaInfoFragment.class, top(main));
        }
        click(main.findViewById(R.id.action_back));
        assertEquals(FragmentMainFragment.class, top(main));
    }

    @Test
    public void repliesReachingTheProfileAfterItWasLeftLeaveItsViewsAlone() throws Exception {
        putPictures(RED);
        StartActivity main = openMain();
        // Both clicks run under the server lock, so the profile's request is still unanswered when
        // the experience list replaces it, and its reply lands on a profile that is no longer
        // shown.
        synchronized (server) {
            click(main.findViewById(R.id.tx_nike));
            click(main.findViewById(R.id.click_guowang));
        }
        ListView list = (ListView) main.findViewById(R.id.listview_jingli);
        waitFor(() -> list.getCount() == 2, 5000);
        pass(600);
        click(main.findViewById(R.id.action_back));
        shows(main, R.id.tv_tea_phone, "13800000000");

        // The head-image upload and the switch to the experience list also happen under the lock,
        // so the upload reply arrives after the profile was left.
        synchronized (server) {
            click(main.findViewById(R.id.click_logo));
            pick(main, 1);
            click(main.findViewById(R.id.click_guowang));
        }
        toast("头像设置成功！");
        assertTrue(isJpeg(fetch(field("headimg"))));
        // The late reply still stores the head image and shows its toast, but the experience list
        // stays on top.
        assertEquals(GuowangjingliFragment.class, top(main));
    }
}
