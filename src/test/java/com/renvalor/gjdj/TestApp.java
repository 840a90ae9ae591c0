package com.renvalor.gjdj;

import android.content.Context;

import com.renvalor.gjdj.base.ActivityStackManager;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseApplication;
import com.renvalor.gjdj.base.EventBusHelper;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import stubserver.ApiServer;

/**
 * The app as the tests run it: a fresh server stand-in on a free port for each test, stored in the
 * server_url setting before BaseApplication reads it, and the app's singletons started anew.
 */
public class TestApp extends BaseApplication {
    /**
     * Static so it outlives one app instance, which lets the next test's onCreate stop the
     * previous test's server.
     */
    static ApiServer server;

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            // Port 0 lets the system pick a free port, so tests never collide on a fixed one.
            server = ApiServer.start(0);
            reset(AppPreferences.class, "instance");
            reset(ActivityStackManager.class, "instance");
            // Screens a test left open stay subscribed on the app's one bus: let them go.
            EventBus bus = EventBusHelper.getEventBus();
            // Reads EventBus's private subscriber map by name; if the library renames this field,
            // every test fails at startup.
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            // Copies the keys first, because unregister removes entries from the same map during
            // the loop.
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions, so any failure here aborts the test run at
            // startup.
            throw new RuntimeException(e);
        }
        // commit, not apply, so the URL is on disk before super.onCreate reads it.
        getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.url()).commit();
        super.onCreate();
    }

    /**
     * Clears a static field. The target is null, so this works only on static fields.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
