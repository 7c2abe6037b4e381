/*
 * Lets the user pick a video to upload. onCreate collects matching files from the public Movies
 * and DCIM folders, subfolders included, into one list, which the adapter shows by name and size.
 * Tapping an entry within the size limit starts UpYunUploadService with its path and closes the
 * screen.
 */
package cn.lanvevia.android.comm.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频：列出 Movies 与 DCIM 目录下的视频，点选后交给 UpYunUploadService 上传
 */
public class VideoUploadActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * 500 MiB, or 524,288,000 bytes; a file just over this is refused with a toast.
     */
    private static final long MAX_SIZE = 500L * 1024 * 1024;
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov"};

    private List<File> videos = new ArrayList<File>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        ((TextView) findViewById(R.id.action_title)).setText("选择视频");
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        ListView listView = (ListView) findViewById(R.id.lv_videos);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(new VideoAdapter());
        listView.setOnItemClickListener(this);
    }

    private void scan(File dir) {
        // listFiles returns null for a folder that is missing or unreadable, and that folder is
        // then skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else {
                // Matching uses the lowercased name, so "CLIP.MP4" counts as .mp4.
                String name = file.getName().toLowerCase();
                for (String type : VIDEO_TYPES) {
                    if (name.endsWith(type)) {
                        videos.add(file);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index videos directly because the adapter shows that same list in the same
        // order.
        File file = videos.get(position);
        if (file.length() > MAX_SIZE) {
            T.showShort(this, "视频不能超过500M");
            return;
        }
        Intent intent = new Intent(this, UpYunUploadService.class);
        intent.putExtra(UpYunUploadService.EXTRA_FILE_PATH, file.getPath());
        // The service itself refuses a new file while an upload is running.
        startService(intent);
        finish();
    }

    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public File getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the list is filled only in onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled; only a missing row is inflated from the two-line platform
                // layout.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // Size is shown in MiB to one decimal: 157,286,400 bytes shows as 150.0M.
            File file = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(file.getName());
            ((TextView) convertView.findViewById(android.R.id.text2))
                    .setText(String.format("%.1fM", file.length() / 1024f / 1024f));
            return convertView;
        }
    }
}
