package com.b.a.k;

import com.b.a.k.a.e;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for the HTTP client library, which no registry here serves: a POST request.
 */
public class f extends e {
    private RequestBody body;

    public f(String url) {
        super(url);
    }

    /** Sets the request body. */
    public f b(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.post(body != null ? body : emptyBody());
    }
}
