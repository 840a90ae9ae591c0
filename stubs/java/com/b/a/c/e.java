package com.b.a.c;

import com.b.a.j.f;

/**
 * Stand-in for the HTTP client library, which no registry here serves: the callback of a call,
 * told on the main thread. The body is read as a String.
 */
public abstract class e {

    /** Called when the call starts. */
    public void a(com.b.a.k.a.e request) {
    }

    /** Called with a 2xx response. */
    public abstract void c(f<String> response);

    /** Called with any other response, or on an I/O error (code -1, or 408 for a timeout). */
    public abstract void b(f<String> response);
}
