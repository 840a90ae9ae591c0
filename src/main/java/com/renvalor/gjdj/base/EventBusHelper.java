package com.renvalor.gjdj.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public final class EventBusHelper {
    private static final org.greenrobot.eventbus.c eventBus = org.greenrobot.eventbus.c.a();

    @SuppressLint("HandlerLeak")
    private static Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EventBusHelper.getEventBus().d(msg.obj);
        }
    };

    public static org.greenrobot.eventbus.c getEventBus() {
        return eventBus;
    }

    public static void post(Object object) {
        getEventBus().d(object);
    }

    public static void postDelayed(Object object, int what, long delayTime) {
        if (delayHandler.hasMessages(what)) {
            delayHandler.removeMessages(what);
        }
        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(what, object), delayTime);
    }

    public static void register(Object object) {
        if (!isRegistered(object)) {
            getEventBus().a(object);
        }
    }

    public static void unregister(Object object) {
        if (isRegistered(object)) {
            getEventBus().c(object);
        }
    }

    private static boolean isRegistered(Object object) {
        return getEventBus().b(object);
    }
}
