package com.b.a.k;

import com.b.a.k.a.e;

import okhttp3.Request;

/**
 * Stand-in for the HTTP client library, which no registry here serves: a GET request.
 */
public class c extends e {

    public c(String url) {
        super(url);
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.get();
    }
}
