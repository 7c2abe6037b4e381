// Stand-in for the camerasdk library's camera and gallery picker: lists the images in the
// device's Pictures folder, and on "确定" returns copies of the chosen ones (made in the cache
// dir, because callers delete what they get) in the "extra_camerasdk_parameter" extra.
package com.muzhi.camerasdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.FileUtils;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CamerSDKActivity extends Activity {
    public static final String EXTRA_PARAMETER = "extra_camerasdk_parameter";

    private final List<File> images = new ArrayList<File>();
    private CameraSdkParameterInfo info;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (CameraSdkParameterInfo) getIntent().getSerializableExtra(EXTRA_PARAMETER);
        if (info == null) {
            info = new CameraSdkParameterInfo();
        }
        final int max = info.isSingle_mode() ? 1 : info.getMax_image();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setPadding(24, 24, 24, 24);
        title.setTextSize(18);
        title.setText(images.isEmpty() ? "图片文件夹中没有图片" : "选择图片（最多" + max + "张）");
        root.addView(title);

        List<String> names = new ArrayList<String>();
        for (File f : images) {
            names.add(f.getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, max == 1
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(max);
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp")) {
                images.add(f);
            }
        }
    }

    private void done(int max) {
        List<File> chosen = new ArrayList<File>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked != null && checked.get(i)) {
                chosen.add(images.get(i));
            }
        }
        if (chosen.isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (chosen.size() > max) {
            Toast.makeText(this, "最多只能选择" + max + "张", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(getCacheDir(), "camerasdk");
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<String>();
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < chosen.size(); i++) {
            File copy = new File(dir, stamp + "_" + i + "_" + chosen.get(i).getName());
            if (!FileUtils.copyFile(chosen.get(i), copy)) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            paths.add(copy.getAbsolutePath());
        }
        info.setImage_list(paths);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PARAMETER, info));
        finish();
    }
}
