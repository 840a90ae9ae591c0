package com.b.a;

import com.b.a.k.c;
import com.b.a.k.f;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the HTTP client library, which no registry here serves: its entry point. Builds
 * POST and GET requests that run through OkHttp, and cancels the calls of a tag.
 */
public class b_2 {
    private static b_2 instance;

    private final OkHttpClient client = new OkHttpClient();
    private final List<Call> calls = new ArrayList<>();

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** A GET request to the url. */
    public static c a(String url) {
        return new c(url);
    }

    /** A POST request to the url. */
    public static f b(String url) {
        return new f(url);
    }

    /** Cancels every call made with this tag; a cancelled call delivers nothing. */
    public synchronized void a(Object tag) {
        Iterator<Call> iterator = calls.iterator();
        while (iterator.hasNext()) {
            Call call = iterator.next();
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
                iterator.remove();
            }
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

    public synchronized void addCall(Call call) {
        calls.add(call);
    }

    public synchronized void removeCall(Call call) {
        calls.remove(call);
    }
}
