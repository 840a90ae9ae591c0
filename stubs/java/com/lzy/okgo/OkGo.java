package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the HTTP client library, which no registry here serves: its entry point. Builds
 * POST and GET requests that run through OkHttp, and cancels the calls of a tag.
 */
public class OkGo {
    private static OkGo instance;

    private final OkHttpClient client = new OkHttpClient();
    private final List<Call> calls = new ArrayList<>();

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /** A GET request to the url. */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** A POST request to the url. */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Cancels every call made with this tag; a cancelled call delivers nothing. */
    public synchronized void cancelTag(Object tag) {
        // Only calls given to addCall are found here, unlike OkGo, which searches OkHttp's
        // dispatcher queues by tag.
        Iterator<Call> iterator = calls.iterator();
        while (iterator.hasNext()) {
            Call call = iterator.next();
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
                iterator.remove();
            }
        }
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public synchronized void addCall(Call call) {
        calls.add(call);
    }

    public synchronized void removeCall(Call call) {
        calls.remove(call);
    }
}
