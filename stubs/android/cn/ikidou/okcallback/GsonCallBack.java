// Replacement for the okcallback library's GsonCallBack (OkHttp 2.x Callback): parses the reply
// body with Gson into the subclass's type argument and calls back on the main thread.
package cn.ikidou.okcallback;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GsonCallBack<T> implements Callback {
    private static final Gson GSON = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(Headers headers, T result);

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
        final T result;
        try {
            result = parse(response.body().string());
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

    protected T parse(String body) throws Exception {
        Type superclass = getClass().getGenericSuperclass();
        return GSON.fromJson(body, ((ParameterizedType) superclass).getActualTypeArguments()[0]);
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
