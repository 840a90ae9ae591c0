package com.b.a.k.a;

import android.os.Handler;
import android.os.Looper;

import com.b.a.b_2;
import com.b.a.j.f;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the HTTP client library, which no registry here serves: the base request. Holds
 * the url, tag and headers, and runs the call through OkHttp, delivering on the main thread.
 */
public abstract class e {
    protected final String url;
    protected Object tag;
    protected final Request.Builder builder = new Request.Builder();

    protected e(String url) {
        this.url = url;
    }

    /** Sets the tag by which the call can be cancelled. */
    public e a(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Adds a header. */
    public e a(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    public String g() {
        return url;
    }

    /** The method and body of the request. */
    protected abstract void method(Request.Builder builder);

    /** Runs the call asynchronously; the callback is told on the main thread. */
    public void b(final com.b.a.c.e callback) {
        callback.a(this);
        method(builder);
        final Call call = b_2.a().getClient().newCall(builder.url(url).tag(tag).build());
        b_2.a().addCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                int code = ex instanceof SocketTimeoutException ? 408 : -1;
                deliver(call, callback, new f<String>(null, code, ex.getMessage() != null ? ex.getMessage() : ex.toString()));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : null;
                deliver(call, callback, new f<String>(body, response.code(), response.message()));
            }
        });
    }

    private void deliver(final Call call, final com.b.a.c.e callback, final f<String> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                b_2.a().removeCall(call);
                if (response.a() >= 200 && response.a() < 300) {
                    callback.c(response);
                } else {
                    callback.b(response);
                }
            }
        });
    }

    /** An empty body for a POST that was given none. */
    protected static RequestBody emptyBody() {
        return RequestBody.create(null, new byte[0]);
    }
}
