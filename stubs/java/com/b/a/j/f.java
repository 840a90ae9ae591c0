package com.b.a.j;

/**
 * Stand-in for the HTTP client library, which no registry here serves: the response of a call.
 */
public class f<T> {
    private final T body;
    private final int code;
    private final String message;

    public f(T body, int code, String message) {
        this.body = body;
        this.code = code;
        this.message = message;
    }

    /** The body. */
    public T e() {
        return body;
    }

    /** The HTTP status code, or -1 (408 for a timeout) when the call failed. */
    public int a() {
        return code;
    }

    /** The status message, or the error text when the call failed. */
    public String b() {
        return message;
    }
}
