package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;

/**
 * Stand-in for the HTTP client library, which no registry here serves: the base request. Holds
 * the url, tag and headers, and runs the call through OkHttp, delivering on the main thread.
 */
public abstract class Request<R extends Request<R>> {
    protected final String url;
    protected Object tag;
    protected final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

    protected Request(String url) {
        this.url = url;
    }

    /** Sets the tag by which the call can be cancelled. */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds a header. */
    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        builder.addHeader(key, value);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** The method and body of the request. */
    protected abstract void method(okhttp3.Request.Builder builder);

    /** Runs the call asynchronously; the callback is told on the main thread. */
    public void execute(final StringCallback callback) {
        callback.onStart(this);
        method(builder);
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.url(url).tag(tag).build());
        OkGo.getInstance().addCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                // OkGo reports code -1 and a null message for any failed call. This stub gives 408
                // on a timeout and passes the exception text as the message.
                int code = ex instanceof SocketTimeoutException ? 408 : -1;
                deliver(call, callback, new Response<String>(null, code, ex.getMessage() != null ? ex.getMessage() : ex.toString()));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : null;
                deliver(call, callback, new Response<String>(body, response.code(), response.message()));
            }
        });
    }

    private void deliver(final Call call, final StringCallback callback, final Response<String> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                OkGo.getInstance().removeCall(call);
                if (response.code() >= 200 && response.code() < 300) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }

    /** An empty body for a POST that was given none. */
    protected static RequestBody emptyBody() {
        return RequestBody.create(null, new byte[0]);
    }
}
