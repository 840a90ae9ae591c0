package com.lzy.okgo.model;

/**
 * Stand-in for the HTTP client library, which no registry here serves: the response of a call.
 */
public class Response<T> {
    private final T body;
    private final int code;
    private final String message;

    public Response(T body, int code, String message) {
        this.body = body;
        this.code = code;
        this.message = message;
    }

    public T body() {
        return body;
    }

    /** The HTTP status code, or -1 (408 for a timeout) when the call failed. */
    public int code() {
        return code;
    }

    /** The status message, or the error text when the call failed. */
    public String message() {
        return message;
    }
}
