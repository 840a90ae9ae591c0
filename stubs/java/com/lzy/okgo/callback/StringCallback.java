package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Stand-in for the HTTP client library, which no registry here serves: the callback of a call,
 * told on the main thread. The body is read as a String.
 */
public abstract class StringCallback {

    /** Called when the call starts. */
    public void onStart(Request request) {
    }

    /** Called with a 2xx response. */
    public abstract void onSuccess(Response<String> response);

    /** Called with any other response, or on an I/O error (code -1, or 408 for a timeout). */
    public abstract void onError(Response<String> response);
}
