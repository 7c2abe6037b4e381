/*
 * Tests the profile's intro video. A 300 KB movie is written to the Movies folder and picked in
 * the video chooser, and the upload service the chooser starts is then run by hand under
 * Robolectric. Afterwards each test checks the progress text, the play and cancel views, and the
 * videoSource field of the server-side teacher record. The cases cover a full upload followed by
 * play and delete, a cancel while the server holds its answer, and an upload whose save to the
 * profile fails.
 */
package cn.lanvevia.yxtea.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import cn.lanvevia.android.comm.video.PlayVideoActivity;
import cn.lanvevia.android.comm.video.UpYunUploadService;
import cn.lanvevia.android.comm.video.VideoUploadActivity;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.StartActivity;
import yxserver.YXServer;

public class VideoTest extends ProfileTests {

    /**
     * Writes 300 KB of the byte 7 as intro.mp4 and returns those bytes, so a test can compare them
     * with what the server later serves.
     */
    static byte[] putMovie() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        byte[] data = new byte[300 * 1024];
        Arrays.fill(data, (byte) 7);
        FileOutputStream out = new FileOutputStream(new File(dir, "intro.mp4"));
        out.write(data);
        out.close();
        return data;
    }

    /** Chooses the movie in the video picker the profile opened, and runs the service it starts as the system would. */
    static ServiceController<UpYunUploadService> chooseMovie(StartActivity main) throws Exception {
        // The chooser must list exactly one video, the one putMovie wrote.
        Activity chooser = next(main);
        assertTrue(chooser instanceof VideoUploadActivity);
        ListView list = (ListView) chooser.findViewById(R.id.lv_videos);
        assertEquals(1, list.getCount());
        // Clicking row 0 must finish the chooser and start the upload service; the service intent
        // is then read from the application's started services.
        list.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services on its own, so the service is built with that
        // intent, created and given start id 1; a later command uses id 2.
        return Robolectric.buildService(UpYunUploadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void theVideoIsUploadedPlayedAndDeleted() throws Exception {
        byte[] movie = putMovie();
        StartActivity main = openProfile();
        TextView progress = (TextView) main.findViewById(R.id.tv_video_progress);
        View play = main.findViewById(R.id.iv_video_play);
        // The play button stays hidden until a video has been uploaded.
        assertEquals(View.INVISIBLE, play.getVisibility());
        click(progress);
        chooseMovie(main);
        toast("上传成功");
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("点击上传", progress.getText().toString());
        // The URL stored on the teacher record must serve exactly the movie bytes, which proves
        // the whole file arrived.
        String url = teacher().getAsJsonObject("videoSource").get("url").getAsString();
        assertArrayEquals(movie, fetch(url));

        click(play);
        Activity player = next(main);
        assertTrue(player instanceof PlayVideoActivity);
        // The player receives the same URL as its intent data.
        assertEquals(url, player.getIntent().getData().toString());

        click(progress);
        // With a video present, tapping the upload text asks whether to upload or delete; no item
        // is pre-checked, and item 1 deletes.
        choose("您需要上传视频还是删除视频？", -1, 1);
        toast("删除成功");
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertFalse(teacher().has("videoSource"));
    }

    @Test
    public void anUploadShowsItsProgressAndCanBeCancelled() throws Exception {
        putMovie();
        StartActivity main = openProfile();
        TextView progress = (TextView) main.findViewById(R.id.tv_video_progress);
        View cancel = main.findViewById(R.id.btn_video_cancel);
        click(progress);
        // the server reads the whole file but answers only when the test lets it
        synchronized (server) {
            ServiceController<UpYunUploadService> service = chooseMovie(main);
            waitFor(() -> progress.getText().toString().startsWith("上传进度"), 5000);
            assertFalse(progress.isEnabled());
            assertEquals(View.VISIBLE, cancel.getVisibility());
            click(cancel);
            // The cancel button starts the service again with ACTION_CANCEL; that intent is
            // delivered to the same service instance as its second command.
            Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(UpYunUploadService.ACTION_CANCEL, stop.getAction());
            service.withIntent(stop).startCommand(0, 2);
            pass(300);
        }
        pass(1000);
        // After a cancel the text returns to the idle label with the size limit, not the shorter
        // label shown after a finished upload.
        assertEquals("点击上传(500M以内)", progress.getText().toString());
        assertTrue(progress.isEnabled());
        assertEquals(View.INVISIBLE, cancel.getVisibility());
        assertFalse(teacher().has("videoSource"));
    }

    @Test
    public void aFailedSaveOfTheUploadedVideoIsShownAndUploadingCanStartAgain() throws Exception {
        putMovie();
        // The profile save answers with an HTML body, so the file upload itself succeeds but
        // storing its URL on the teacher fails.
        server.route("getUpDateTea", p -> new YXServer.Raw("text/html", "oops"));
        StartActivity main = openProfile();
        TextView progress = (TextView) main.findViewById(R.id.tv_video_progress);
        click(progress);
        chooseMovie(main);
        toast("上传失败");
        assertTrue(progress.isEnabled());
        assertEquals("点击上传", progress.getText().toString());
        assertFalse(teacher().has("videoSource"));
    }
}
