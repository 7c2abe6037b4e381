package cn.lanvevia.yxtea.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.activity.TeachInfoActivity;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.OrgInfoUpDateFragment;
import cn.lanvevia.yxtea.fragment.OrgInfoUpDate_ADDR_Fragment;
import cn.lanvevia.yxtea.fragment.OrginfoUpdateFoundTimeFragment;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;

public class ProfileFieldsTest extends ProfileTests {

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void eachFieldIsEditedAndSavedOnTheServer() throws Exception {
        final StartActivity main = openProfile();
        String[][] edits = {{"click_name", "姓名", "李华", "org_name", "李华", "tv_tea_name"},
                {"click_age", "年龄", "40", "tea_age", "40岁", "tv_tea_age"},
                {"click_school", "毕业院校", "北京师范大学", "school", "北京师范大学", "tv_tea_school"},
                {"click_zhuanye", "专业", "音乐教育", "specialization", "音乐教育", "tv_tea_zhuanye"},
                {"click_teach_age", "教龄", "12", "teach_age", "12年", "tv_tea_teachage"}};
        for (final String[] e : edits) {
            click(main.findViewById(id(main, e[0])));
            assertEquals(OrgInfoUpDateFragment.class, top(main));
            assertTrue(screenText(main).contains("修改" + e[1]));
            ((EditText) main.findViewById(R.id.et_orginfo)).setText("  " + e[2] + " ");
            click(main.findViewById(R.id.save_info));
            waitFor(() -> top(main) == TeaInfoFragment.class && e[4].equals(((TextView) main.findViewById(id(main, e[5]))).getText().toString()), 5000);
            assertEquals(e[2], field(e[3]));
        }

        click(main.findViewById(R.id.click_sex));
        choose("选择性别", 0, 1);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", field("tea_sex"));

        click(main.findViewById(R.id.click_xueli));
        choose("选择学历", 2, 3);
        assertEquals("本科以上", field("education"));
        click(main.findViewById(R.id.click_xueli));
        choose("选择学历", 3, 0);
        assertEquals("高中", field("education"));

        click(main.findViewById(R.id.click_is_teach));
        choose("是否机构老师", 1, 0);
        assertEquals("1", field("isTeaOrg"));

        // a fresh load shows what the server kept
        click(main.findViewById(R.id.action_back));
        assertEquals(FragmentMainFragment.class, top(main));
        click(main.findViewById(R.id.tx_nike));
        waitFor(() -> screenText(main).contains("40岁"), 5000);
        String text = screenText(main);
        assertTrue(text, text.contains("性别 | 女 |") && text.contains("学历 | 高中 |") && text.contains("是否机构老师 | 是 |"));
        assertTrue(text.contains("李华") && text.contains("12年") && text.contains("音乐教育"));
    }

    @Test
    public void afterRegistrationTheProfileOpensOverTheMainScreenAndBackClosesIt() throws Exception {
        openMain();
        StartActivity start = launch(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("whatfragment", 1));
        pass(300);
        assertEquals(FragmentMainFragment.class, top(start));
        final Activity info = next(start);
        assertTrue(info instanceof TeachInfoActivity);
        waitFor(() -> screenText(info).contains("13800000000"), 5000);
        click(info.findViewById(R.id.click_name));
        assertEquals(OrgInfoUpDateFragment.class, top((TeachInfoActivity) info));
        click(info.findViewById(R.id.action_back));
        waitFor(() -> screenText(info).contains("个人信息"), 5000);
        assertFalse(info.isFinishing());
        click(info.findViewById(R.id.action_back));
        assertTrue(info.isFinishing());
    }

    @Test
    public void theHeadImageIsPickedUploadedShownAndTheHomePageRefreshed() throws Exception {
        teacher().addProperty("headimg", "");
        putPictures(RED);
        final StartActivity main = openMain();
        TextView name = (TextView) main.findViewById(R.id.tx_nike);
        assertEquals(main.getResources().getColor(R.color.darkgray), name.getCurrentTextColor());
        click(name);
        waitFor(() -> screenText(main).contains("13800000000"), 5000);
        click(main.findViewById(R.id.click_logo));
        pick(main, 1);
        waitFor(() -> "头像设置成功！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) main.findViewById(R.id.tea_logo)).getDrawable();
        assertEquals(40, shown.getBitmap().getWidth());
        assertTrue(field("headimg").startsWith(server.url("/files/")));
        assertTrue(isJpeg(fetch(field("headimg"))));
        // the picker's copy is gone, the picture itself stays
        assertEquals(0, new File(main.getCacheDir(), "camerasdk").list().length);
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p0.png").exists());

        click(main.findViewById(R.id.action_back));
        waitFor(() -> ((TextView) main.findViewById(R.id.tx_nike)).getCurrentTextColor() == main.getResources().getColor(R.color.white), 5000);
    }

    @Test
    public void theTeachingAreaIsChosenFromSuggestionsAndSaved() throws Exception {
        final StartActivity main = openProfile();
        click(main.findViewById(R.id.click_teach_area));
        assertEquals(OrgInfoUpDate_ADDR_Fragment.class, top(main));
        EditText key = (EditText) main.findViewById(R.id.searchkey);
        assertEquals("海淀区中关村大街27号", key.getText().toString());
        // the first search is for the place last chosen
        assertTrue(screenText(main).contains("中关村大街 | 北京市海淀区"));
        key.setText("北京大学");
        pass(300);
        ListView list = (ListView) main.findViewById(R.id.list_view);
        assertEquals(1, list.getCount());
        click(list.getChildAt(0));
        assertEquals("北京大学", key.getText().toString());
        click(main.findViewById(R.id.save_info));
        waitFor(() -> top(main) == TeaInfoFragment.class && "北京大学".equals(((TextView) main.findViewById(R.id.tv_tea_area)).getText().toString()), 5000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("北京大学", field("teachLocateAddr"));
        assertEquals("海淀区", field("county"));
        assertEquals("39.999", field("x"));
        assertEquals("116.316", field("y"));
    }

    @Test
    public void theFoundingDateIsPickedAndSaved() throws Exception {
        final StartActivity main = openProfile();
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                OrginfoUpdateFoundTimeFragment.newInstance("办学日期", "")).addToBackStack(TeaInfoFragment.TAG).commit();
        pass(300);
        assertTrue(screenText(main).contains("修改办学日期"));
        click(main.findViewById(R.id.save_info));
        assertEquals("请先选择时间再保存", ShadowToast.getTextOfLatestToast());
        click(main.findViewById(R.id.et_found_time));
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.year)).setValue(2010);
        ((NumberPicker) dialog.findViewById(R.id.month)).setValue(9);
        ((NumberPicker) dialog.findViewById(R.id.day)).setValue(1);
        confirm();
        assertEquals("2010-09-01", ((TextView) main.findViewById(R.id.et_found_time)).getText().toString());
        click(main.findViewById(R.id.save_info));
        waitFor(() -> top(main) == TeaInfoFragment.class, 5000);
        assertEquals("2010-09-01", field("found_time"));
    }
}
