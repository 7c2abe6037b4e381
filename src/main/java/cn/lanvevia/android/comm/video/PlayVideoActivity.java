/*
 * Plays the video at the launching Intent's data URI in a VideoView with the standard media
 * controller; the title bar's back button closes the screen.
 */
package cn.lanvevia.android.comm.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.util.T;

/**
 * 播放 Intent data 指定的视频
 */
public class PlayVideoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        ((TextView) findViewById(R.id.action_title)).setText("播放视频");
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                T.showShort(PlayVideoActivity.this, "视频无法播放");
                // Returning true marks the error as handled, so only this toast appears instead of
                // VideoView's own error dialog.
                return true;
            }
        });
        videoView.setVideoURI(getIntent().getData());
        // Called right after the URI is set; VideoView starts playback once the media is prepared.
        videoView.start();
    }
}
