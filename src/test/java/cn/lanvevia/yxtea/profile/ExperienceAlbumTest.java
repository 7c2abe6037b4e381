/*
 * Tests the past-experience list with its add/edit form, and the photo album with its preview.
 * These run on the profile inside StartActivity and on TeachInfoActivity across recreation. Each
 * UI change is checked on screen and also in the teacher's "expers" and "album" arrays, which are
 * read again after each action. Lists fill from server replies, so the tests wait on adapter
 * counts before touching rows.
 */
package cn.lanvevia.yxtea.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.activity.TeachInfoActivity;
import cn.lanvevia.yxtea.fragment.AddGuoWang;
import cn.lanvevia.yxtea.fragment.GalleryFragment;
import cn.lanvevia.yxtea.fragment.GalleryPreviewFragment;
import cn.lanvevia.yxtea.fragment.GuowangjingliFragment;
import cn.lanvevia.yxtea.fragment.TeaInfoFragment;
import yxserver.AccountApi;

public class ExperienceAlbumTest extends ProfileTests {

    @Test
    public void pastExperienceIsListedAddedEditedAndDeleted() throws Exception {
        StartActivity main = openProfile();
        click(main.findViewById(R.id.click_guowang));
        ListView list = (ListView) main.findViewById(R.id.listview_jingli);
        // The server starts with two experience entries, and the list fills asynchronously.
        waitFor(() -> list.getCount() == 2, 5000);
        // Each entry is shown as "start 至 end | text".
        assertTrue(screenText(main).contains("2008-09-01 至 2012-07-01 | 在北京市某小学担任音乐教师"));

        click(main.findViewById(R.id.add_guowangjingli));
        assertEquals(AddGuoWang.class, top(main));
        // Saving checks the start time first, then the end time, each with its own toast.
        click(main.findViewById(R.id.bt_save));
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickDate(main, R.id.start_time, 2016, 6, 1);
        // once something is entered, a tap beside the form keeps it open
        click(main.findViewById(R.id.ll_bg_click));
        assertEquals(AddGuoWang.class, top(main));
        click(main.findViewById(R.id.bt_save));
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pickDate(main, R.id.end_time, 2017, 12, 31);
        ((TextView) main.findViewById(R.id.et_jingli)).setText("在少年宫教授钢琴");
        // After 8 characters (在少年宫教授钢琴) the counter reads 92, so the limit is 100 characters.
        assertTrue(screenText(main).contains("还可以输入92个字"));
        click(main.findViewById(R.id.bt_save));
        waitFor(() -> top(main) == GuowangjingliFragment.class && list.getCount() == 3, 5000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(main).contains("2016-06-01 至 2017-12-31 | 在少年宫教授钢琴"));
        JsonArray expers = AccountApi.arr(teacher(), "expers");
        // The new entry is appended as the third element, with its start date stored as
        // yyyy-MM-dd.
        assertEquals("2016-06-01", AccountApi.str(expers.get(2).getAsJsonObject(), "stime"));

        // the form opens filled, and saving returns to the list
        list.performItemClick(list.getChildAt(0), 0, 0);
        pass(600);
        TextView info = (TextView) main.findViewById(R.id.et_jingli);
        assertEquals("在北京市某小学担任音乐教师", info.getText().toString());
        info.setText("在北京市某小学任音乐老师");
        click(main.findViewById(R.id.bt_save));
        // Waiting for the edited text as well as the fragment switch ensures the list was redrawn
        // after the save.
        waitFor(() -> top(main) == GuowangjingliFragment.class && screenText(main).contains("2012-07-01 | 在北京市某小学任音乐老师"), 5000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // expers was obtained before the edit and is read again here, so the test relies on the
        // server changing the entry in place.
        assertEquals("在北京市某小学任音乐老师", AccountApi.str(expers.get(0).getAsJsonObject(), "info"));

        // Deleting the second row (id 2) asks for confirmation first. The remaining ids 1 and 3
        // show that ids are not renumbered.
        click(list.getChildAt(1).findViewById(R.id.jingli_dele));
        confirm();
        waitFor(() -> list.getCount() == 2, 5000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1|3", AccountApi.str(expers.get(0).getAsJsonObject(), "id") + "|" + AccountApi.str(expers.get(1).getAsJsonObject(), "id"));

        click(main.findViewById(R.id.action_back));
        // Back on the profile, the experience row shows the text of the last entry in the list.
        shows(main, R.id.tv_tea_guowang, "在少年宫教授钢琴");
    }

    @Test
    public void albumPicturesAreListedAddedPreviewedAndDeleted() throws Exception {
        putPictures(RED, BLUE);
        StartActivity main = openProfile();
        click(main.findViewById(R.id.click_album));
        assertEquals(GalleryFragment.class, top(main));
        GridView grid = (GridView) main.findViewById(R.id.scrollgridview);
        // The grid has one more cell than the album has pictures, because position 0 opens the
        // picker: 4 cells mean 3 pictures, and after two uploads 6 cells match 5.
        waitFor(() -> grid.getCount() == 4, 5000);

        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        CameraSdkParameterInfo asked = (CameraSdkParameterInfo) shadowOf(main).peekNextStartedActivityForResult()
                .intent.getSerializableExtra("extra_camerasdk_parameter");
        // The picker is asked for at most 6 images.
        assertEquals(6, asked.getMax_image());
        pick(main, 2);
        waitFor(() -> grid.getCount() == 6, 10000);
        // Upload success arrives as an alert dialog rather than a toast, and it is dismissed
        // before the next steps.
        waitFor(() -> "上传成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        JsonArray album = AccountApi.arr(teacher(), "album");
        assertEquals(5, album.size());
        assertTrue(isJpeg(fetch(AccountApi.str(album.get(4).getAsJsonObject(), "path"))));

        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        pass(600);
        assertEquals(GalleryPreviewFragment.class, top(main));
        // Before the delete the title uses a full-width opening parenthesis, and after it an ASCII
        // one; each assertion matches its text exactly.
        assertTrue(screenText(main).contains("相册（1/5)"));
        click(byText(main, "删除"));
        toast("删除成功");
        assertTrue(screenText(main).contains("相册(1/4)"));
        assertEquals(4, album.size());
        // Deleting the first picture leaves id 2 at the head of the album.
        assertEquals("2", AccountApi.str(album.get(0).getAsJsonObject(), "id"));

        click(main.findViewById(R.id.action_back));
        // The grid behind the preview now has 5 cells: 4 pictures plus the picker cell.
        assertEquals(5, grid.getCount());
        click(main.findViewById(R.id.action_back));
        shows(main, R.id.tv_tea_album, "4张");
        assertEquals(TeaInfoFragment.class, top(main));
    }

    /**
     * Opens TeachInfoActivity the way registration does, through StartActivity with whatfragment
     * 1. It returns only once the phone number shows that the profile has loaded.
     */
    static TeachInfoActivity openInfo() throws Exception {
        openMain();
        StartActivity start = launch(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("whatfragment", 1));
        TeachInfoActivity info = (TeachInfoActivity) next(start);
        shows(info, R.id.tv_tea_phone, "13800000000");
        return info;
    }

    @Test
    public void anEntryBeingEditedAndTheAlbumOutliveARotation() throws Exception {
        TeachInfoActivity info = openInfo();
        click(info.findViewById(R.id.click_guowang));
        ListView list = (ListView) info.findViewById(R.id.listview_jingli);
        waitFor(() -> list.getCount() == 2, 5000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        pass(600);
        // Recreating while AddGuoWang is open checks that the form brings back both its text and
        // its start date.
        TeachInfoActivity rotated = recreate(info);
        assertEquals(AddGuoWang.class, top(rotated));
        TextView text = (TextView) rotated.findViewById(R.id.et_jingli);
        assertEquals("在北京市某小学担任音乐教师", text.getText().toString());
        assertEquals("2008-09-01", ((TextView) rotated.findViewById(R.id.start_time)).getText().toString());
        text.setText("在北京市某小学任音乐老师");
        click(rotated.findViewById(R.id.bt_save));
        waitFor(() -> top(rotated) == GuowangjingliFragment.class, 5000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonArray expers = AccountApi.arr(teacher(), "expers");
        assertEquals(2, expers.size());
        assertEquals("在北京市某小学任音乐老师", AccountApi.str(expers.get(0).getAsJsonObject(), "info"));
        click(rotated.findViewById(R.id.action_back));

        // the album, rebuilt without the profile's listener, goes back to the profile, which opens it again
        click(rotated.findViewById(R.id.click_album));
        assertEquals(GalleryFragment.class, top(rotated));
        TeachInfoActivity again = recreate(rotated);
        assertEquals(TeaInfoFragment.class, top(again));
        click(again.findViewById(R.id.click_album));
        GridView grid = (GridView) again.findViewById(R.id.scrollgridview);
        // Again 4 cells, 3 pictures plus the picker cell, because this test uploads nothing.
        waitFor(() -> grid.getCount() == 4, 5000);
    }
}
