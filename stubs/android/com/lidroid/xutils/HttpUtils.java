// Replacement for xUtils' HttpUtils, download only: fetches a URL into a file with OkHttp on a
// worker thread and reports start, progress and the outcome on the main thread. With autoResume
// an existing partial file is continued by a Range request. The file always stays at target
// (autoRename is not applied, callers open that path).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils, whose download returns an HttpHandler that can cancel the
     * transfer. Here a started download always runs to its end.
     */
    public void download(final String url, final String target, final boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    long done = autoResume && file.exists() ? file.length() : 0;
                    Request.Builder builder = new Request.Builder().url(url);
                    if (done > 0) {
                        builder.header("Range", "bytes=" + done + "-");
                    }
                    Response response = CLIENT.newCall(builder.build()).execute();
                    if (response.code() == 416 && done > 0) {
                        response.body().close();
                        loading(done, done);
                        success(file);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        response.body().close();
                        fail(new HttpException("HTTP " + response.code()), response.message());
                        return;
                    }
                    boolean append = response.code() == 206;
                    if (!append) {
                        done = 0;
                    }
                    long length = response.body().contentLength();
                    long total = length < 0 ? -1 : done + length;
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buf = new byte[8192];
                        long last = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            long now = System.currentTimeMillis();
                            if (total > 0 && now - last > 200) {
                                last = now;
                                loading(total, done);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    loading(done, done);
                    success(file);
                } catch (Exception e) {
                    fail(new HttpException(e), e.getMessage());
                }
            }

            private void loading(final long total, final long current) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoading(total, current, false);
                    }
                });
            }

            private void success(final File file) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new ResponseInfo<File>(file));
                    }
                });
            }

            private void fail(final HttpException e, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e, msg);
                    }
                });
            }
        }).start();
    }
}
