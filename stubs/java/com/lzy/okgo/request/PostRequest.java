package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.RequestBody;

/**
 * Stand-in for the HTTP client library, which no registry here serves: a POST request.
 */
public class PostRequest extends Request<PostRequest> {
    private RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    /** Sets the request body. */
    public PostRequest upRequestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    protected void method(okhttp3.Request.Builder builder) {
        builder.post(body != null ? body : emptyBody());
    }
}
