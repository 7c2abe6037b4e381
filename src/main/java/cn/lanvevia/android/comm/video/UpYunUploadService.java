/*
 * Started service that uploads one video at a time and reports progress through broadcasts limited
 * to this app. A start command with a file path builds a multipart request and enqueues it. The
 * request holds the token, the file streamed through ProgressBody and, when one can be made, a
 * JPEG thumbnail. The volatile call field marks the upload in progress, and the cancel action
 * clears and cancels it. The callback that ends the current call passes it to done, which
 * broadcasts the final status and stops the service; a call that is no longer current is ignored.
 */
package cn.lanvevia.android.comm.video;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.IBinder;
import android.provider.MediaStore;

import cn.lanvevia.android.comm.base.Constants;
import cn.lanvevia.android.comm.base.DataResp;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.util.T;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传视频到服务器，用广播报告状态：1 开始，2 进度，3 完成(带 UpYunResp)，-1 失败，4 已取消
 */
public class UpYunUploadService extends Service {

    public static final String ACTION_BROADCAST = "cn.lanvevia.android.comm.video.ACTION_BROADCAST";
    public static final String ACTION_CANCEL = "cn.lanvevia.android.comm.video.ACTION_CANCEL";
    /** 要上传的视频文件路径 */
    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";

    private volatile Call call;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // The field is cleared before cancelling, so done ignores the cancelled call and only
            // status 4 goes out. Status 4 is sent even when nothing was uploading.
            Call c = call;
            call = null;
            if (c != null) {
                c.cancel();
            }
            sendStatus(4, 0, null);
            stopSelf();
        } else if (call != null) {
            // Only one upload runs at a time; a request for another file while one is running is
            // dropped with a toast.
            T.showShort(this, "正在上传视频，请稍候");
        } else {
            upload(new File(intent.getStringExtra(EXTRA_FILE_PATH)));
        }
        return START_NOT_STICKY;
    }

    private void upload(final File file) {
        sendStatus(1, 0, null);
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("token", CompressUrl.getToken())
                .addFormDataPart("file", file.getName(), new ProgressBody(file));
        // A mini-kind frame thumbnail is sent as the thumb part at JPEG quality 80 when one can be
        // made. Otherwise the request carries only the token and the file.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            builder.addFormDataPart("thumb", "thumb.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
        }
        Request request = new Request.Builder().url(CompressUrl.uploadVideo()).post(builder.build()).build();
        final Call c = Constants.OK_HTTP_CLIENT.newCall(request);
        // Stored before enqueue, so a start command that arrives meanwhile sees an upload in
        // progress.
        call = c;
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A cancelled call also ends in onFailure; skipping it keeps a -1 status from
                // following status 4.
                if (!c.isCanceled()) {
                    done(c, -1, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                DataResp<UpYunResp> resp = null;
                try {
                    resp = new Gson().fromJson(response.body().string(), new TypeToken<DataResp<UpYunResp>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // A body that fails to parse leaves resp null and counts as a failure. So does a
                // code other than "0", or missing data.
                if (resp != null && resp.success() && resp.data != null) {
                    done(c, 3, resp.data);
                } else {
                    done(c, -1, null);
                }
            }
        });
    }

    private void done(Call c, int status, UpYunResp resp) {
        if (call == c) {
            call = null;
            // Final statuses carry progress 100, failures included.
            sendStatus(status, 100, resp);
            stopSelf();
        }
    }

    private void sendStatus(int status, float progress, UpYunResp resp) {
        Intent intent = new Intent(ACTION_BROADCAST);
        // Limiting the broadcast to this package means only this app's receivers get the status
        // and the result.
        intent.setPackage(getPackageName());
        intent.putExtra("EXTRA_UPLOAD_STATUS", status);
        intent.putExtra("EXTRA_UPLOAD_PROGRESS", progress);
        if (resp != null) {
            intent.putExtra("EXTRA_UPLOAD_RESP", resp);
        }
        sendBroadcast(intent);
    }

    /**
     * 文件内容，边写边报进度(每变化 1% 报一次)
     */
    private class ProgressBody extends RequestBody {

        private final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            return MediaType.parse(type == null ? "application/octet-stream" : type);
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Source source = Okio.source(file);
            try {
                long total = 0;
                int last = -1;
                long read;
                // Reads up to 8192 bytes at a time and flushes each chunk, so progress tracks what
                // has actually been written.
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sink.flush();
                    total += read;
                    // Math.max avoids dividing by zero for an empty file. Example: a 10 MB file
                    // sent in 8 KB chunks takes about 1280 chunks but only about 100 broadcasts,
                    // one each time the whole percent changes.
                    float progress = total * 100f / Math.max(1, file.length());
                    if ((int) progress != last) {
                        last = (int) progress;
                        sendStatus(2, progress, null);
                    }
                }
            } finally {
                source.close();
            }
        }
    }
}
