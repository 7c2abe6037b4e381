// Replacement for the okcallback library's JSONObjectCallBack (OkHttp 2.x Callback): parses the
// reply body into an org.json JSONObject and calls back on the main thread.
package cn.ikidou.okcallback;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;

public abstract class JSONObjectCallBack implements Callback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(Headers headers, JSONObject result);

    public abstract void onError(int code, Request request, Exception e);

    protected void afterAll(boolean successful) {
    }

    @Override
    public void onFailure(final Request request, final IOException e) {
        postError(0, request, e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        final Request request = response.request();
        if (!response.isSuccessful()) {
            response.body().close();
            postError(response.code(), request, new IOException("HTTP " + response.code()));
            return;
        }
        final Headers headers = response.headers();
        final JSONObject result;
        try {
            result = new JSONObject(response.body().string());
        } catch (Exception e) {
            postError(-1, request, e);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(headers, result);
                afterAll(true);
            }
        });
    }

    private void postError(final int code, final Request request, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(code, request, e);
                afterAll(false);
            }
        });
    }
}
