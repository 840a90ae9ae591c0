/*
 * Drives BaseHttpWork against the test server through an anonymous subclass that copies a JSON
 * literal into the request params and records each callback as a string. A Handler on the main
 * looper records the status message sent to the screen. Each send clears both lists, executes,
 * waits for the first status and then settles, so any remaining reply work runs before the
 * asserts. The tests pair the status number with the callback that ran, if any: 1 on data, 0 on a
 * failure or an unparsable body, and 2 on a token replaced elsewhere.
 */
package com.renvalor.gjdj.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.constant.ApiUrls;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How BaseHttpWork routes a reply: to onDataReceived, onFailure, the logout message or a toast. */
public class BaseHttpWorkTest extends AppTestBase {
    /**
     * Message codes in arrival order; every check expects exactly one per send.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * Each callback is recorded as "data <body>" or "<code> <msg>", so one list equality can check
     * both which callback ran and its arguments.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Passed to execute, so BaseHttpWork posts the screen's status here as msg.what.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            statuses.add(msg.what);
        }
    };

    /** Sends the params to the url and waits for the screen's status message. */
    private void send(final String url, final String json) {
        // Cleared first so each assert sees only this call's results.
        statuses.clear();
        calls.clear();
        new BaseHttpWork() {
            @Override
            public Request createRequest(JsonObject params) {
                // Every top-level member of the literal is added to the params object BaseHttpWork
                // hands in; nested values go in as whole elements.
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                    params.add(entry.getKey(), entry.getValue());
                }
                return buildRequest(url, BaseHttpWorkTest.this, params);
            }

            @Override
            public void onDataReceived(String data) {
                calls.add("data " + data);
            }

            @Override
            public void onFailure(int code, String msg) {
                calls.add(code + " " + msg);
            }
        }.execute(handler);
        // The status message marks the reply as handled; settle then lets any work still queued
        // run before the lists are read.
        waitFor(() -> !statuses.isEmpty());
        settle();
    }

    @Test
    public void repliesAreRoutedByErrcode() {
        // Correct credentials give status 1 and a single data callback whose body starts with the
        // token object.
        send(ApiUrls.phoneLoginUrl, "{\"phone\":\"" + PHONE + "\",\"password\":\"" + PASSWORD + "\"}");
        assertEquals(Arrays.asList(1), statuses);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("data {\"access_token\":"));

        // A wrong password gives status 0 and onFailure with the server's errcode 20003 and its
        // message.
        send(ApiUrls.phoneLoginUrl, "{\"phone\":\"" + PHONE + "\",\"password\":\"wrong\"}");
        assertEquals(Arrays.asList(0), statuses);
        assertEquals(Arrays.asList("20003 账号或密码错误"), calls);

        // The stored token goes out as the Authorization header; once replaced elsewhere, 99999
        // reaches only the screen's handler (message 2), not the callbacks.
        login(PHONE);
        send(ApiUrls.selfInfoUrl, "{}");
        assertEquals(Arrays.asList(1), statuses);
        // Only the part of PHONE from index 7 on is looked for in the info reply.
        assertTrue(calls.get(0), calls.get(0).contains(PHONE.substring(7)));
        server().loginElsewhere(PHONE);
        send(ApiUrls.selfInfoUrl, "{}");
        assertEquals(Arrays.asList(2), statuses);
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void bodyNotJsonAndFailedConnection() throws Exception {
        // A 200 reply that is an HTML page: the resolve-error toast, no callback.
        send(server().url() + "resale", "{}");
        assertEquals(Arrays.asList(0), statuses);
        assertEquals(Arrays.asList(), calls);
        assertEquals("数据解析错误", lastToast());

        // Port 0 gets a free loopback port; closing the socket leaves that port without a listener
        // for the request below.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        send("http://127.0.0.1:" + closedPort + "/api/user/info", "{}");
        assertEquals(Arrays.asList(0), statuses);
        assertEquals(1, calls.size());
        // A refused connection reaches onFailure with code -1 and a message from the network
        // error, so only the prefix is checked.
        assertTrue(calls.get(0), calls.get(0).startsWith("-1 "));
    }
}
