/*
 * Wraps the default EventBus with guarded register and unregister, plus a delayed post through a
 * static Handler that keeps only the latest pending event per message code.
 */
package com.renvalor.gjdj.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

public final class EventBusHelper {
    private static final EventBus eventBus = EventBus.getDefault();

    @SuppressLint("HandlerLeak")
    private static Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EventBusHelper.getEventBus().post(msg.obj);
        }
    };

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void post(Object object) {
        getEventBus().post(object);
    }

    /**
     * A pending event with the same what is dropped first. For example, two calls with what 5 and
     * 1000 ms, made 200 ms apart, deliver only the second object, about 1200 ms after the first
     * call.
     */
    public static void postDelayed(Object object, int what, long delayTime) {
        if (delayHandler.hasMessages(what)) {
            delayHandler.removeMessages(what);
        }
        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(what, object), delayTime);
    }

    public static void register(Object object) {
        if (!isRegistered(object)) {
            getEventBus().register(object);
        }
    }

    public static void unregister(Object object) {
        if (isRegistered(object)) {
            getEventBus().unregister(object);
        }
    }

    private static boolean isRegistered(Object object) {
        return getEventBus().isRegistered(object);
    }
}
